/*
 * Bridges a WebView page to native Android UI: its @JavascriptInterface methods take JSON strings
 * from page scripts and open native screens or dialogs (contact picker, alert, date picker,
 * approval form, toolbar menu). Results go back to the page by running a named JavaScript function
 * with arguments. Every such script goes through executeJavaScript, which posts to the Handler
 * made in the constructor, so the subclass's loadJavaScript runs on that thread and not on the
 * calling thread. A callback name is either captured in a listener closure or, for flows that
 * finish elsewhere, kept in a FIFO queue that storeCallback fills and
 * getCallback/getCallbackCalled drain.
 */
package com.pelvara.app.oa.webactivity.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.calendar.model.ScheduleChamber;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract because how a script string reaches the page is left to the subclass through
 * loadJavaScript.
 */
public abstract class JsInterface {
    /**
     * Keys read from each button object in the JSON arrays given to setNavigationBar and
     * showAlertDialog: the label and the name of the JS function to run on click.
     */
    private static final String TEXT = "text";
    private static final String CALLBACK_NAME = "onPress";
    Context mContext;
    /**
     * Null when the one-argument constructor is used; only setNavigationBar reads it.
     */
    Toolbar mToolbar;
    Handler mHandler;
    /**
     * Pending JS callback names, oldest first; duplicates are kept and each entry is consumed
     * once.
     */
    private LinkedList<String> mCallbacks = new LinkedList<>();

    public JsInterface(Context context) {
        this(context, null);
    }

    public JsInterface(Context context, Toolbar toolbar) {
        mContext = context;
        mToolbar = toolbar;
        // The no-argument Handler binds to the Looper of the constructing thread, so this object
        // must be created on a thread with a Looper (normally the UI thread), or the constructor
        // throws.
        mHandler = new Handler();
    }

    /**
     * 在需要JS回调的逻辑中调用此方法存储回调函数名
     *
     * @param callback JS回调函数名
     */
    public void storeCallback(String callback) {
        // Appended at the tail, so callbacks are answered in the order they were stored.
        mCallbacks.add(callback);
    }

    public String getCallback() {
        // Returning "" avoids the NoSuchElementException that removeFirst throws on an empty list.
        if (mCallbacks.isEmpty()) {
            return "";
        }
        // Removes the oldest name: after storing "a" then "b", calls return "a", then "b", then
        // "".
        return mCallbacks.removeFirst();
    }

    /**
     * 取出最早存储的回调函数名，带上参数在浏览器内执行
     *
     * @param paras 回调参数
     */
    public void getCallbackCalled(String... paras) {
        // Consumes one stored callback and passes paras to it as arguments; with nothing stored,
        // an empty name goes to JSUtil.buildScript.
        executeJavaScript(JSUtil.buildScript(getCallback(), paras));
    }

