/*
 * Shows the user's mail accounts and a mail notification switch, and handles per-account actions.
 * onCreate reads the current user and group id from SecurePref, builds one row per account with
 * loadAccounts, then fetches the switch state with loadRemind. Tapping a row stores its group id
 * and username in the selected fields, which showAccountMenu and sendAccountRequest then read to
 * edit or delete that account. A successful delete rewrites the account entries in SecurePref and
 * posts an EventBus string, which this activity's own onEventMainThread answers by reloading the
 * list or finishing.
 */
package com.pelvara.app.oa.mail.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.net.MailHttpCallBack;
import com.pelvara.app.oa.mail.net.MailNet;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：邮箱、设置
 */
public class MailSettingActivity extends EmailBaseActivity {

    /**
     * Set when the delete menu item is tapped; sendAccountRequest reads it later to decide whether
     * the first remaining account becomes the current one.
     */
    private boolean isCurrentUser = false;
    private LinearLayout headerLayout;
    private SwitchCompat notifySwitch;
    /**
     * True only while the switch is being set back after a failed save, so the change listener
     * does not send another request.
     */
    private boolean revertingRemind = false;

    /**
     * Both values are read from SecurePref once in onCreate and are not refreshed when the stored
     * values change.
     */
    private String currentMailUser = "";
    private String selectedGroupId = "";
    private String selectedUsername = "";
    private String currentGroupId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is needed for onEventMainThread to receive refresh and finish messages;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.mail_setting_layout);
        headerLayout = (LinearLayout) findViewById(R.id.header_layout);
        notifySwitch = (SwitchCompat) findViewById(R.id.notify_onoff);
        currentMailUser = SecurePref.getInstance().getCommonString("com.weibangong.mail.mail_user");
        currentGroupId = SecurePref.getInstance().getCommonString("com.weibangong.mail.group_id");
        setNaviTitle(getString(R.string.mail_setting));
        setNaviLeftListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        loadAccounts();
        PelvaraAgent.trackTimedEvent("M00093");
        // The switch is checked before the listener is attached, so this initial value does not
        // call setRemind.
        notifySwitch.setChecked(true);
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!revertingRemind) {
                    setRemind(isChecked);
                }
            }
        });
        loadRemind();
    }

    private void loadAccounts() {
        // Cleared first so that a reload from the "refersh_folder_menu" event does not add the
        // rows a second time.
        headerLayout.removeAllViews();
        String accounts = SecurePref.getInstance().getCommonString("com.weibangong.mail.user_accounts");
        boolean companyItemExists = false;
        // With no stored account list, the single current user and group id stand in for it;
        // sendAccountRequest stores "" when only one account remains, which leads here.
        if (accounts == null || "".equals(accounts)) {
            addAccountItem(headerLayout,
                    SecurePref.getInstance().getCommonString("com.weibangong.mail.mail_user"),
                    SecurePref.getInstance().getCommonString("com.weibangong.mail.group_id"),
                    false);
            // Uses the group id captured in onCreate, not a fresh read of the preference.
            if ("2".equals(currentGroupId)) {
                companyItemExists = true;
            }
        } else {
            try {
                JSONArray jsonArray = JSONUtils.parseJSONArray(accounts);
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String username = jsonArray.getJSONObject(i).getString("username");
                        String groupId = jsonArray.getJSONObject(i).getString("groupid");
                        addAccountItem(headerLayout, username, groupId, false);
                        // For example, entries with groupid "1" and "2" give two rows and no add
                        // row, because a "2" entry exists.
                        if ("2".equals(groupId)) {
                            companyItemExists = true;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The add row carries group id "-1", which its click handler uses to open
        // AddAccountActivity.
        if (!companyItemExists) {
            addAccountItem(headerLayout, getString(R.string.mail_add_other_email_txt), "-1", true);
        }
    }

    /**
     * Called from the switch listener; posts {"remind":{"mailSwitchTap":1 or 0}} and shows the
     * progress dialog until the reply.
     */
    void setRemind(final boolean enable) {
        showDialog();
        final PelvaraRestClient.IHttpResult callback = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String message, JSONObject result, JSONArray resultArray, String allHeaders) {
                dismissDialog();
                // On failure the switch goes back to its old value. For example, turning it off
                // when the save fails sets it back to on while revertingRemind is true, so the
                // listener skips setRemind.
                if (result == null) {
                    App.showToast(message);
                    revertingRemind = true;
                    notifySwitch.setChecked(!enable);
                    revertingRemind = false;
                }
            }
        };

        JSONObject posted, remind;
        posted = new JSONObject();
        remind = new JSONObject();
        JsonHelp.putInt(remind, "mailSwitchTap", enable ? 1 : 0);
        JsonHelp.putObject(posted, "remind", remind);

        PelvaraRestClient.post(this, MailNet.buildUrl("action/setting/setRemind.do"), MailNet.getAuthParams(),
                posted.toString(), callback);
    }

    void loadRemind() {
        PelvaraRestClient.IHttpResult callback = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String message, JSONObject result, JSONArray resultArray, String allHeaders) {
                if (result != null) {
                    // The path follows the same "remind" and "mailSwitchTap" keys that setRemind
                    // sends.
                    boolean on = JsonHelp.getBoolean(result, "remind/mailSwitchTap");
                    notifySwitch.setChecked(on);
                } else {
                    App.showToast(message);
                }
            }
        };
        PelvaraRestClient.get(this, MailNet.buildUrl("action/setting/getRemind.do"), MailNet.getAuthParams(),
                callback);
    }

    /**
     * 添加邮箱
     */
    private View addAccountItem(ViewGroup viewGroup, String account, String groupId, boolean isAddItem) {
        // Inflates one account row and adds it to viewGroup; isAddItem turns the row into the
        // add-account entry.
        View view = LayoutInflater.from(this).inflate(R.layout.mail_folder_header_layout, viewGroup, false);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.layout1);
        // The margin is set only when the inflated layout params are present, giving each row a
        // 20dp top gap.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
        if (params != null) {
            params.setMargins(0, Utils.dpToPx(20.0F), 0, 0);
            relativeLayout.setLayoutParams(params);
        }
        ImageView addImg = (ImageView) view.findViewById(R.id.add_img);
        ImageView selectIcon = (ImageView) view.findViewById(R.id.userSelectedImg);
        selectIcon.setVisibility(View.GONE);
        TextView textView = (TextView) view.findViewById(R.id.user_email);
        TextView companyText = (TextView) view.findViewById(R.id.show_company);
        // Only group ids "1" and "3" show a label beside the address; every other id hides it.
        if ("1".equals(groupId)) {
            companyText.setText(getString(R.string.mail_company_email));
            companyText.setTextColor(getResources().getColor(R.color.mail_blue));
            companyText.setVisibility(View.VISIBLE);
        } else if ("3".equals(groupId)) {
            companyText.setText(getString(R.string.mail_company_email_public));
            companyText.setTextColor(getResources().getColor(R.color.mail_blue));
            companyText.setVisibility(View.VISIBLE);
        } else {
            companyText.setVisibility(View.GONE);
        }
        textView.setText(account);
        if (isAddItem) {
            addImg.setVisibility(View.VISIBLE);
            textView.setTextColor(getResources().getColor(R.color.mail_blue));
        } else {
            addImg.setVisibility(View.GONE);
        }
        // The tag joins group id and account with "::"; the click handler splits it back into
        // those two fields.
        view.setTag(groupId + "::" + account);
        view.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                String tag = (String) v.getTag();
                try {
                    String[] dataArray = tag.split("::");
                    // If the tag splits into fewer than two parts, the earlier selection stays in
                    // the fields and is used below.
                    if (dataArray.length > 1) {
                        selectedGroupId = dataArray[0];
                        selectedUsername = dataArray[1];
                    }
                    // Only "-1" and "2" act on a tap; rows with other group ids do nothing.
                    if ("-1".equals(selectedGroupId)) {
                        AddAccountActivity.startActivity(MailSettingActivity.this, false);
                    } else if ("2".equals(selectedGroupId)) {
                        showAccountMenu();
                    }
                } catch (Exception e) {
                }
            }
        });
        View lineView = view.findViewById(R.id.head_line);
        lineView.setVisibility(View.GONE);
        viewGroup.addView(view);
        return view;
    }

    /**
     * EventBus calls this on the main thread for each posted event. Only three strings are
     * handled: "refersh_folder_menu" rebuilds the list, and the other two close the screen.
     */
    public void onEventMainThread(Object event) {
        if (event instanceof String) {
            String msg = (String) event;
            if ("refersh_folder_menu".equals(msg)) {
                loadAccounts();
            } else if ("finish_all_emailactivity".equals(msg)
                    || "refersh_folder_menu_del".equals(msg)) {
                finish();
            }
        }
    }

    /**
     * Posts postValues to url and applies the returned "userInfos" array, which holds the accounts
     * that remain, to SecurePref.
     */
    private void sendAccountRequest(String url, String postValues) {
        showDialog();
        PelvaraRestClient.post(this, url, MailNet.getAuthParams(), postValues, new MailHttpCallBack() {
            @Override
            public void onMailResult(String message, JSONObject result, JSONArray resultArray, String allHeaders) {
                dismissDialog();
                if (result != null) {
                    String userInfos = JSONUtils.getString(result, "userInfos");
                    JSONArray userInfoArray = JSONUtils.parseJSONArray(userInfos);
                    if (userInfoArray != null) {
                        // With no accounts left, the current user and group are cleared,
                        // AddAccountActivity opens, and "finish_all_emailactivity" is posted to
                        // close the other mail screens.
                        if (userInfoArray.length() == 0) {
                            SecurePref.getInstance().setCommonString("com.weibangong.mail.mail_user", "");
                            SecurePref.getInstance().setCommonString("com.weibangong.mail.group_id", "");
                            AddAccountActivity.startActivity(MailSettingActivity.this, true);
                            finish();
                            EventBus.getDefault().post("finish_all_emailactivity");
                        } else {
                            // A single remaining account is stored as an empty list, so
                            // loadAccounts falls back to the mail_user and group_id preferences.
                            if (userInfoArray.length() == 1) {
                                SecurePref.getInstance().setCommonString("com.weibangong.mail.user_accounts", "");
                            } else {
                                SecurePref.getInstance().setCommonString("com.weibangong.mail.user_accounts",
                                        JSONUtils.getString(result, "userInfos"));
                            }
                            try {
                                // When the deleted account was the current one, the first
                                // remaining entry becomes current. The "refersh_folder_menu_del"
                                // event that follows also finishes this activity through
                                // onEventMainThread.
                                if (isCurrentUser) {
                                    SecurePref.getInstance().setCommonString("com.weibangong.mail.group_id",
                                            userInfoArray.getJSONObject(0).getString("groupid"));
                                    SecurePref.getInstance().setCommonString("com.weibangong.mail.mail_user",
                                            userInfoArray.getJSONObject(0).getString("username"));
                                    SecurePref.getInstance().setCommonString("com.weibangong.mail.user_identity", userInfoArray.getJSONObject(0).getString("userIdentity"));
                                    EventBus.getDefault().post("refersh_folder_menu_del");
                                } else {
                                    // Otherwise this activity receives "refersh_folder_menu" and
                                    // rebuilds its rows from the account list stored above.
                                    EventBus.getDefault().post("refersh_folder_menu");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    showToast(message);
                }
            }
        });
    }

    /**
     * Opens a two-item action sheet for the row stored in selectedUsername: edit opens the
     * password screen, and delete asks for confirmation first.
     */
    private void showAccountMenu() {
        List<ActionSheetItem> items = new ArrayList<>();
        items.add(new ActionSheetItem(getString(R.string.mail_list_edit),
                R.color.mail_blue, new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View v, Dialog dialog) {
                MailUpdatePassActivtiy.actionStart(MailSettingActivity.this, selectedUsername);
            }
        }));
        items.add(new ActionSheetItem(getString(R.string.mail_list_delete),
                R.color.mail_blue, new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View v, Dialog dialog) {
                // Compared with the user captured in onCreate, at the time delete is chosen.
                isCurrentUser = currentMailUser.equals(selectedUsername);
                showDialog("", true, getString(R.string.mail_delete_toast), getString(R.string.mail_list_delete),
                        new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                if (mCustomTitleContentDialog != null) {
                                    mCustomTitleContentDialog.dismiss();
                                }
                                JSONObject jb = new JSONObject();
                                try {
                                    jb.put("user", selectedUsername);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The request body is {"user": selectedUsername}. The reply is
                                // handled by sendAccountRequest.
                                sendAccountRequest(MailNet.buildUrl("action/setting/delCollectUser.do"), jb.toString());
                            }
                        }, getString(R.string.mail_cancel), new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                if (mCustomTitleContentDialog != null) {
                                    mCustomTitleContentDialog.dismiss();
                                }
                            }
                        });
            }
        }));
        ActionSheetAlertDialog actionSheetAlertDialog = new ActionSheetAlertDialog(MailSettingActivity.this, items, true);
        actionSheetAlertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
