/*
 * Static helpers that pass role reads and updates through to the default storager instance.
 */
package cn.com.brivotia.IDCard.common.role;

import cn.com.brivotia.IDCard.common.storager.DefaultStorager;

import java.util.List;

public class RoleManage {

    /**
     * Returns the full role list, not only the user's roles. A role gets setCheck(true) when the
     * user's list contains an equal role (List.contains uses equals). Other roles keep the check
     * flag the storager gave them.
     */
    public static List getRoleByUserID(int userID) throws Exception {
        List allRoleList = DefaultStorager.getDefaultInstance().getRole();
        List checkRoleList = DefaultStorager.getDefaultInstance().getRoleByUserID(userID);

        for (int i = 0; i < allRoleList.size(); i++) {
            Role allrole = (Role) allRoleList.get(i);

            // A duplicate role in the user's list has no extra effect, and an empty user list
            // leaves every role unmarked.
            if (checkRoleList.contains(allrole)) {
                allrole.setCheck(true);
            }
        }

        return allRoleList;
    }

    public static List getRole() throws Exception {
        List allRoleList = DefaultStorager.getDefaultInstance().getRole();
        return allRoleList;
    }

    public static Role getRoleByID(int id) throws Exception {
        Role role = DefaultStorager.getDefaultInstance().getRole(id);
        return role;
    }

    public static void updateRole(Role role) throws Exception {
        DefaultStorager.getDefaultInstance().updateRole(role);
    }
}
