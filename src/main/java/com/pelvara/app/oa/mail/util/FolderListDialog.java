/*
 * Side drawer dialog that lists the user's mail accounts at the top and the current account's
 * folders below. initViews builds one header per stored account, adds an add-account entry when no
 * account is in group "2", and then fetches folders. fetchFolders caches the server response in
 * SecurePref and refreshes the list; a failed fetch falls back to loadCachedFolders, which parses
 * that cache in the background and refreshes on the UI thread. Tapping a folder posts it on the
 * EventBus, and tapping another account asks EmailListActivity to switch. FolderDialog changes the
 * layout and behavior by overriding getLayoutId, initViews, refreshList and onLoadFailed.
 */
package com.pelvara.app.oa.mail.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.activity.AddAccountActivity;
import com.pelvara.app.oa.mail.activity.EmailListActivity;
import com.pelvara.app.oa.mail.activity.MailSettingActivity;
import com.pelvara.app.oa.mail.model.EmailFolder;
import com.pelvara.app.oa.mail.net.MailNet;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderListDialog extends Dialog {


    public Context context;
    public Window window;
    /**
     * The adapter reads this field directly. fetchFolders refills it in place, while the cache
     * loader replaces the whole list.
     */
    public List<EmailFolder> folders = new ArrayList<EmailFolder>();
    public OnPopItemClickListener listener;
    private FolderAdapter adapter;
    private ListView listView;
    private LinearLayout headerLayout;
    private LinearLayout bottomBar;
    /**
     * Account list with unread counts, set by setAccounts and read only by getUnreadCount. It is
     * separate from the account JSON stored in SecurePref.
     */
    private JSONArray accounts;

    public FolderListDialog(Context context) {
        super(context, R.style.myalertdialog);

        this.context = context;
        window = this.getWindow();
        // Right-aligned with a sideways slide; a subclass can override both after calling super.
        window.setGravity(Gravity.RIGHT);
        window.setWindowAnimations(R.style.AnimationSlideLeftRight);
    }

    /**
     * Rebuilds the headers so they show the new unread counts, which also triggers a folder fetch.
     */
    public void setAccounts(JSONArray accounts) {
        this.accounts = accounts;
        initViews();
    }

    private int getUnreadCount(String user) {
        // Matches "username" case-insensitively and returns that entry's "inboxNewCnt". No list,
        // no user or no match gives 0.
        if (accounts == null || user == null) {
            return 0;
        }

        for (int i = 0; i < accounts.length(); i++) {
            if (JsonHelp.getString(accounts, i + "/username").compareToIgnoreCase(user) == 0) {
                return JsonHelp.getInt(accounts, i + "/inboxNewCnt");
            }
        }
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews, because its findViewById calls would
        // otherwise find nothing.
        setContentView(getLayoutId());
        initViews();
        if (window != null) {
            WindowManager windowManager = ((Activity) context).getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            // Sets the width to four fifths of the display, so a 1080 px display gives 864 px. The
            // context must be an Activity for this cast.
            window.setLayout(display.getWidth() * 4 / 5, ViewGroup.LayoutParams.MATCH_PARENT);
        }

    }

    public void initViews() {

        if (headerLayout == null) {
            headerLayout = (LinearLayout) findViewById(R.id.header_layout);
        }
        // Returns early when no header area is found, as when setAccounts runs before the content
        // view is set.
        if (headerLayout == null) return;
        // Cleared on every call so that repeated calls do not stack duplicate headers.
        headerLayout.removeAllViews();
        // The settings click listener is attached only once.
        if (bottomBar == null) {
            bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
            bottomBar.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    dismiss();
                    context.startActivity(new Intent(context, MailSettingActivity.class));
                }
            });
        }

        boolean hasMyGroup = false;
        // With no stored account list, a single header is built from the current user and its
        // stored group. Otherwise one header is built per entry of the stored JSON array.
        String accounts = SecurePref.getInstance().getCommonString("com.weibangong.mail.user_accounts");
        if (accounts == null || "".equals(accounts)) {
            addAccountHeader(headerLayout, SecurePref.getInstance().getCommonString("com.weibangong.mail.mail_user"), SecurePref.getInstance().getCommonString("com.weibangong.mail.user_identity"), false);
            String groupId = SecurePref.getInstance().getCommonString("com.weibangong.mail.group_id");
            if ("2".equals(groupId)) hasMyGroup = true;
        } else {
            try {
                JSONArray jsonArray = JSONUtils.parseJSONArray(accounts);
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String username = jsonArray.getJSONObject(i).getString("username");
                        String group = jsonArray.getJSONObject(i).getString("groupid");
                        String userIdentity = jsonArray.getJSONObject(i).getString("userIdentity");
                        addAccountHeader(headerLayout, username, userIdentity, false);
                        // Any account in group "2" suppresses the add-account entry below.
                        if ("2".equals(group)) {
                            hasMyGroup = true;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!hasMyGroup)
            addAccountHeader(headerLayout, context.getString(R.string.mail_add_other_email_txt), "", true);

        // The list view, adapter and click listener are created only once; later calls just
        // refetch.
        if (listView == null) {
            listView = (ListView) findViewById(R.id.mListView);
            adapter = new FolderAdapter();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    EmailFolder emailFolder = (EmailFolder) parent.getItemAtPosition(position);
                    if (emailFolder != null) {
                        // Posts the folder object itself to EventBus subscribers, then closes the
                        // dialog.
                        EventBus.getDefault().post(emailFolder);
                        dismiss();
                    }
                }
            });
            listView.setAdapter(adapter);
        }
        // Runs on every call, so each setAccounts also reloads the folders.
        fetchFolders();
    }

    private View addAccountHeader(ViewGroup parent, String userName, String userid, boolean addItem) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.mail_folder_header_layout, parent, false);
        ImageView imgView = (ImageView) convertView.findViewById(R.id.add_img);
        TextView umreadCntView = (TextView) convertView.findViewById(R.id.new_mail_cnt);
        ImageView userSelectedImage = (ImageView) convertView.findViewById(R.id.userSelectedImg);
        String mail_user = SecurePref.getInstance().getCommonString("com.weibangong.mail.mail_user");
        // The current account shows the selected mark and never an unread badge. Other accounts
        // show a badge only when their unread count is non-zero, capped from 100 upward, so 150
        // shows "99+" and 7 shows "7".
        if (userName.equals(mail_user)) {
            userSelectedImage.setVisibility(View.VISIBLE);
            umreadCntView.setVisibility(View.GONE);
        } else {
            userSelectedImage.setVisibility(View.GONE);
            int unread = getUnreadCount(userName);
            if (unread == 0) {
                umreadCntView.setVisibility(View.GONE);
            } else {
                umreadCntView.setVisibility(View.VISIBLE);
                umreadCntView.setText(unread > 99 ? "99+" : unread + "");
            }
        }
        TextView userEmail = (TextView) convertView.findViewById(R.id.user_email);
        userEmail.setText(userName);
        if (addItem) {
            imgView.setVisibility(View.VISIBLE);
            userEmail.setTextColor(context.getResources().getColor(R.color.mail_blue));
        } else {
            imgView.setVisibility(View.GONE);
        }
        // Name and identity travel together in the tag and are split on "::" in the click handler.
        convertView.setTag(userName + "::" + userid);
        convertView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                try {
                    String tag = (String) v.getTag();
                    String[] mailUser = tag.split("::");
                    // The add-account entry is recognized by its display text matching the
                    // localized label.
                    if (context.getString(R.string.mail_add_other_email_txt).equals(mailUser[0])) {
                        AddAccountActivity.startActivity(context, false);
                    } else {
                        // switch only when another account than the current one was tapped
                        if (!SecurePref.getInstance().getCommonString("com.weibangong.mail.mail_user").equals(mailUser[0]))
                            ((EmailListActivity) context).changeEmail(mailUser[0], mailUser[1]);
                    }
                } catch (Exception e) {
                    // Any failure here, such as a context that is not an EmailListActivity, only
                    // closes the dialog.
                    dismiss();
                }
                dismiss();
            }
        });
        parent.addView(convertView);
        return convertView;
    }

    /**
     * The base refresh only redraws the rows; FolderDialog supplies its own data binding instead.
     */
    public void refreshList() {

        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public void fetchFolders() {

        // Posts with the stored user and sid, and treats a null jsonObject as a failed load.
        PelvaraRestClient.post(App.application, MailNet.buildUrl("action/folder/getFolders.do"), MailNet.getAuthParams(), null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String tag, JSONObject jsonObject, JSONArray jsonArray, String errCode) {
                if (jsonObject != null) {
                    // The raw response is cached before parsing, so loadCachedFolders can rebuild
                    // the list later even if this parse fails.
                    SecurePref.getInstance().setCommonString("mail_folder_cache_key", jsonObject.toString());
                    try {
                        ArrayList<EmailFolder> list = EmailFolder.fromJsonArray(jsonObject.getJSONArray("results"));
                        if (list != null) {
                            // Refilled in place so that the adapter keeps reading the same list.
                            folders.clear();
                            folders.addAll(list);
                            refreshList();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The base version falls back to the cache, while FolderDialog shows a toast
                    // instead.
                    onLoadFailed();
                }
            }
        });
    }

    public void onLoadFailed() {
        loadCachedFolders();
    }

    public void loadCachedFolders() {
        // Parsing runs off the UI thread, and the continuation runs on Task.UI_THREAD_EXECUTOR so
        // that refreshList touches views only on the main thread.
        Task.callInBackground(new Callable() {

            @Override
            public Object call() throws Exception {

                return loadFromCache();
            }

            public Boolean loadFromCache() {
                String folderData = SecurePref.getInstance().getCommonString("mail_folder_cache_key");
                if (folderData != null && folderData.length() > 0) {
                    try {
                        JSONObject json = new JSONObject(folderData);
                        JSONArray folderArray = json.getJSONArray("results");
                        // Replaces the list object rather than refilling it; the adapter still
                        // sees it because it reads the field on each call.
                        folders = EmailFolder.fromJsonArray(folderArray);
                        return true;
                    } catch (JSONException e) {
                        return false;
                    }
                }
                return false;
            }
        }).continueWith(new Continuation() {

            @Override
            public Object then(Task task) throws Exception {

                return onTaskDone(task);
            }

            public Void onTaskDone(Task<Boolean> task) {
                // isCompleted is true once the task has finished, whatever loadFromCache returned,
                // so only the folders check decides whether to refresh.
                boolean result = task.isCompleted();
                if (result && folders != null && folders.size() > 0)
                    refreshList();

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


    /**
     * IDs 1 to 5, 9 and 10 each have their own icon; any other ID gets the default folder icon.
     */
    private int getFolderIcon(int folderType) {
        int resId;
        switch (folderType) {
            case 1:
                resId = R.drawable.mail_inbox_img;
                break;
            case 2:
                resId = R.drawable.mail_folder_send_img;
                break;
            case 3:
                resId = R.drawable.mail_folder_deleted_img;
                break;
            case 4:
                resId = R.drawable.mail_folder_cgx_img;
                break;
            case 5:
                resId = R.drawable.mail_folder_gbgmail_img;
                break;
            case 9:
                resId = R.drawable.mail_folder_star_img;
                break;
            case 10:
                resId = R.drawable.mail_folder_savemail_img;
                break;
            default:
                resId = R.drawable.mail_folder_def_img;
        }
        return resId;
    }

    public int getLayoutId() {
        return R.layout.mail_folder_layout;
    }


    /**
     * Holds the row's views so that a recycled row skips findViewById.
     */
    static class ViewHolder {
        ImageView icon;
        TextView nameView;
        TextView unreadView;
        TextView totalView;
    }

    class FolderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int position) {
            return folders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the ID, so IDs are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;

            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.mail_folder_item_layout, parent, false);
                holder.icon = (ImageView) view.findViewById(R.id.folder_item_img);
                holder.nameView = (TextView) view.findViewById(R.id.mManagerView);
                holder.unreadView = (TextView) view.findViewById(R.id.unReadEmail);
                holder.totalView = (TextView) view.findViewById(R.id.emailTotalCount);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            EmailFolder folder = folders.get(position);
            if (folder != null) {
                int folderType = folder.getFolderID();
                holder.icon.setImageResource(getFolderIcon(folder.getFolderID()));
                holder.nameView.setText(folder.getFolderName());
                holder.totalView.setVisibility(View.VISIBLE);
                // Folders 4, 9 and 10 show their total count in grey; all others show their unread
                // count in blue.
                if (4 == folderType || 9 == folderType || 10 == folderType) {
                    holder.totalView.setText(folder.getTotalNum() + "");
                    holder.totalView.setTextColor(0xff999999);
                } else {
                    holder.totalView.setText(folder.getUnreadNum() + "");
                    holder.totalView.setTextColor(0xff289bf0);
                }
            }
            return view;
        }
    }

    /**
     * Callback that FolderDialog uses to hand back the chosen folder's ID.
     */
    public interface OnPopItemClickListener {
        public void onFolderSelected(int folderId);
    }
}
