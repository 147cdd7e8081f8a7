/*
 * Carries the fields for creating an item and is turned into JSON by BasicCreateModelTypeAdapter.
 * buildScope and buildAtScope split a mixed list of ids into user ids and group ids. Each id is
 * looked up in the contact directory: it goes to the user list if it resolves to a valid user and
 * to the group list otherwise.
 */
package com.pelvara.app.oa.core.model;

import android.support.annotation.Nullable;

import com.pelvara.app.oa.associate.model.RelateModel;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserObj;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonSerializable
public class BasicCreateModel implements Serializable {

    private static final long serialVersionUID = -4498628306307046579L;
    public String title;
    public String content;
    public List<Long> userScope;
    public List<Long> groupScope;
    public List<Long> atUser;
    public List<Long> atGroup;
    public List<String> attachments;
    public List<CommonFileModel> newAttachments;
    public BasicDetailModel.ElementsObject elementsObject;
    public RelateModel relate;
    public String tags;
    public int from;

    // 拆分可见范围
    public void buildScope(@Nullable List<Long> lists){
        // Null or empty input returns before the lists are created, so userScope and groupScope
        // keep their previous values.
        if(lists == null || lists.isEmpty()){
            return;
        }
        userScope = new ArrayList<>();
        groupScope = new ArrayList<>();
        // For example, [5, 9] where only 5 is a valid user gives userScope [5] and groupScope [9].
        for(Long scope : lists){
            UserObj userObj = ContactDoc.getInstance().getUser(scope.longValue());
            if(UserObj.isValidUser(userObj)){
                userScope.add(scope);
            }else{
                groupScope.add(scope);
            }
        }
    }

    // 拆分@员工
    public void buildAtScope(List<Long> lists){
        // Both lists are reset to empty before the input check, so they are serialized as [] even
        // when the input is null or empty.
        atUser = new ArrayList<>();
        atGroup = new ArrayList<>();
        if(lists == null || lists.isEmpty()){
            return;
        }
        for(Long scope : lists){
            UserObj userObj = ContactDoc.getInstance().getUser(scope.longValue());
            if(UserObj.isValidUser(userObj)){
                atUser.add(scope);
            }else{
                atGroup.add(scope);
            }
        }
    }
}
