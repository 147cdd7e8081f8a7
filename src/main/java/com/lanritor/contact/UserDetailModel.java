/*
 * Flattens a contact-book UserObj into a serializable set of public fields for the detail view,
 * copying each field one to one except the department text. That text is built from ContactDoc by
 * joining the full path of every department that contains the user.
 */
package com.lanritor.contact;

import java.io.Serializable;
import java.util.ArrayList;

public class UserDetailModel implements Serializable {
    public long id;
    public String fullname;
    public String sn;
    public String directDepartmentStr;
    public String avatar;
    public String mobile;
    public String phone;
    public String email;
    public String jobTitle;
    public String status;
    public String introduction;
    public String joinedAt;
    public String qq;
    public String birthday;

    /**
     * Returns null for null input; joinAt maps to joinedAt and qqId maps to qq.
     */
    public static UserDetailModel buildFromUserObj(UserObj userObj) {
        if (userObj == null) {
            return null;
        }

        UserDetailModel userDetailModel = new UserDetailModel();
        userDetailModel.id = userObj.id;
        userDetailModel.avatar = userObj.avatar;
        userDetailModel.directDepartmentStr = buildUserDepartPath(userObj.id);
        userDetailModel.email = userObj.email;
        userDetailModel.fullname = userObj.fullname;
        userDetailModel.introduction = userObj.introduction;
        userDetailModel.jobTitle = userObj.jobTitle;
        userDetailModel.joinedAt = userObj.joinAt;
        userDetailModel.mobile = userObj.mobile;
        userDetailModel.phone = userObj.phone;
        userDetailModel.qq = userObj.qqId;
        userDetailModel.sn = userObj.sn;
        userDetailModel.status = userObj.status;
        userDetailModel.birthday = userObj.birthday;

        return userDetailModel;
    }

    /**
     * Returns an empty string when no department contains the user. Paths P and Q give "P、Q", with
     * no separator after the last one.
     */
    public static String buildUserDepartPath(long userId) {
        String userDirectDepartment = "";
        ArrayList<DepartObj> allDepartments = ContactDoc.getInstance().getDepartsContaining(userId);
        StringBuilder sb = new StringBuilder();
        if (allDepartments.size() == 0) {
            return userDirectDepartment;
        }
        int k = allDepartments.size();
        for (int i = 0; i < k; i++) {
            sb.append(allDepartments.get(i).getFullDepartPath());
            if (i < k - 1) {
                sb.append("、");
            }
        }
        userDirectDepartment = sb.toString();
        return userDirectDepartment;
    }
}