    /**
     * 在浏览器内执行js方法
     *
     * @param json 即将要执行的js方法
     */
    private void executeJavaScript(final String json) {
        // JavascriptInterface methods run on a WebView background thread; posting moves
        // loadJavaScript onto the Handler's thread and runs scripts in the order they were posted.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                loadJavaScript(json);
            }
        });
    }

    /**
     * Called only from the posted runnable, so implementations run on the Handler's thread.
     */
    protected abstract void loadJavaScript(String json);

    protected void filtrate(List<Long> selected, List<Contact> users, List<Contact> dept) {
        // One lookup resolves all selected ids; each contact goes to users when isUser() is true,
        // otherwise to dept. Both lists are appended to, never cleared.
        List<Contact> contacts = ContactDoc.getInstance().getContactsByIds(selected);
        for (Contact contact : contacts) {
            if (contact.isUser()) {
                users.add(contact);
            } else {
                dept.add(contact);
            }
        }
    }

    protected String buildContactString(List<Contact> contacts) {
        // An empty list yields "[]".
        JSONArray array = new JSONArray();
        for (Contact contact : contacts) {
            array.put(contact.toJSONObject());
        }
        return array.toString();
    }

    @JavascriptInterface
    public void selectFromAddressbook(String approvers, String cc, final String callback, String param) {
        // Approver and cc ids are merged into one list, so the contact book preselects both groups
        // without telling them apart.
        List<Long> approverList = new ArrayList<>();
        int mode = -1;
        // A parse failure is only logged: ids read before it stay, and mode stays -1 if param was
        // not reached. For example, approvers "[1,2]" with an invalid cc still preselects 1 and 2.
        try {
            JSONArray array = new JSONArray(approvers);
            for (int i = 0; i < array.length(); i++) {
                approverList.add(array.getLong(i));
            }
            JSONArray ccArray = new JSONArray(cc);
            for (int i = 0; i < ccArray.length(); i++) {
                approverList.add(ccArray.getLong(i));
            }
            if (!TextUtils.isEmpty(param)) {
                JSONObject object = new JSONObject(param);
                mode = object.getInt("mode");
            }
        } catch (JSONException e) {
            PelvaraLog.error(getClass().getSimpleName(), e.toString());
        }
        // On confirmation the selection is split into users and departments, and callback receives
        // two JSON-array strings in that order.
        ContactBookParam contactBookParam = ContactBookParam.buildMultiSelectParam("选择人员", approverList, new ContactBookParam.ISelect() {
            @Override
            public boolean onSelect(List<Long> selected, int type) {
                List<Contact> allUsers = new ArrayList<>();
                List<Contact> allParty = new ArrayList<>();
                filtrate(selected, allUsers, allParty);
                String usersStr = buildContactString(allUsers);
                String partyStr = buildContactString(allParty);
                String js = JSUtil.buildScript(callback, usersStr, partyStr);
                executeJavaScript(js);
                return true;
            }
        });
        // Only mode 5 changes parentId and nSearchOption; any other mode, including the default
        // -1, leaves the built parameters unchanged.
        if (mode == 5) {
            contactBookParam.parentId = -4;
            contactBookParam.nSearchOption = 3;
        }
        ContactBookActivity.runActivity(mContext, contactBookParam);
    }

    @JavascriptInterface
    public String getWBGVersion() {
        // Returns a fixed string and reads no state.
        return "4.6.4";
    }

    @JavascriptInterface
    public void setNavigationBar(String textJson) {
        try {
            // Invalid textJson is caught at the outer handler, and neither the title nor the menu
            // changes.
            final JSONObject titleConfig = new JSONObject(textJson);
            if (titleConfig.has("title")) {
                final String title = titleConfig.getString("title");
                // An empty title is skipped, so the toolbar keeps its current title.
                if (!TextUtils.isEmpty(title)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mToolbar.setTitle(title);
                        }
                    });
                }
            }
            // Without "rightButtons" the method returns here, so a title-only config leaves the
            // existing menu untouched.
            final Menu menu = mToolbar.getMenu();
            if (menu == null || !titleConfig.has("rightButtons")) return;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Clearing happens before the length check, so an empty "rightButtons" array
                    // removes all existing buttons.
                    menu.clear();
                    try {
                        JSONArray rightBtns = titleConfig.getJSONArray("rightButtons");
                        if (rightBtns.length() <= 0) {
                            return;
                        }
                        //"rightButtons":[{"text":"submit","onPress":"onSubmitPress"}]
                        if (rightBtns.length() == 1) {
                            JSONObject menuItem = rightBtns.getJSONObject(0);
                            final String menuText = menuItem.getString(TEXT);
                            final String onPress = menuItem.getString(CALLBACK_NAME);
                            // The menu was just cleared, so the new item is the only one and
                            // getItem(0) returns it.
                            menu.add(0, 0, 0, menuText);
                            MenuItem menuItemAdd = menu.getItem(0);
                            menuItemAdd.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                            menuItemAdd.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // A click runs the named JS function with no arguments.
                                    executeJavaScript(JSUtil.buildScript(onPress));
                                    return true;
                                }
                            });
                        } else {
                            // Two or more buttons collapse into one always-visible submenu; its
                            // label comes from "rightButtonTitle", and an icon is used instead
                            // when that is missing or empty.
                            String title = "";
                            if (titleConfig.has("rightButtonTitle")) {
                                title = titleConfig.getString("rightButtonTitle");
                            }
                            SubMenu subMenu = menu.addSubMenu(title);
                            if (TextUtils.isEmpty(title)) {
                                subMenu.setIcon(R.drawable.ic_more_vert_black);
                            }
                            // The submenu's own item is the only entry of the cleared menu, hence
                            // index 0.
                            MenuItem menuItemAdd = menu.getItem(0);//子菜单也是菜单
                            menuItemAdd.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                            for (int i = 0; i < rightBtns.length(); i++) {
                                JSONObject menuItem = rightBtns.getJSONObject(i);
                                final String menuText = menuItem.getString(TEXT);
                                final String onPress = menuItem.getString(CALLBACK_NAME);
                                //[{"text":"save","onPress":"onSavePress"},{"text":"submit","onPress":"onSubmitPress"}]
                                subMenu.add(menuText);
                                // Items are appended in array order, so index i is the item just
                                // added.
                                MenuItem item = subMenu.getItem(i);
                                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        executeJavaScript(JSUtil.buildScript(onPress));
                                        return true;
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void closeInitLoading() {

    }

    @JavascriptInterface
    public void checkInException(String exType, final String callback, String strJson) {
        // Only these six keys are copied, and their values keep the types org.json parsed.
        HashMap<String, Object> initData = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            if (jsonObject.has("startTime")) {
                initData.put("startTime", jsonObject.get("startTime"));
            }
            if (jsonObject.has("endTime")) {
                initData.put("endTime", jsonObject.get("endTime"));
            }
            if (jsonObject.has("forgetCheckInTime")) {
                initData.put("forgetCheckInTime", jsonObject.get("forgetCheckInTime"));
            }
            if (jsonObject.has("exceptionReasonTime")) {
                initData.put("exceptionReasonTime", jsonObject.get("exceptionReasonTime"));
            }
            if (jsonObject.has("exceptionReasonTimeStr")) {
                initData.put("exceptionReasonTimeStr", jsonObject.get("exceptionReasonTimeStr"));
            }
            if (jsonObject.has("exceptionReasonStatus")) {
                initData.put("exceptionReasonStatus", jsonObject.get("exceptionReasonStatus"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stored before launching so the approval flow can later answer through getCallbackCalled.
        storeCallback(callback);
        DataPreprocessUtil.startTypedApproval(mContext, StringUtils.toInt(exType), initData);
    }

    @JavascriptInterface
    public void showAlertDialog(String title, String content, String btns) {
        try {
            // Built on the calling thread; only show() is posted to the Handler's thread.
            final AlertDialogWrapper.Builder dialog = new AlertDialogWrapper.Builder(mContext).autoDismiss(true).setCancelable(true)
                    .setTitle(title).setMessage(content);
            JSONArray actions = new JSONArray(btns);
            final int length = actions.length();
            // Buttons map by count: one becomes positive; two become negative then positive; three
            // or more become negative, neutral, positive from the first three entries. With four
            // entries the fourth is ignored.
            if (length > 0) {
                if (length == 1) {
                    //1个按钮时设置为右侧按钮
                    JSONObject action = actions.getJSONObject(0);
                    final String cbfName0 = JsonHelp.getString(action, CALLBACK_NAME);
                    String text0 = JsonHelp.getString(action, TEXT);
                    dialog.setPositiveButton(text0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            executeJavaScript(JSUtil.buildScript(cbfName0));
                        }
                    });
                } else if (length == 2) {
                    //2个按钮时设置为左右侧按钮
                    JSONObject action0 = actions.getJSONObject(0);
                    final String cbfName0 = JsonHelp.getString(action0, CALLBACK_NAME);
                    String text0 = JsonHelp.getString(action0, TEXT);
                    dialog.setNegativeButton(text0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            executeJavaScript(JSUtil.buildScript(cbfName0));
                        }
                    });

                    JSONObject action1 = actions.getJSONObject(1);
                    final String cbfName1 = JsonHelp.getString(action1, CALLBACK_NAME);
                    String text1 = JsonHelp.getString(action1, TEXT);
                    dialog.setPositiveButton(text1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            executeJavaScript(JSUtil.buildScript(cbfName1));
                        }
                    });
                } else {
                    //3个按钮的设置为左中右顺序按钮
                    JSONObject action0 = actions.getJSONObject(0);
                    final String cbfName0 = JsonHelp.getString(action0, CALLBACK_NAME);
                    String text0 = JsonHelp.getString(action0, TEXT);
                    dialog.setNegativeButton(text0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            executeJavaScript(JSUtil.buildScript(cbfName0));
                        }
                    });

                    JSONObject action1 = actions.getJSONObject(1);
                    final String cbfName1 = JsonHelp.getString(action1, CALLBACK_NAME);
                    String text1 = JsonHelp.getString(action1, TEXT);
                    dialog.setNeutralButton(text1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            executeJavaScript(JSUtil.buildScript(cbfName1));
                        }
                    });

                    JSONObject action2 = actions.getJSONObject(2);
                    final String cbfName2 = JsonHelp.getString(action2, CALLBACK_NAME);
                    String text2 = JsonHelp.getString(action2, TEXT);
                    dialog.setPositiveButton(text2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            executeJavaScript(JSUtil.buildScript(cbfName2));
                        }
                    });
                }
            }
            // The dialog is shown even when the array is empty, with title and message only.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        } catch (JSONException e) {
            // Invalid btns JSON shows no dialog at all.
            e.printStackTrace();
        }
    }

    /**
     * 弹出日期选择器
     *
     * @param defaultTime 默认时间
     * @param callback    选择时间回调
     * @param extend      其他参数
     */
    @JavascriptInterface
    public void selectDate(long defaultTime, final String callback, String extend) {
        try {
            // extend must be a JSON object string; otherwise no picker is shown.
            JSONObject extendObj = new JSONObject(extend);
            String dateMode = JsonHelp.getString(extendObj, "dateMode");
            int interval = JsonHelp.getInt(extendObj, "interval");
            long maxDate = JsonHelp.getLong(extendObj, "maxDate");
            long minDate = JsonHelp.getLong(extendObj, "minDate");
            int options;
            // dateMode selects the flag value passed to addFlags; "DATE_AND_TIME" and any
            // unrecognized mode share the same value.
            switch (dateMode) {
                case "TIME":
                    options = 24;
                    break;
                case "DATE":
                    options = 7;
                    break;
                case "DATE_AND_TIME":
                default:
                    options = 31;
                    break;
            }
            final TimePickerDialog.Builder builder = new TimePickerDialog.Builder(mContext)
                    .addFlags(options).setCurrentDate(defaultTime);
            if (interval > 0) {
                // The interval is reduced modulo 60: 90 becomes 30, and 60 becomes 0.
                builder.setMinuteInterval(interval % 60);
            }
            // A bound of zero or less leaves that limit unset.
            if (minDate > 0) {
                builder.setMinDate(minDate);
            }
            if (maxDate > 0) {
                builder.setMaxDate(maxDate);
            }
            builder.setDismissOnClick(true).setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                @Override
                public void onClick(View v, int year, int month, int day, int hour
                        , int minuteOrInterval, int halfDay, int timeId) {
                    // Seconds are fixed at 0, and the callback receives the epoch milliseconds as
                    // a decimal string.
                    long time = TimePickerDialog.toMillis(year, month, day, hour, minuteOrInterval, 0);
                    String js = JSUtil.buildScript(callback, String.valueOf(time));
                    executeJavaScript(js);
                }
            });
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    builder.build().show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void paramsForSchedule(String jsonStr) {
        try {
            // Page keys map onto fields: "name" becomes loc and "finishAt" becomes endAt.
            ScheduleChamber chamber = new ScheduleChamber();
            JSONObject jsonObject = new JSONObject(jsonStr);
            chamber.chamberId  = JsonHelp.getString(jsonObject,"chamberId");
            chamber.loc  = JsonHelp.getString(jsonObject,"name");
            chamber.startAt   = JsonHelp.getLong(jsonObject,"startAt");
            chamber.endAt   = JsonHelp.getLong(jsonObject,"finishAt");
            // Precondition: mContext must be an Activity, otherwise this cast throws
            // ClassCastException.
            Activity activity = ((Activity) mContext);
            Intent intent = new Intent();
            intent.putExtra("chamber",chamber);
            // The chamber goes back as the RESULT_OK extra "chamber" to the activity that started
            // this one, which then finishes. Invalid JSON leaves the activity open with no result
            // set.
            activity.setResult(Activity.RESULT_OK,intent);
            activity.finish();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
