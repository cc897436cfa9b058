/*
 * Builds a UserInfo for the user of the current request by querying the platform user service with
 * that single id and copying the first returned row's fields as strings, plus the edition flag and
 * a full image URL for the avatar. Returns null when the service gives back null or an empty list.
 */
package kd.epm.far.business.common.user;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.user.dto.UserInfo;
import kd.epm.far.common.common.util.OpenStyleUtil;

public class UserHelper {
    public static UserInfo getUserInfo() {
        long userId= RequestContext.get().getCurrUserId();
        List<Long> userIds=new ArrayList<>(1);
        userIds.add(userId);
        List<Map<String, Object>> userInfoList= UserServiceHelper.get(userIds);
        if(userInfoList!=null && !userInfoList.isEmpty()){
            Map<String, Object> userinfo= userInfoList.get(0);
            UserInfo user=new UserInfo();
            user.setIsXkEpm(OpenStyleUtil.isXkEpm());
            user.setId(userId);
            // String.valueOf turns a missing or null field into the text "null", so these setters
            // never receive null.
            user.setNumber(String.valueOf(userinfo.get("number")));
            user.setName(String.valueOf(userinfo.get("name")));
            user.setUsername(String.valueOf(userinfo.get("username")));
            user.setGender(String.valueOf(userinfo.get("gender")));
            user.setPhone(String.valueOf(userinfo.get("phone")));
            user.setEmail(String.valueOf(userinfo.get("email")));
            user.setAvatar(String.valueOf(userinfo.get("picturefield")));

            // The raw map value is tested because the avatar string is already the text "null"
            // when the field is absent.
            if(userinfo.get("picturefield") != null && StringUtils.isNotEmpty(user.getAvatar())){
                user.setAvatarUrl(UrlService.getImageFullUrl(user.getAvatar()));
            }
            return user;
        }
        return null;
    }
}
