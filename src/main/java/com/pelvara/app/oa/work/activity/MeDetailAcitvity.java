/*
 * Shows the signed-in user's profile as a list of rows and lets the user edit some of them. On
 * create it fetches "auth/profile", merges the result into the shared Account, and fillViews
 * copies the account into the rows. Single-field edits from dialogs or child activities go through
 * updateProfileField, whose per-field callback updates the row and usually calls syncContactDoc to
 * copy the account into the local contact cache. Avatar changes go from a camera or gallery
 * chooser, through permission checks, cropping in onActivityResult and a file upload, to
 * uploadProfile with the new URL. Birthday edits share the selectedYear, selectedMonth and
 * selectedDay fields with a picker dialog, and saveBirthday sends the full profile through
 * uploadProfile.
 */
package com.pelvara.app.oa.work.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.PhotoEditorView;
import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.app.oa.work.view.MeInfoItemView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.PermissionHintDialog;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserObj;
import com.lanritor.file.utils.PhotoUtils;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MeDetailAcitvity extends BaseActivity implements View.OnClickListener {
    /**
     * Edit types passed to showEditDialog, where each one picks the profile key and the row to
     * refresh; any other value leaves the key null, so no request is sent.
     */
    public static final int EDIT_TYPE_MOBILE = 3;
    public static final int EDIT_TYPE_EMAIL = 5;
    public static final int EDIT_TYPE_QQ = 6;
    public static final int EDIT_TYPE_ADDRESS = 7;
    /**
     * Permission request codes passed to PermissionHintDialog by showPhotoChooser and matched
     * again in onRequestPermissionsResult.
     */
    public static final int PERMISSION_CAMERA = 17;
    public static final int PERMISSION_STORGE = 18;

    private View redTipView;
    /**
     * Path returned by PhotoUtils.takePhoto in openCamera; onActivityResult reads it under request
     * code 1 and then sets it back to null.
     */
    private String photoPath;
    private PhotoEditorView avatarView;
    private MeInfoItemView nameItem, sexItem, accountItem, mobileItem, phoneItem, emailItem, idTypeItem,
            idNumItem, qqItem, birthdayItem, marriageItem, addressItem,
            companyItem, snItem, jobTitleItem, departmentItem, joinAtItem,
            positiveAtItem, jobTimeItem, personalNoteItem;

    /**
     * The Account singleton, taken once in onCreate; profileExec and the save callbacks update
     * this same instance, so fillViews and later saves read current values.
     */
    private Account currentAccount;


    // 生日 （年月日）
    private Dialog birthdayDialog;
    /**
     * The birthday the picker works on, with a 1-based month because every writer adds 1 to
     * Calendar.MONTH. onResume, parseBirthday and dateChangedCallback write these fields;
     * createBirthdayDialog and saveBirthday read them.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    /**
     * Set by the dialog's clear and positive buttons just before saveBirthday, which then writes
     * an empty row instead of the date.
     */
    private boolean birthdayCleared = false;
    /**
     * Set to true each time the birthday row is tapped; saveBirthday only writes the contact's
     * joinAt while this is still false.
     */
    private boolean birthdayEdited = false;

    /**
     * Keeps the selected fields in step with the picker; the negative button also calls it with
     * the picker's current values, so those values survive into the next open without being saved.
     */
    private TimePickerDialog.DateChangedCallback dateChangedCallback = new TimePickerDialog.DateChangedCallback() {
        @Override
        public void onDateSet(int year, int month, int day, int hour, int minute, int second, int duration) {
            selectedYear = year;
            selectedMonth = month;
            selectedDay = day;
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the picker starts at today whenever the birthday row is empty.
        // A non-empty row overrides this through parseBirthday when tapped.
        resetDateToToday();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contact_poserdetails_layout);

        // The account must be set and initViews must run before profileExec, because both of its
        // callbacks call fillViews, which writes into the views and reads the account.
        currentAccount = Account.getInstance();
        initToolbar();
        initViews();
        profileExec();
    }

    /**
     * Binds the row views and attaches click handling. Rows without a listener are display only.
     * The email row gets its listener later in fillViews, and only when isOpenMail is false.
     */
    protected void initViews() {
        nameItem = (MeInfoItemView) findViewById(R.id.fullname);
        sexItem = (MeInfoItemView) findViewById(R.id.sex);
        accountItem = (MeInfoItemView) findViewById(R.id.account);
        mobileItem = (MeInfoItemView) findViewById(R.id.mobile);
        phoneItem = (MeInfoItemView) findViewById(R.id.phone);
        emailItem = (MeInfoItemView) findViewById(R.id.email);
        idTypeItem = (MeInfoItemView) findViewById(R.id.idType);
        idNumItem = (MeInfoItemView) findViewById(R.id.idNum);
        qqItem = (MeInfoItemView) findViewById(R.id.qq);
        birthdayItem = (MeInfoItemView) findViewById(R.id.birthday);
        marriageItem = (MeInfoItemView) findViewById(R.id.marriage);
        addressItem = (MeInfoItemView) findViewById(R.id.address);
        companyItem = (MeInfoItemView) findViewById(R.id.company);
        snItem = (MeInfoItemView) findViewById(R.id.sn);
        jobTitleItem = (MeInfoItemView) findViewById(R.id.jobTitle);
        departmentItem = (MeInfoItemView) findViewById(R.id.department);
        joinAtItem = (MeInfoItemView) findViewById(R.id.joinAt);
        positiveAtItem = (MeInfoItemView) findViewById(R.id.positiveAt);
        jobTimeItem = (MeInfoItemView) findViewById(R.id.jobTime);
        personalNoteItem = (MeInfoItemView) findViewById(R.id.personal_note);
        avatarView = (PhotoEditorView) findViewById(R.id.avatar);
        // PhotoListener.onRequest opens the photo chooser when the editor reports code 1.
        avatarView.setEditorListener(new PhotoListener());

        redTipView = findViewById(R.id.red_tip);

        findViewById(R.id.avatar_layout).setOnClickListener(this);
        birthdayItem.setOnClickListener(this);
        mobileItem.setOnClickListener(this);
        phoneItem.setOnClickListener(this);
        marriageItem.setOnClickListener(this);
        addressItem.setOnClickListener(this);
        qqItem.setOnClickListener(this);

        // With mail disabled the email row is hidden entirely, whatever fillViews later sets on
        // it.
        if (!Account.getInstance().mailEnabled())
            emailItem.setVisibility(View.GONE);
        personalNoteItem.setOnClickListener(this);
        departmentItem.setOnClickListener(this);

        setTitle(R.string.meinfo);
    }


    /**
     * Runs once per profileExec, after either success or error, so on error the rows show whatever
     * the account already held.
     */
    private void fillViews() {
        // Callers can pass the "setAvatar" extra as true to open the photo chooser as soon as the
        // data arrives.
        boolean wantPhoto = getIntent().getBooleanExtra("setAvatar", false);
        if (wantPhoto) {
            PhotoListener l = new PhotoListener();
            l.showPhotoChooser();
            avatarView.setEditorListener(l);
        }

        nameItem.setDetail(currentAccount.getUserName());
        // When SecurePref hides the mobile, the row shows a fixed string instead of the account's
        // number.
        if (SecurePref.getInstance().isMobileVisible()) {
            mobileItem.setDetail(currentAccount.getMobile());
        } else {
            mobileItem.setDetail("10000000000");
        }
        // The phone field holds comma-separated numbers, which are shown with "、" between them;
        // for example "123,456" becomes "123、456". The phone save callback in onActivityResult
        // does the same.
        phoneItem.setDetail(currentAccount.getPhone().replaceAll(",","、"));
        personalNoteItem.setDetail(currentAccount.getIntroduction());
        if (TextUtils.isEmpty(currentAccount.getEmail())) {
            emailItem.setDetail(R.string.unbinded);
        } else {
            emailItem.setDetail(currentAccount.getEmail());
        }
        if (!Account.getInstance().isOpenMail()) {
            emailItem.setEditable(true);
            emailItem.setOnClickListener(this);
        }
        companyItem.setDetail(currentAccount.getOrganizationName());
        snItem.setDetail(currentAccount.getSn());
        jobTitleItem.setDetail(currentAccount.getJobTitle());
        joinAtItem.setDetail(DateUtils.formatDate(currentAccount.getJoinAt()));
        // A birthday of 0 means unset and shows an empty row, which makes parseBirthday skip and
        // leaves the picker on today. Any other value is passed to DateUtils.formatDate as a
        // string.
        String birthday = currentAccount.getBirthday() == 0 ? "" : DateUtils.formatDate(String.valueOf(currentAccount.getBirthday()));
        birthdayItem.setDetail(birthday);
        departmentItem.setDetail(currentAccount.getDepartmentStr());
        qqItem.setDetail(currentAccount.getQQ());

        if (!TextUtils.isEmpty(currentAccount.getAvatar())) {
            // A stored avatar is loaded as a small image through ImageUtil.buildUrl; otherwise a
            // resource URI is shown.
            avatarView.setImageURI(Uri.parse(ImageUtil.buildUrl(currentAccount.getAvatar(),
                    ImageUtil.ImageType.IAMGAE_SMALL)));
        } else {
            avatarView.setImageURI(Uri.parse("res:///2130839336"));
        }
        // The red tip marks a default avatar. uploadProfile hides it once a new avatar is saved.
        if (currentAccount.isDefaultAvatar()) {
            redTipView.setVisibility(View.VISIBLE);
        } else {
            redTipView.setVisibility(View.GONE);
        }

        sexItem.setDetail(currentAccount.getSexDesc());
        accountItem.setDetail(currentAccount.getLoginAccount());
        idTypeItem.setDetail(currentAccount.getIdTypeDesc());
        idNumItem.setDetail(currentAccount.getIdNum());
        marriageItem.setDetail(currentAccount.getMarriageDesc());
        addressItem.setDetail(currentAccount.getAddress());
        positiveAtItem.setDetail(DateUtils.formatDate(currentAccount.getPostiveAt()));
        jobTimeItem.setDetail(DateUtils.formatDate(currentAccount.getJobTime()));
    }

    /**
     * Routes taps on the rows that got this listener in initViews or fillViews; any other id falls
     * through and does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.avatar_layout:
                PhotoListener photoListener = new PhotoListener();
                photoListener.showPhotoChooser();
                PelvaraAgent.trackTimedEvent("M10514");
                break;
            case R.id.mobile:
                showEditDialog(InputType.TYPE_CLASS_PHONE, mobileItem.getDetail(), EDIT_TYPE_MOBILE);
                PelvaraAgent.trackTimedEvent("");
                break;
            // The phone numbers are edited in a separate activity; its result comes back in
            // onActivityResult under request code 1000.
            case R.id.phone: {
                Intent intent = new Intent(this, EditProfilePhoneActivity.class);
                startActivityForResult(intent, 1000);
                PelvaraAgent.trackTimedEvent("");
                break;
            }
            case R.id.email:
                showEditDialog(InputType.TYPE_CLASS_TEXT, emailItem.getDetail(), EDIT_TYPE_EMAIL);
                break;
            case R.id.qq:
                showEditDialog(InputType.TYPE_CLASS_PHONE, qqItem.getDetail(), EDIT_TYPE_QQ);
                PelvaraAgent.trackTimedEvent("");
                break;
            case R.id.birthday: {
                // Loads the row's current date into the selected fields before the dialog is used.
                // The dialog is reused while it exists; saveBirthday nulls it, so the next tap
                // builds a new one from the then-current fields.
                parseBirthday(birthdayItem.getDetail());
                birthdayEdited = true;
                if (birthdayDialog == null) {
                    birthdayDialog = createBirthdayDialog();
                }
                birthdayDialog.setCanceledOnTouchOutside(true);
                if (!birthdayDialog.isShowing())
                    birthdayDialog.show();
                PelvaraAgent.trackTimedEvent("");
                break;
            }
            case R.id.marriage: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The server takes the chosen position plus one, so "已婚" at index 1 is sent as
                // "2". The row text changes only after the save succeeds.
                final String[] items = new String[]{"未婚", "已婚", "离婚", "丧偶"};
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        updateProfileField("marriage", String.valueOf(which + 1), new IProfileSuccess() {
                            @Override
                            public void onProfileSaved(String key, String value) {
                                marriageItem.setDetail(items[which]);
                            }
                        });
                    }
                });
                builder.setTitle("婚姻状况");
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            }
            case R.id.address: {
                showEditDialog(InputType.TYPE_CLASS_TEXT, addressItem.getDetail(), EDIT_TYPE_ADDRESS);
                break;
            }

            case R.id.personal_note: {
                // The note is edited in EditPersonalNoteActivity. Its done callback saves through
                // updateProfileField, and the editor is closed only inside the success callback,
                // so a failed save leaves it open.
                EditPersonalNoteActivity.Param param = new EditPersonalNoteActivity.Param();
                param.text = currentAccount.getIntroduction();
                param.callback = new EditPersonalNoteActivity.ITextDone() {
                    @Override
                    public boolean onTextDone(final String s) {
                        updateProfileField("introduction", s, new MeDetailAcitvity.IProfileSuccess() {
                            @Override
                            public void onProfileSaved(String key, String value) {
                                personalNoteItem.setDetail(value);
                                syncContactDoc();
                                EditPersonalNoteActivity.closeActivity();
                            }
                        });
                        return true;
                    }
                };
                EditPersonalNoteActivity.runActivity(this, param);
                break;
            }
            case R.id.department:
                // Lets a long department path switch between one line and full text.
                departmentItem.toggleSingleLine();
                break;
        }
    }

    /**
     * Sends a whole profile built from the account rather than a single field. Birthday is taken
     * from the row text, so saveBirthday must set the row before calling this. Avatar is included
     * only when non-empty: saveBirthday passes null, and uploadAvatar passes the uploaded URL.
     */
    private void uploadProfile(final String avatar) {
        JSONObject json = new JSONObject();
        try {
            json.put("fullname", currentAccount.getUserName());
            if (!TextUtils.isEmpty(avatar)) {
                json.put("avatar", avatar);
            }
            json.put("birthday", DateUtils.parseDateToMillis(birthdayItem.getDetail()));
            json.put("joinedAt", currentAccount.getJoinAt());
            json.put("phone", currentAccount.getPhone());
            json.put("jobTitle", currentAccount.getJobTitle());
            json.put("qq", currentAccount.getQQ());
            json.put("email", currentAccount.getEmail());
            json.put("mobile", currentAccount.getMobile());
            json.put("introduction", currentAccount.getIntroduction());
        } catch (JSONException e) {
            // A JSON error is only logged; the request still goes out with the fields put before
            // the failure.
            PelvaraLog.logException(e);
        }
        PelvaraRestClient.putRequest("profile").setTag(this).setJsonBody(json.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<Profile.ProfileBean>>() {
                    @Override
                    public void onSuccess(WbgResponse<Profile.ProfileBean> response) {
                        showToast("修改成功");
                        // The server's profile replaces the account first, then the contact cache
                        // entry for this user is updated and re-added. The user id must parse as a
                        // long, or Long.parseLong throws here.
                        currentAccount.update(response.data);
                        long uid = Long.parseLong(currentAccount.getUserId());
                        final UserObj user = ContactDoc.getInstance().getUser(uid);
                        if (!TextUtils.isEmpty(avatar)) {
                            user.setAvatar(avatar);
                            redTipView.setVisibility(View.GONE);
                        }
                        ContactDoc.getInstance().addContact(user);
                        // Screens listening on EventBus receive the user id to reload;
                        // onBackPressed posts the same event.
                        EventBus.getDefault().post(new RefreshUserEvent(currentAccount.getUserId()));
                    }
                });
    }

    /**
     * Opens a one-line input dialog prefilled with the row's text. The trimmed input is matched by
     * editType to a profile key and a row update, then saved through updateProfileField.
     */
    private void showEditDialog(int inputType, String defaultValue, final int editType) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("请输入");
        // Email keeps the text class and adds the email-address variation; mobile and QQ are
        // opened with the phone class by their callers.
        if (editType == EDIT_TYPE_EMAIL)
            inputType |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        builder.inputType(inputType).positiveText(R.string.okay_action);
        builder.input("", defaultValue, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                String value = input.toString().trim();
                IProfileSuccess callback = null;
                String key = null;
                switch (editType) {
                    case EDIT_TYPE_MOBILE: {
                        key = "mobile";
                        callback = new IProfileSuccess() {
                            @Override
                            public void onProfileSaved(String key, String value) {
                                mobileItem.setDetail(value);
                                syncContactDoc();
                            }
                        };
                        break;
                    }
                    case EDIT_TYPE_EMAIL: {
                        // Input that fails StringUtils.isEmail shows an alert and returns before
                        // any request, leaving the row unchanged.
                        if (!StringUtils.isEmail(value)) {
                            new AlertDialog.Builder(MeDetailAcitvity.this, R.style.AppTheme_Dialog)
                                    .setTitle("请输入有效的邮箱地址").setNegativeButton("我知道了", null).show();
                            return;
                        }
                        key = "email";
                        callback = new IProfileSuccess() {
                            @Override
                            public void onProfileSaved(String key, String value) {
                                // An empty saved email shows the unbound text instead of a blank
                                // row, as fillViews does.
                                if (TextUtils.isEmpty(value)) {
                                    emailItem.setDetail(R.string.unbinded);
                                } else {
                                    emailItem.setDetail(value);
                                }
                                syncContactDoc();
                            }
                        };
                        break;
                    }
                    case EDIT_TYPE_QQ: {
                        key = "qq";
                        callback = new IProfileSuccess() {
                            @Override
                            public void onProfileSaved(String key, String value) {
                                qqItem.setDetail(value);
                                syncContactDoc();
                            }
                        };
                        break;
                    }
                    case EDIT_TYPE_ADDRESS: {
                        key = "address";
                        callback = new IProfileSuccess() {
                            @Override
                            public void onProfileSaved(String key, String value) {
                                addressItem.setDetail(value);
                            }
                        };
                        break;
                    }
                }
                // Only the four known edit types set a key; any other editType ends here without a
                // request.
                if (key != null) {
                    updateProfileField(key, value, callback);
                }
            }
        });
        builder.build().show();
    }

    /**
     * Builds the picker from the selected fields as they are at build time; later changes to those
     * fields reach a new dialog only. Positive saves the picked date, clear saves an empty
     * birthday, and negative keeps the picker's values without saving.
     */
    protected Dialog createBirthdayDialog() {

        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this);

        Dialog dialog = builder.addFlags(7).setDate(selectedYear, 100, 100).setMonth(selectedMonth).setDay(selectedDay).setDateChangedCallback(dateChangedCallback).setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int duration) {
                birthdayCleared = false;
                saveBirthday();
            }
        }).setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int duration) {
                dateChangedCallback.onDateSet(year, month, day, hour, minute, second, duration);
            }
        }).setClearCallback(new TimePickerDialog.ClearCallback() {
            @Override
            public void clear() {
                birthdayCleared = true;
                saveBirthday();
            }
        }).build();
        return dialog;
    }

    private void saveBirthday() {
        // The date is built without zero padding; for example 1990, 3 and 7 give "1990-3-7". The
        // row shows this text and uploadProfile parses it back into milliseconds.
        String date = String.valueOf(selectedYear) + "-" + selectedMonth + "-" + selectedDay;
        if (!birthdayEdited) {
            long timeMillis = 0;
            try {
                // If parsing fails, the value stays 0 and that is what is written.
                timeMillis = StringUtils.parseDateDash(date);
            } catch (ParseException e) {
                PelvaraLog.logException(e);
            }
            ContactDoc.getUserOf(currentAccount).setJoinAt(String.valueOf(timeMillis));
        }
        if (birthdayCleared) {
            // A cleared birthday leaves the row empty, and that empty text is what uploadProfile
            // reads for the birthday field.
            birthdayItem.setDetail("");
        } else {
            birthdayItem.setDetail(date);
        }
        // Dropping the dialog makes the next birthday tap rebuild it from the current selected
        // fields.
        birthdayDialog = null;
        uploadProfile(null);
    }

    /**
     * Reads a "yyyy-MM-dd" row into the selected fields with a 1-based month; for example
     * "1990-03-07" gives 1990, 3 and 7. An empty row, or one that fails to parse, leaves the
     * fields as they were.
     */
    private void parseBirthday(String orgDate) {
        try {
            if (!TextUtils.isEmpty(orgDate)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy'-'MM'-'dd");
                Date date = sdf.parse(orgDate);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                selectedYear = calendar.get(Calendar.YEAR);
                selectedMonth = calendar.get(Calendar.MONTH) + 1;
                selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

            }
        } catch (ParseException e) {
            PelvaraLog.logException(e);
        }
    }

    /**
     * Sets the selected fields to the current date, with Calendar's 0-based month shifted to
     * 1-based so it matches parseBirthday.
     */
    private void resetDateToToday() {
        Calendar calendar = Calendar.getInstance();
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
    }


    @Override
    public void showToast(String toast) {
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }

    private void openCamera() {
        // The permission is checked again here because onRequestPermissionsResult calls this
        // method directly.
        if (Utils.checkPermission(this, Manifest.permission.CAMERA)) {
            photoPath = PhotoUtils.takePhoto(this);
        } else {
            showToast("权限被禁止，无法拍照");
        }
    }

    private void openGallery() {
        if (Utils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // onActivityResult handles a result under request code 3 that carries a "pathList"
            // list, and crops only its first path.
            PhotoUtils.openAlbumWithSelectNum(this, 7);
        } else {
            showToast("权限被禁止，无法选择本地图片");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The storage request needs only its first result granted. The camera request asks for
        // camera and then write storage, in that order, and needs both granted.
        if (requestCode == PERMISSION_STORGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                showToast("权限被禁止，无法选择本地图片");
            }
        } else if (requestCode == PERMISSION_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                openCamera();

            } else {
                showToast("权限被禁止，无法拍照");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK are dropped for every request, so a cancelled phone edit saves
        // nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                // Camera result: the saved path is compressed and sent to crop. It is then
                // cleared, so a later result cannot reuse an old path.
                if (photoPath != null) {
                    photoPath = PhotoUtils.compressImagePath(photoPath);
                    PhotoUtils.cropImage(this, this, photoPath);
                }
                photoPath = null;
                break;
            case 2: {
                // Crop result: the cropped file is previewed right away, before the upload
                // finishes, and uploadAvatar then saves it.
                String path = data.getStringExtra("path");
                if (path != null) {
                    avatarView.setImageURI(Uri.parse("file://" + path));
                    uploadAvatar(path);
                }
                break;
            }
            case 1000: {
                // A phone result without the "phone" extra sends an empty string, which clears the
                // phone numbers.
                updateProfileField("phone", data.hasExtra("phone") ? data.getStringExtra("phone") : "", new IProfileSuccess() {
                    @Override
                    public void onProfileSaved(String key, String value) {
                        phoneItem.setDetail(value.replaceAll(",", "、"));
                        syncContactDoc();

                    }
                });
                break;
            }
            case 3:
                if (data != null) {
                    if (data.getStringArrayListExtra("pathList").size() > 0) {
                        String path = data.getStringArrayListExtra("pathList").get(0);
                        PelvaraLog.info("select pic", "path " + path);
                        PhotoUtils.cropImage(this, this, path);
                    }
                }
                break;
        }
    }

    /**
     * Uploads the cropped file and, on success, saves its URL through uploadProfile. Success needs
     * a non-null file with a non-empty id. On any failure the error is toasted and the preview
     * already shown stays in place.
     */
    private void uploadAvatar(String path) {
        UploadMangerUtils.uploadFile(path, new UploadMangerUtils.CompleteCallback() {
            @Override
            public void onComplete(@Nullable QiniuFile file) {
                dismissDialog();
                if (file != null && !TextUtils.isEmpty(file.id)) {
                    uploadProfile(file.url);
                } else {
                    App.showToast("上传失败");
                }
            }

            @Override
            public void onError() {
                dismissDialog();
                Toast.makeText(getBaseContext(), getString(R.string.text_upload_pic_fail),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows a loading dialog, which onFinish dismisses. Account data is replaced only when the
     * response carries data, and both success and error end in fillViews.
     */
    public void profileExec() {
        showDialog(getResources().getString(R.string.login_dialog));
        PelvaraRestClient.get(this, "auth/profile", null, new WbgResponseCallback<WbgResponse<Profile>>() {
            @Override
            public void onError(String errorCode, String errorMessge) {
                fillViews();
                Toast.makeText(MeDetailAcitvity.this, errorMessge, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<Profile> response) {
                if (response.data != null) {
                    Account.getInstance().update(response.data);
                }
                fillViews();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * Serves both as the avatar editor's listener and as a plain dialog click listener; only the
     * editor path and showPhotoChooser lead to a new avatar.
     */
    public class PhotoListener implements DialogInterface.OnClickListener,
            com.pelvara.app.oa.core.views.PhotoEditorView.EditorListener {

        @Override
        public void onRequest(int resultCode) {
            if (resultCode == 1) {
                showPhotoChooser();
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            showToast("photo click");
            dialog.dismiss();
        }

        public void showPhotoChooser() {
            // Avoids showing a dialog over an activity that is already finishing.
            if (isFinishing()) {
                return;
            }

            Context context = new ContextThemeWrapper(MeDetailAcitvity.this, android.R.style.Theme_Light);

            final String[] choices = new String[2];
            choices[0] = getString(R.string.take_photo);
            choices[1] = getString(R.string.pick_photo);

            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppTheme_Dialog);
            builder.setTitle(R.string.attachToContact);
            builder.setItems(choices, new DialogInterface.OnClickListener() {
                @TargetApi(16)
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    switch (which) {
                        case 0:
                            //拍照
                            PelvaraAgent.trackTimedEvent("");
                            // Taking a photo needs both camera and write-storage permission. If
                            // either is missing, both are requested together under
                            // PERMISSION_CAMERA and the answer arrives in
                            // onRequestPermissionsResult.
                            if (!checkPermission(Manifest.permission.CAMERA) || !checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                PermissionHintDialog.getInstance()
                                        .requestPermissionWithHint(MeDetailAcitvity.this, "此功能需要相机和读写文件的权限",
                                                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CAMERA);
                            } else {
                                openCamera();
                            }
                            break;
                        case 1:
                            PelvaraAgent.trackTimedEvent("");
                            // Picking a photo needs read-storage permission, requested under
                            // PERMISSION_STORGE when missing.
                            if (!checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                PermissionHintDialog.getInstance()
                                        .requestPermissionWithHint(MeDetailAcitvity.this, "此功能需要读写的权限",
                                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_STORGE);
                            } else {
                                openGallery();
                            }
                            break;
                    }
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Called only after the server accepts a single-field save, with the same key and value that
     * were sent, after the account has already been updated.
     */
    public interface IProfileSuccess {
        void onProfileSaved(String key, String value);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Posted after super.onBackPressed so listeners reload this user after any edits made on
        // this screen.
        EventBus.getDefault().post(new RefreshUserEvent(currentAccount.getUserId()));
        finish();
    }

    /**
     * EventBus event carrying the id of the user whose data changed. It is an inner class, so each
     * instance holds a reference to this activity.
     */
    public class RefreshUserEvent {
        public String userId;

        public RefreshUserEvent(String id) {
            userId = id;
        }
    }

    /**
     * Sends one profile field. On success, the account and the callback get the value that was
     * sent, not one read back from the server. On failure, only the error message is toasted and
     * the callback is skipped, so the row keeps its old text. The callback may be null.
     */
    void updateProfileField(final String key, final String value, final IProfileSuccess callback) {
        App.showProgress("请稍候...");
        PelvaraRestClient.SuccessCallBack successCallBack = new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onObject(String tag, JSONObject json) {
                App.hideProgress();
                // The account takes the saved value, so the contact cache and later profile saves
                // read it and not the old one.
                try {
                    // Round-trips the account's profile through JSON so that only this key changes
                    // and every other field keeps its current value.
                    JSONObject saved = new JSONObject(Convert.toJson(currentAccount.getProfile())).put(key, value);
                    currentAccount.update(Convert.fromJson(saved.toString(), Profile.ProfileBean.class));
                } catch (JSONException e) {
                    PelvaraLog.logException(e);
                }
                if (callback != null) {
                    callback.onProfileSaved(key, value);
                }
                showToast("修改成功");
            }
        };
        PelvaraRestClient.FailCallBack failCallBack = new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context context, int errorCode, String errorBody, String errorMsg) {
                App.hideProgress();
                showToast(errorMsg);
            }
        };
        JSONObject json = new JSONObject();
        // The body holds the edited key and, unless birthday is the key, the account's current
        // birthday as well. For example, key "qq" with value "12345" sends
        // {"qq":"12345","birthday":<account birthday>}.
        JsonHelp.putObject(json, key, value);
        if (!TextUtils.equals(key, "birthday")) {
            JsonHelp.putLong(json, "birthday", currentAccount.getBirthday());
        }
        PelvaraRestClient.put(MeDetailAcitvity.this, "profile", null, json.toString(), successCallBack, failCallBack);
    }

    /**
     * Copies exactly four fields, birthday, mobile, phone and introduction, from the account into
     * the cached self user and re-adds it. Callers run it after the account update, so it copies
     * the saved values.
     */
    private void syncContactDoc() {
        final UserObj user = ContactDoc.getSelfUser();
        user.setBirthday(String.valueOf(currentAccount.getBirthday()));
        user.setMobile(currentAccount.getMobile());
        user.setPhone(currentAccount.getPhone());
        user.setIntroduction(currentAccount.getIntroduction());
        ContactDoc.getInstance().addContact(user);
    }
}
