/*
 * Supplies details about the current user to disclosure code: an id-and-name JSON object read from
 * the request context, the user's picture uploaded as a temporary file and returned as a URL, and
 * a display colour picked by index from a fixed ten-entry palette.
 */
package kd.epm.far.business.fidm.base;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;
import kd.epm.far.common.common.util.GlobalIdUtil;

public class DisclosureUserHelper {

    protected static WatchLogger logger = BcmLogFactory.getWatchLogInstance(DisclosureUserHelper.class);

    /**
     * 用户颜色列表
     */
    public final static List<String> UserColorList = Arrays.asList("#0000FF", "#F08080", "#1E90FF", "#FFD700",
            "#3CB371", "#7B68EE", "#4169E1", "#008000", "#8A2BE2", "#FF69B4");

    /**
     * 获取当前用户
     *
     * @return
     */
    public static JSONObject getUser() {
        // The request context is read at each call, so nothing is cached between callers.
        JSONObject user = new JSONObject();
        user.put("id", RequestContext.get().getCurrUserId());
        user.put("name", RequestContext.get().getUserName());
        return user;
    }


    /**
     * 获取当前用户头像URL
     *
     * @return
     */
    public static String getUserImage() {
        String tempUrl = "";
        try {
            // Any failure while loading or uploading is logged and swallowed, so "" comes back
            // both when the user has no picture and when the upload fails; each upload gets a new
            // name built from a global id plus ".jpg".
            DynamicObject userDy = BusinessDataServiceHelper.loadSingle(RequestContext.get().getCurrUserId(), "bos_user");
            if (userDy != null) {
                String picturefield = userDy.getString("picturefield");
                if (!StringUtils.isEmpty(picturefield)) {
                    tempUrl = DisclosureFileHelper.uploadTempFile(picturefield, DisclosureFileHelper.getUrlPrefix(), GlobalIdUtil.genGlobalLongId() + ".jpg", true);
                }
            }

        } catch (Exception ex) {
            logger.error("getUserImage DisclosureFileHelper.uploadTempFile fail", ex);
        }
        return tempUrl;
    }

    /**
     * 获取用户颜色
     *
     * @param index
     * @return
     */
    public static String getUserColor(int index) {
        // The modulus matches the ten palette entries, so index 13 gives entry 3, "#FFD700"; a
        // negative index leaves a negative remainder and get throws.
        return UserColorList.get(index % 10);
    }
}
