/*
 * Serializable container for a selection of users and of user groups, each kept in its own list.
 * Both lists start empty rather than null, but the setters store whatever list they are given.
 */
package kd.epm.far.business.common.other.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户和用户组数据
 *
 */
public class UserAndGroupSelectData implements Serializable {

    private List<UserAndGroupSelectItem> users = new ArrayList<>(1);
    private List<UserAndGroupSelectItem> userGourps = new ArrayList<>(1);

    public List<UserAndGroupSelectItem> getUsers() {
        return users;
    }

    public void setUsers(List<UserAndGroupSelectItem> users) {
        this.users = users;
    }

    public List<UserAndGroupSelectItem> getUserGourps() {
        return userGourps;
    }

    public void setUserGourps(List<UserAndGroupSelectItem> userGourps) {
        this.userGourps = userGourps;
    }
}
