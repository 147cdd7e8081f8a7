/*
 * Opens the contact book for multiple selection and returns the choices to the page. handle merges
 * the preselected user and group ids, builds a multi-select param whose onSelect answers the page,
 * and launches ContactBookActivity. buildResponse looks up the chosen ids and splits the contacts
 * into userList and groupList JSON arrays.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.text.TextUtils;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.hybrid.JsHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@JsHandler
public class ContactSelectHandler extends BaseHandler<ContactSelectHandler.Params> {
    public ContactSelectHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WBGWebView view, Params param, final JSCallback callback, String option) {
        // An empty or missing title falls back to a fixed default heading.
        String title = TextUtils.isEmpty(param.title) ? "选择人员" : param.title;

        // Users and groups are preselected from one merged id list, with Contact.toIds parsing
        // each parameter string.
        List<Long> temp = new ArrayList<>();
        temp.addAll(Contact.toIds(param.userList));
        temp.addAll(Contact.toIds(param.groupList));

        ContactBookParam contactParam = ContactBookParam.buildMultiSelectParam(title, temp, new ContactBookParam.ISelect() {
            @Override
            public boolean onSelect(List<Long> ids, int totalCount) {
                // The page is answered from inside the selection callback, so nothing is returned
                // until the user confirms a choice.
                callback.respond(NativeResponse.successWithData(buildResponse(ids)));
                return true;
            }
        });

        // Mode 5 starts browsing at parentId -4, and mode 3 makes departments unselectable. Any
        // other mode keeps the defaults from buildMultiSelectParam.
        if (param.mode == 5) {
            contactParam.parentId = -4;
        } else if (param.mode == 3) {
            contactParam.bDepartSelectable = false;
        }

        ContactBookActivity.runActivity(mActivity, contactParam);
    }

    private JSONObject buildResponse(List<Long> ids) {
        List<Contact> userList = new ArrayList<>();
        List<Contact> groupList = new ArrayList<>();
        filtrate(ids, userList, groupList);

        JSONObject object = new JSONObject();
        JsonHelp.putObject(object, "userList", convertToJsonArray(userList));
        JsonHelp.putObject(object, "groupList", convertToJsonArray(groupList));

        return object;
    }

    /**
     * Each contact returned for the ids goes to userList when isUser() is true and to groupList
     * otherwise.
     */
    private void filtrate(List<Long> ids, List<Contact> userList, List<Contact> groupList) {
        List<Contact> contacts = ContactDoc.getInstance().getContactsByIds(ids);
        for (Contact contact : contacts) {
            if (contact.isUser()) {
                userList.add(contact);
            } else {
                groupList.add(contact);
            }
        }
    }

    private JSONArray convertToJsonArray(List<Contact> contacts) {
        JSONArray array = new JSONArray();
        for (Contact contact : contacts) {
            array.put(contact.toJSONObject());
        }

        return array;
    }

    /**
     * Filled from the JS call's parameters; userList and groupList are strings that Contact.toIds
     * parses into ids.
     */
    class Params {
        int mode;
        String groupList;
        String userList;
        String title;
    }
}
