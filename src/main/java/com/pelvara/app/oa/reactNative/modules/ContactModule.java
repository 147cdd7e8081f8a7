/*
 * Exposes the contact directory to React Native scripts. Each method turns a string or numeric id
 * into a long, asks the ContactDoc singleton for departments or members, and converts each result
 * into a map with Params. It then answers through the callback with null in the error slot and the
 * array second. No state is kept between calls, so the methods can be called in any order.
 */
package com.pelvara.app.oa.reactNative.modules;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;
import com.pelvara.app.oa.reactNative.utils.Params;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.ContactSection;
import com.lanritor.contact.DepartObj;

import java.util.ArrayList;
import java.util.List;

public class ContactModule extends ReactContextBaseJavaModule {

    public ContactModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ContactModule";
    }

    @ReactMethod
    public void getUserDeparts(String userId, Callback callback) {
        // The string id from script is parsed by StringUtils.toLong, and the departments
        // containing that user are pushed in the order the directory returns them.
        long uid = StringUtils.toLong(userId);
        ArrayList<DepartObj> originList = ContactDoc.getInstance().getDepartsContaining(uid);
        WritableArray result = new WritableNativeArray();
        for (DepartObj departObj : originList) {
            result.pushMap(Params.contactToWritableMap(departObj));
        }
        callback.invoke(null, result);
    }

    @ReactMethod
    public void getMembers(String departId, Callback callback) {
        long deptId = StringUtils.toLong(departId);
        // The sections are flattened: the contacts of every section are pushed one after another
        // into one array, so script never sees the grouping.
        ArrayList<ContactSection> sections = ContactDoc.getInstance().buildSections(deptId, false, true);

        WritableArray result = new WritableNativeArray();
        for(ContactSection s : sections){
            for(Contact c : s.contacts){
               result.pushMap(Params.contactToWritableMap(c));
            }
        }
        callback.invoke(null, result);
    }

    @ReactMethod
    public void queryContact(ReadableArray userIds, Callback callback) {
        // Script numbers arrive as doubles, so each id is cast to long and any fraction is dropped
        // (42.0 becomes 42, 12.9 becomes 12). A null array gives an empty id list.
        List<Long> userIdsList = new ArrayList<>();
        if(userIds != null) {
            for (int i = 0; i < userIds.size(); ++i) {
                userIdsList.add((long)userIds.getDouble(i));
            }
        }

        callback.invoke(null, Params.contactIdsToWritableArray(userIdsList));
    }

    @ReactMethod
    public void getSubDeparts(String departId, Callback callback) {
        long uid = StringUtils.toLong(departId);
        // Same conversion as getUserDeparts, but it lists the sub-departments of the given
        // department id.
        ArrayList<DepartObj> originList = ContactDoc.getInstance().getSubDeparts(uid);
        WritableArray result = new WritableNativeArray();
        for (DepartObj departObj : originList) {
            result.pushMap(Params.contactToWritableMap(departObj));
        }
        callback.invoke(null, result);
    }
}
