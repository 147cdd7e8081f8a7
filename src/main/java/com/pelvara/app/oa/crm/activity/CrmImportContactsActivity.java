/*
 * Reads the phone's contacts, lists them in alphabetical sections with an index bar, and uploads
 * the ones the user ticks. onCreate wires the list, index bar and adapter to the shared contacts
 * and selectedPositions lists, then either asks for READ_CONTACTS or starts loading.
 * loadPhoneContacts queries phone rows on a background task and merges them per contact.
 * buildSectionedList turns them into header strings mixed with PhoneContact rows and hands them to
 * ImportHandler on the main thread, which refills the shared lists and refreshes the view. The
 * menu's confirm item calls importSelectedContacts, whose result dialog can start another pass for
 * contacts still selected.
 */
package com.pelvara.app.oa.crm.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Task;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmImportContactsAdapter;
import com.pelvara.app.oa.crm.controller.ContactApiController;
import com.pelvara.app.oa.crm.event.OnContactListChangedEvent;
import com.pelvara.app.oa.crm.model.PhoneContact;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.listviewfilter.ui.IndexBarView;
import com.pelvara.design.widget.listviewfilter.ui.PinnedHeaderListView;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.PermissionHintDialog;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.PinyinUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 导入联系人入口
 */
public class CrmImportContactsActivity extends RootActivity {

