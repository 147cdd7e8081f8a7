/*
 * Exposes native UI actions to React Native JavaScript under the name UiModule: toasts, finishing
 * the current activity, routing a schema URL, contact and department pickers, a web page and an
 * action sheet. The picker methods share one pattern: start from
 * ContactBookParam.buildDefaultParam(), override fields from the JS map, attach a selectDone
 * listener, then launch the picker only when an activity is current. Each listener turns the
 * picked ids into contact maps with Params.contactIdsToWritableArray and hands them back through a
 * Callback or a Promise. getConstants gives JS the same root names that getParentId maps to ids,
 * so the two must stay in step.
 */
package com.pelvara.app.oa.reactNative.modules;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.pelvara.app.oa.approval.activity.ApprovalContactBook;
import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.app.oa.reactNative.utils.Params;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.module.Router;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UiModule extends ReactContextBaseJavaModule
{
    /**
     * Kept so methods can reach the current activity and use it as the toast context; it is the
     * same context handed to the superclass.
     */
    private ReactApplicationContext appContext;

    /**
     * Toast type names exported to JS, each mapped to its own string.
     */
    private static final String UI_CONSTANT_TOAST_SUCCESS = "success";
    private static final String UI_CONSTANT_TOAST_ERROR = "error";

    /**
     * Named contact roots; getConstants and getParentId pair each name with the same negative id
     * (root -1, root_fav -2, useronly -3, nogroup -4, userdepart -7).
     */
    private static final String UI_CONSTANT_CONTACT_ROOT = "root";
    private static final String UI_CONSTANT_CONTACT_ROOT_FAVORITE = "root_fav";
    private static final String UI_CONSTANT_CONTACT_ROOT_USERONLY = "useronly";
    private static final String UI_CONSTANT_CONTACT_ROOT_NOGROUP = "nogroup";
    private static final String UI_CONSTANT_CONTACT_ROOT_USERDEPART = "userdepart";


    public UiModule(ReactApplicationContext reactContext) {
        super(reactContext);
        appContext = reactContext;
    }

    /**
     * JS reads these by key, for example UiModule.root_fav is -2 and UiModule.success is
     * "success".
     */
    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        //toast
        constants.put(UI_CONSTANT_TOAST_SUCCESS, UI_CONSTANT_TOAST_SUCCESS);
        constants.put(UI_CONSTANT_TOAST_ERROR, UI_CONSTANT_TOAST_ERROR);
        //contact
        constants.put(UI_CONSTANT_CONTACT_ROOT, -1L);
        constants.put(UI_CONSTANT_CONTACT_ROOT_FAVORITE, -2L);
        constants.put(UI_CONSTANT_CONTACT_ROOT_USERONLY, -3L);
        constants.put(UI_CONSTANT_CONTACT_ROOT_NOGROUP, -4L);
        constants.put(UI_CONSTANT_CONTACT_ROOT_USERDEPART, -7L);

        return constants;
    }

    @Override
    public String getName() {
        return "UiModule";
    }

    @ReactMethod
    public void showToast(String message, String type, int duration) {
        // Durations above 3500 ms pick the long toast: 4000 gives LENGTH_LONG, while 3500 or less
        // gives LENGTH_SHORT, since Toast offers only these two lengths.
        int longOrShort = duration > 3500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Toast.makeText(appContext, message, longOrShort).show();
    }

    @ReactMethod
    public void setBackColor(String identifier, String rgb) {
    }

    @ReactMethod
    public void closeRNModule(String rnModuleName) {
        // Finishes whichever activity is current; when none is attached the call does nothing.
        Activity activity = getCurrentActivity();
        if(activity != null) {
            activity.finish();
        }
    }

    /**
     * 打开schema地址 NativeRouter
     */
    @ReactMethod
    public void openSchema(String schema) {
        // Navigation is handed to Router, bound to whichever activity is current at call time.
        Router.with(appContext.getCurrentActivity())
                .url(schema)
                .go();
    }

    /**
     * 获取部门Id
     */
    private long getParentId(String parentId) {
        // Matching ignores case, so "ROOT" and "root" both give -1; null, empty or unknown text
        // gives 0, which callers read as "no named root matched".
        if (parentId != null && parentId.length() > 0) {
            if (parentId.compareToIgnoreCase(UI_CONSTANT_CONTACT_ROOT) == 0) {
                return -1L;
            }
            if (parentId.compareToIgnoreCase(UI_CONSTANT_CONTACT_ROOT_FAVORITE) == 0) {
                return -2L;
            }
            if (parentId.compareToIgnoreCase(UI_CONSTANT_CONTACT_ROOT_USERONLY) == 0) {
                return -3L;
            }
            if (parentId.compareToIgnoreCase(UI_CONSTANT_CONTACT_ROOT_NOGROUP) == 0) {
                return -4L;
            }
            if (parentId.compareToIgnoreCase(UI_CONSTANT_CONTACT_ROOT_USERDEPART) == 0) {
                return -7L;
            }
        }
        return 0;
    }


    /**
     * 选择人员 ContactBookActivity
     */
    @ReactMethod
    public void chooseContact(ReadableMap param, final Callback onSelect) {
        // Starting from the defaults means any key the JS map lacks keeps its default value.
        ContactBookParam cparam = ContactBookParam.buildDefaultParam();

        if (param != null) {
            if (param.hasKey("title")) {
                cparam.title = param.getString("title");
            }

            if (param.hasKey("parentId")) {
                // parentId is either a named root or a numeric id
                if (param.getType("parentId") == ReadableType.String) {
                    // Traces: "root_fav" gives -2 from getParentId; "12345" gives 0 there, then
                    // matches the pattern and parses to 12345; "abc" stays 0. The 18-digit cap
                    // keeps parseLong below Long.MAX_VALUE, which has 19 digits.
                    String parentIdText = param.getString("parentId");
                    cparam.parentId = getParentId(parentIdText);
                    if (cparam.parentId == 0 && parentIdText.matches("-?\\d{1,18}")) {
                        cparam.parentId = Long.parseLong(parentIdText);
                    }
                } else {
                    cparam.parentId = 0L;
                }
                // 0 here means no named root or numeric text matched, so a numeric value is read as a
                // number. A numeric 0 ends up as 0.
                if (cparam.parentId == 0 && param.getType("parentId") == ReadableType.Number) {
                    cparam.parentId = param.getInt("parentId");
                }
            } else {
                // A missing parentId is treated like an unmatched one: 0.
                cparam.parentId = 0L;
            }

            if (param.hasKey("sourceIds")) {
                // The ids are resolved to contact objects here, before the picker opens; entries
                // toLongList cannot read as string or number are dropped first.
                List<Long> sourceIds = Params.toLongList(param.getArray("sourceIds"));
                cparam.sourceItems = ContactDoc.getInstance().getContactsByIds(sourceIds);
            }

            // selectMode defaults to true when the key is absent, whereas multiSelect,
            // departSelectable and the id lists keep their defaults.
            cparam.bSelectMode = !param.hasKey("selectMode") || param.getBoolean("selectMode");
            if (param.hasKey("multiSelect")) {
                cparam.bMultiSelect = param.getBoolean("multiSelect");
            }

            if (param.hasKey("selectedIds")) {
                List<Long> selectedIds = Params.toLongList(param.getArray("selectedIds"));
                cparam.selectedIds = selectedIds;
            }

            if(param.hasKey("selectedGrayIds")){
                List<Long> selectedGrayIds = Params.toLongList(param.getArray("selectedGrayIds"));
                cparam.selectedGrayIds = selectedGrayIds;
            }

            if (param.hasKey("departSelectable")) {
                cparam.bDepartSelectable = param.getBoolean("departSelectable");
            }
        }

        // The callback gets null as its first argument and, second, one contact map per picked id
        // in the order the picker reports them.
        cparam.selectDone = new ContactBookParam.ISelect() {
            @Override
            public boolean onSelect(List<Long> targetIds, int targetFlag) {
                if (onSelect != null) {
                    onSelect.invoke(null, Params.contactIdsToWritableArray(targetIds));
                }
                return true;
            }
        };

        if (appContext.getCurrentActivity() != null) {
            ContactBookActivity.runActivity(appContext.getCurrentActivity(), cparam);
        }
    }

    /**
     * 选择部门 ApprovalContactBook
     */
    @ReactMethod
    public void selectDepart(ReadableMap param, final Callback onSelect) {
        ContactBookParam cparam = ContactBookParam.buildDefaultParam();
        // The department picker has a fixed title, root id -21, selection mode on and users not
        // selectable; only multiSelect and selectedIds come from JS.
        cparam.title = "选择部门";
        cparam.parentId = -21;
        cparam.bSelectMode = true;
        cparam.bUserSelectable = false;
        cparam.bGlobalSearch = false;

        cparam.selectDone = new ContactBookParam.ISelect() {
            @Override
            public boolean onSelect(List<Long> targetIds, int targetFlag) {
                if (onSelect != null) {
                    onSelect.invoke(null, Params.contactIdsToWritableArray(targetIds));
                }
                return true;
            }
        };

        if (param.hasKey("multiSelect")) {
            cparam.bMultiSelect = param.getBoolean("multiSelect");
        }

        if (param.hasKey("selectedIds")) {
            List<Long> selectedIds = Params.toLongList(param.getArray("selectedIds"));
            cparam.selectedIds = selectedIds;
        }

        // Nothing is launched and onSelect is not called when no activity is current.
        if (appContext.getCurrentActivity() != null) {
            ApprovalContactBook.runActivity(appContext.getCurrentActivity(), cparam);
        }
    }


    /**
     * 选择人员 使用Promise带回参数
     */
    @ReactMethod
    public void chooseContactAsync(ReadableMap param, final Promise promise) {
        // Same picker as chooseContact, but it reports through a Promise, reads parentId only as a
        // number with no named roots, and leaves selectMode at its default when the key is absent.
        ContactBookParam cparam = ContactBookParam.buildDefaultParam();

        if (param != null) {
            if (param.hasKey("title")) {
                cparam.title = param.getString("title");
            }

            if (param.hasKey("parentId")) {
                cparam.parentId = param.getInt("parentId");
            }

            if (param.hasKey("selectMode")) {
                cparam.bSelectMode = param.getBoolean("selectMode");
            }

            if (param.hasKey("multiSelect")) {
                cparam.bMultiSelect = param.getBoolean("multiSelect");
            }

            if (param.hasKey("selectedIds")) {
                List<Long> selectedIds = Params.toLongList(param.getArray("selectedIds"));
                cparam.selectedIds = selectedIds;
            }

            if(param.hasKey("selectedGrayIds")){
                List<Long> selectedGrayIds = Params.toLongList(param.getArray("selectedGrayIds"));
                cparam.selectedGrayIds = selectedGrayIds;
            }

            if (param.hasKey("departSelectable")) {
                cparam.bDepartSelectable = param.getBoolean("departSelectable");
            }
        }

        cparam.selectDone = new ContactBookParam.ISelect() {
            @Override
            public boolean onSelect(List<Long> targetIds, int targetFlag) {
                // Resolves with the same array shape that chooseContact passes to its callback.
                promise.resolve(Params.contactIdsToWritableArray(targetIds));
                return true;
            }
        };

        if (getCurrentActivity() != null) {
            ContactBookActivity.runActivity(getCurrentActivity(), cparam);
        }
    }

    /**
     * 打开Webview HybridActivity
     */
    @ReactMethod
    public void openWebview(String url, String title) {
        // The page opens only when an activity is current; otherwise the call does nothing.
        if (appContext.getCurrentActivity() != null) {
            HybridActivity.runActivity(appContext.getCurrentActivity(), url, title);
        }
    }

    /**
     * ActionSheet
     */
    @ReactMethod
    public void showActionSheet(ReadableMap param, final Callback cb) {
        // With no options key, or with no current activity, the method returns without calling cb.
        if (!param.hasKey("options")) {
            return;
        }
        Activity activity = getCurrentActivity();

        if (activity == null) {
            return;
        }

        // toStringList turns numbers and booleans into text and drops other entries, so positions
        // index this filtered list: for ["A", null, "B"] two rows show and picking "B" reports 1.
        List<String> options = Params.toStringList(param.getArray("options"));

        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .items(options)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int position, CharSequence
                            charSequence) {
                        // Reports the zero-based row index only, not the row text.
                        cb.invoke(position);
                    }
                });
        builder.build().show();
    }
}