    /**
     * Mixed list in which String entries are section headers and PhoneContact entries are rows.
     * The adapter and index bar hold this same instance, so it is only cleared and refilled, never
     * replaced.
     */
    private ArrayList<Object> contacts = new ArrayList<>();
    private CrmImportContactsAdapter adapter;
    private PinnedHeaderListView listView;
    /**
     * Despite the name, this holds the index of each section header in contacts, not the ticked
     * rows; it is shared with the adapter and index bar like contacts.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<>();
    private MenuItem confirmMenuItem;   //确认按钮
    /**
     * Created while the activity is constructed, so it is bound to the main thread's Looper and
     * handleMessage runs there.
     */
    private ImportHandler importHandler = new ImportHandler(CrmImportContactsActivity.this);

    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, CrmImportContactsActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_import_contacts);
        initToolbar();
        setTitle("选择人员");

        List<String> sectionArr = Arrays.asList(getResources().getStringArray(R.array.crm_contact_sections));

        listView = (PinnedHeaderListView) findViewById(R.id.list_view);
        IndexBarView indexBarView = (IndexBarView) getLayoutInflater().inflate(R.layout.index_bar_view, listView, false);
        indexBarView.setSectionArr(sectionArr);
        indexBarView.setData(listView, contacts, selectedPositions);
        listView.setIndexBarView(indexBarView);
        // The index bar stays hidden until contacts have loaded, since there are no sections to
        // jump to yet.
        listView.setIndexBarVisibility(false);

        View preView = getLayoutInflater().inflate(R.layout.preview_view, listView, false);
        listView.setPreviewView(preView);

        adapter = new CrmImportContactsAdapter(CrmImportContactsActivity.this, contacts, selectedPositions, sectionArr);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows of view type 0 are toggled; other view types are skipped, as are rows
                // whose crm_contact_import tag is true.
                if (adapter.getItemViewType(position) == 0 &&
                        !(boolean) view.getTag(R.id.crm_contact_import)) {
                    adapter.toggleSelected(position);
                }
            }
        });
        adapter.setOnItemSelectListener(new CrmImportContactsAdapter.OnItemSelectListener() {
            @Override
            public void onContactSelected(PhoneContact contact, int position, boolean selected) {
                updateConfirmMenuTitle();
            }
        });
        // Request code 1 must match the check in onRequestPermissionsResult, which starts the load
        // once the permission is granted.
        if (!Utils.checkPermission(this, Manifest.permission.READ_CONTACTS)) {
            PermissionHintDialog permissionHintDialog = PermissionHintDialog.getInstance();
            permissionHintDialog.requestPermissionWithHint(this, "此功能需要读取联系人权限", new String[]{Manifest.permission.READ_CONTACTS}, 1);
        } else {
            loadPhoneContacts();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadPhoneContacts();
            } else {
                Toast.makeText(CrmImportContactsActivity.this, "未授予读取手机通讯录的权限!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uploads whatever the adapter reports as selected. On success the returned list goes back to
     * the adapter before the count and the result dialog are refreshed; on failure only the
     * spinner is removed and the error shown.
     */
    private void importSelectedContacts() {
        int selectCount = adapter == null ? 0 : adapter.getSelectedCount();
        if (selectCount == 0) {
            Toast.makeText(CrmImportContactsActivity.this, "请选择联系人", Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading();
        ContactApiController.importContacts(this, adapter.getSelectedContacts(), new ContactApiController.OnContactApiCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResult(Object... objects) {
                // The first callback argument is taken as the list of contacts the server
                // accepted.
                List importedContacts = (List) objects[0];
                adapter.addImportedContacts(importedContacts);
                dismissLoading();
                updateConfirmMenuTitle();
                showImportResult();
            }

            @Override
            public void onError(String err) {
                dismissLoading();
                Toast.makeText(CrmImportContactsActivity.this, err, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Having no selection left after addImportedContacts counts as full success; otherwise the
     * retry button calls importSelectedContacts again with whatever is still selected.
     */
    private void showImportResult() {
        if (adapter.getSelectedContacts().isEmpty()) {
            TextView layout = new TextView(this);
            layout.setText("联系人导入成功");
            layout.setTextSize(16);
            layout.setTextColor(Color.parseColor("#4a4a4a"));
            layout.setGravity(Gravity.CENTER);
            Drawable drawable = getResources().getDrawable(R.drawable.popup_successed);
            drawable.setBounds(0, 0, Utils.dpToPx(37), Utils.dpToPx(37));
            layout.setCompoundDrawablePadding(Utils.dpToPx(12));
            layout.setCompoundDrawables(null, drawable, null, null);

            //返回时需要通知CRM列表数据需要刷新
            EventBus.getDefault().post(new OnContactListChangedEvent());
            showDialog("", true, layout, "我知道了", new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    dismissDialog();
                }
            });

        } else {
            showDialog("导入过程中出现问题", true,
                    "是否继续导入剩余人员？", "继续", new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            dismissDialog();
                            importSelectedContacts();
                        }
                    }, "取消", new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            dismissDialog();
                        }
                    });
        }
    }

    private void updateConfirmMenuTitle() {
        int selectedCount = 0;
        if (adapter != null) {
            selectedCount = adapter.getSelectedCount();
        }
        // The menu item exists only after onCreateOptionsMenu, so selection changes before that
        // skip the label, and onCreateOptionsMenu sets the plain label itself.
        if (confirmMenuItem == null) {
            return;
        }
        if (selectedCount == 0) {
            confirmMenuItem.setTitle("确定");
        } else {
            confirmMenuItem.setTitle("确定(" + selectedCount + ")");
        }
    }

    private void loadPhoneContacts() {
        showLoading();
        // showLoading is paired with dismissLoading in ImportHandler, which a finished load
        // reaches through buildSectionedList even when no contacts were read.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ContentResolver resolver = getContentResolver();
                final String[] PHONES_PROJECTION = new String[]{
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, //联系人姓名
                        ContactsContract.CommonDataKinds.Phone.NUMBER,    //手机号码
                        ContactsContract.CommonDataKinds.Phone.PHOTO_URI, // 头像
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                };
                Cursor cursor = null;
                PelvaraLog.startTiming("import_contacts_info");
                try {
                    // Queries phone-number rows, one per number, so a contact with two numbers
                    // comes back twice. If permission is missing, the SecurityException leaves
                    // cursor null and the load ends with an empty list.
                    cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            PHONES_PROJECTION, null, null, null);
                } catch (SecurityException e) {
                    // This runs on a background thread; App.showToast shows it on the main thread.
                    App.showToast("未授予读取手机通讯录的权限!");
                }

                List<PhoneContact> contacts = new ArrayList<>();
                Map<String, PhoneContact> map = new HashMap<>();
                if (cursor != null) {
                    try {
                        // Column indexes are looked up once, before the loop, and reused for every
                        // row.
                        if (cursor.moveToFirst()) {
                            int contactIdIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                            int avatarIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);
                            int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            do {
                                String phoneNumber = cursor.getString(numberIndex);
                                if (TextUtils.isEmpty(phoneNumber)) {
                                    continue;
                                }
                                // Keeps only ASCII digits, so "+1 (555) 010-9999" becomes
                                // "15550109999"; a number with no digit at all is dropped.
                                phoneNumber = phoneNumber.trim();
                                int length = phoneNumber.length();
                                String realPhoneNumber = "";
                                for (int i = 0; i < length; i++) {
                                    char c = phoneNumber.charAt(i);
                                    if (c <= '9' && c >= '0') {
                                        realPhoneNumber += c;
                                    }
                                }
                                if (TextUtils.isEmpty(realPhoneNumber)) {
                                    continue;
                                }

                                PhoneContact phoneContact;
                                String id = cursor.getString(contactIdIndex);
                                // Rows sharing a CONTACT_ID are merged, each adding its number to
                                // the same PhoneContact; the name and avatar come from the row
                                // that created the object.
                                if (map.containsKey(id)) {
                                    phoneContact = map.get(id);
                                } else {
                                    phoneContact = new PhoneContact();
                                    phoneContact.mContactId = cursor.getString(contactIdIndex);
                                    phoneContact.mDisplayName = cursor.getString(nameIndex);
                                    phoneContact.mAvatarUri = cursor.getString(avatarIndex);
                                }
                                phoneContact.mPhoneNumber.add(realPhoneNumber);
                                // Only contacts passing isValid are stored, so one that fails is
                                // built again from scratch on its next row.
                                if (phoneContact.isValid()) {
                                    map.put(id, phoneContact);
                                }
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                PelvaraLog.stopTiming("import_contacts_info");
                // HashMap order is arbitrary; buildSectionedList sorts the contacts afterwards.
                for (Map.Entry<String, PhoneContact> entry : map.entrySet()) {
                    contacts.add(entry.getValue());
                }

                buildSectionedList(contacts);
                return null;
            }
        });
    }

    /**
     * Runs on the background thread. Pinyin names are assigned, the contacts are sorted by
     * PhoneContact's own ordering, and a header string is inserted whenever a row's initial
     * differs from the previous row's. Initials A, A, B give ["A", c1, c2, "B", c3] and header
     * positions [0, 3].
     */
    private void buildSectionedList(List<PhoneContact> phoneContacts) {
        List<Object> contacts = new ArrayList<>();
        List<Integer> selectedPositions = new ArrayList<>();
        if (!phoneContacts.isEmpty()) {
            PelvaraLog.startTiming("time-pinyin-contacts");
            assignPinyinNames(phoneContacts);
            PelvaraLog.stopTiming("time-pinyin-contacts");

            PelvaraLog.startTiming("time-sort-contacts");
            Collections.sort(phoneContacts);
            PelvaraLog.stopTiming("time-sort-contacts");

            String tempSection = "";
            for (int i = 0; i < phoneContacts.size(); i++) {
                String sectionName = phoneContacts.get(i).mPinyinName.substring(0, 1).toUpperCase();
                // Uppercase letters and digits keep their own headers; any other first character
                // falls under #.
                if (!sectionName.matches("[A-Z]") && !TextUtils.isDigitsOnly(sectionName)) {
                    sectionName = "#";
                }
                if (tempSection.equals(sectionName)) {
                    contacts.add(phoneContacts.get(i));
                } else {
                    contacts.add(sectionName);
                    contacts.add(phoneContacts.get(i));
                    // Records the header's index in contacts, which is 0 and then 3 in the example
                    // above.
                    selectedPositions.add(contacts.indexOf(sectionName));
                    tempSection = sectionName;
                }
            }
        }

        // Results travel as message what 1 with an array of [rows, header positions, null];
        // handleMessage reads only the first two slots.
        Message msg = importHandler.obtainMessage(1);
        msg.obj = new Object[]{contacts, selectedPositions, null};
        importHandler.sendMessage(msg);
    }

    private void assignPinyinNames(List<PhoneContact> phoneContacts) {
        for (PhoneContact phoneContact : phoneContacts) {
            phoneContact.mPinyinName = PinyinUtils.toPinyin(phoneContact.mDisplayName);
        }
    }

    /**
     * Static and holds the activity weakly, so a load that finishes after the activity is gone is
     * dropped instead of touching it.
     */
    private static class ImportHandler extends Handler {

        private WeakReference<CrmImportContactsActivity> activityRef;

        public ImportHandler(CrmImportContactsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final CrmImportContactsActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (msg.what == 1) {
                activity.dismissLoading();
                ArrayList<Object> contacts;
                ArrayList<Integer> selectedPositions;
                Object[] arr = (Object[]) msg.obj;
                contacts = (ArrayList<Object>) arr[0];
                // Both lists are refilled in place because the adapter and index bar hold these
                // instances.
                activity.contacts.clear();
                activity.contacts.addAll(contacts);
                selectedPositions = (ArrayList<Integer>) arr[1];
                activity.selectedPositions.clear();
                activity.selectedPositions.addAll(selectedPositions);
                // An empty result, whether from no contacts, no usable numbers or a denied
                // permission, shows a dialog that closes the screen.
                if (activity.contacts.isEmpty()) {
                    activity.showDialog("", true, "没有读取到手机通讯录，请确保工程通拥有访问通讯录的权限。", "确定", new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            activity.dismissDialog();
                            activity.finish();
                        }
                    });
                } else {
                    // The pinned header and index bar are enabled only once there are sections to
                    // show.
                    View sectionView = activity.getLayoutInflater().inflate(R.layout.section_row_view, activity.listView, false);
                    activity.listView.setPinnedHeaderView(sectionView);
                    activity.listView.setIndexBarVisibility(true);
                    activity.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Time of the last accepted confirm tap, used to drop repeat taps within 600 ms.
     */
    private long lastClickTime;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        confirmMenuItem = menu.findItem(R.id.tv_right);
        confirmMenuItem.setTitle("确定");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tv_right) {
            long time = System.currentTimeMillis();
            // With taps at 1000 and 1400 ms, the second is dropped and lastClickTime stays 1000,
            // so a tap at 1700 goes through. Math.abs keeps a backward clock jump of more than 600
            // ms from blocking taps.
            if (Math.abs(time - lastClickTime) > 600) {
                lastClickTime = time;
                importSelectedContacts();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
