/*
 * Drives the outdoor sign-in and sign-out screens. It keeps the chosen report-to and copy-to user
 * ids, builds CreateOutdoorModel records from the screen inputs, and stores them through
 * ODOutdoorManager keyed by the current account's user id. The stored record's outdoorTag (2 after
 * sign-in, 3 after sign-out), together with the type given to the constructor, decides the mode
 * queries, and those choose defaults, root rules and update tags. The sign-out location is checked
 * against the sign-in coordinate and the configured leave range, and may pass through warning
 * dialogs before ODCallBack.onLeaveLocated. The host screen gets results through ODCallBack and
 * must call release to stop locating and leave EventBus.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.AssociateProcessor;
import com.pelvara.app.oa.core.MapActivity;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.app.oa.core.elements.EUtil;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.DefaultSettingModel;
import com.pelvara.app.oa.core.util.DefaultSettingUtil;
import com.pelvara.app.oa.core.util.VoiceConvertWordUtil;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.outdoor.db.ODOutdoorManager;
import com.pelvara.app.oa.outdoor.model.CreateOutdoorModel;
import com.pelvara.app.oa.outdoor.model.ODOffsetChildModel;
import com.pelvara.app.oa.outdoor.model.ODOffsetInfo;
import com.pelvara.app.oa.outdoor.model.OutdoorConfig;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.moudle.attendance.notify.OANotifyManager;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl.OnMapLocationListener;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util.LocationChange;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util.LocationUtil;
import com.pelvara.app.oa.outdoor.other.event.ODConfigEvent;
import com.pelvara.app.oa.outdoor.util.MapUtils;
import com.pelvara.app.oa.outdoor.util.ODPreferences;
import com.pelvara.app.oa.outdoor.widget.SignOutsideTimeoutDialog;
import com.pelvara.app.oa.work.WorkbenchController;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.CheckBox;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.Root;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.tencent.map.geolocation.TencentLocation;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.LocalFileWrapper;
import com.lanritor.file.view.AttachmentContainer;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;

/**
 * One instance serves one screen and uses its Context for toasts, dialogs and Activity casts. The
 * abandon and timeout paths cast that Context to Activity, so it needs to be an Activity there.
 */
public class ODAttendanceControl {

    private Context context;
    private VoiceConvertWordUtil voiceConvertUtil;
    private DefaultSettingUtil settingUtil;
    private ODCallBack callBack;
    /**
     * 0 makes isSignIn true. With 1, the stored record's outdoorTag decides between not started,
     * signing in and signing out. Any other value makes all four mode queries false.
     */
    private int type;

    /**
     * Working list that is cleared and refilled in place by the selectors and setters. Built
     * models point at reportToIds itself rather than a copy, so a later change to it shows through
     * a model still holding it.
     */
    private List<Long> copyToIds = new ArrayList<>();
    private List<Long> reportToIds = new ArrayList<>();
    /**
     * Starts as a default config so it is never null. The constructor replaces it from
     * preferences, and ODConfigEvent replaces it later.
     */
    private OutdoorConfig outdoorConfig = new OutdoorConfig();
    /**
     * Kept in a field because its confirm listener must dismiss the dialog that contains it.
     */
    private SignOutsideTimeoutDialog timeoutDialog;
    /**
     * Created lazily by the first locateLeave and reused by later calls; release stops it and
     * drops it.
     */
    private LocationChange locationChange;

    public ODAttendanceControl(Context context, int type, ODCallBack callBack) {
        this.context = context;
        this.type = type;
        this.callBack = callBack;

        // Registers before anything else so onEventMainThread can receive config changes; release
        // undoes this.
        EventBus.getDefault().register(this);

        initSettings();

        // A config stored in preferences wins over the default one; when none is stored, the
        // default stays.
        if (ODPreferences.getOutdoorConfig() != null) {
            this.outdoorConfig = ODPreferences.getOutdoorConfig();
        }
    }

    private void initSettings() {
        // Every default-setting fetch and sync in this class goes through this helper.
        settingUtil = new DefaultSettingUtil(context, 106);
        // With no record in progress, the user's server defaults are fetched. While signing in or
        // out, the recipients come from the stored record instead, so a resumed record keeps what
        // was chosen at sign-in.
        if (!isSigningIn() && !isSigningOut()) {
            loadDefaultSettings();
        } else {
            CreateOutdoorModel model = getOutdoorModel();
            if (model != null) {

                //汇报人
                setReportToIds(model.reportToIds);

                //抄送
                List<Long> copyTo = new ArrayList<Long>();
                // User and group scopes are merged into one copy-to list. For example, users [5]
                // and groups [9] give [5, 9]; a null scope adds nothing.
                if (model.userScope != null) {
                    copyTo.addAll(model.userScope);
                }
                if (model.groupScope != null) {
                    copyTo.addAll(model.groupScope);
                }
                setCopyToIds(copyTo);
            }
        }
        // Created after the recipients are set up.
        voiceConvertUtil = new VoiceConvertWordUtil(context);
    }

    /**
     * Fetches the user's default recipients, title and content for outdoor records; they arrive
     * through onDefaultSettingsLoaded.
     */
    public void loadDefaultSettings() {
        // On error the user only sees a toast and the callback is not invoked. On success the
        // fetched models go to the host unchanged.
        settingUtil.fetchDefaults(new DefaultSettingUtil.OnHttpFinished() {
            @Override
            public void onFinished(String err, List<DefaultSettingModel> models, String stamp) {
                if (err != null) {
                    Toast.makeText(context, "拉取默认设置失败了~", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (callBack != null) {
                    callBack.onDefaultSettingsLoaded(models);
                }
            }
        });
    }

    /** Whether an outdoor record of the current user is stored (signed in, not yet sent). */
    public boolean hasSavedOutdoor() {
        return getOutdoorModel() != null;
    }

    /**
     * Make-up punch times (offsets) come from the attendance server, so they are offered only when
     * the account has one.
     */
    public static boolean isOffsetEnabled() {
        return !TextUtils.isEmpty(Account.getInstance().getKaoqinHost());
    }

    /** Stops locating and event delivery; the control is not used afterwards. */
    public void release() {
        // Releases the locator so no further location callbacks reach a screen that is going away.
        if (locationChange != null) {
            locationChange.release();
            locationChange = null;
        }
        // The isRegistered check keeps a second release call from failing.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        callBack = null;
    }

    //判断当前模式
    //签入
    public boolean isSignIn() {
        // Depends only on the constructor type, never on the stored record.
        return type == 0;
    }

    //未开始
    public boolean isNotStarted() {
        // Type 1 with no stored record for this user.
        CreateOutdoorModel model = getOutdoorModel();
        return type == 1 && model == null;
    }

    //进行中
    public boolean isSigningIn() {
        CreateOutdoorModel model = getOutdoorModel();
        // Tag 2 is set by signIn, and updateOutdoorModel keeps it.
        return type == 1 && model != null && model.outdoorTag == 2;
    }

    //签出
    public boolean isSigningOut() {
        CreateOutdoorModel model = getOutdoorModel();
        // Tag 3 is set by signOut, and updateOutdoorModel keeps it.
        return type == 1 && model != null && model.outdoorTag == 3;
    }

    //检测root
    public boolean isRooted() {
        // Consulted in buildSignInModel to record rootStatus at sign-in time.
        Root root = new Root();
        return root.isRooted();
    }

    /**
     * Looks up the stored record of the current account. Returns null when the manager has no
     * instance or nothing is stored. Every mode query calls this again, so their answers change as
     * soon as a record is saved or deleted.
     */
    public CreateOutdoorModel getOutdoorModel() {
        if (ODOutdoorManager.getInstance() == null) {
            return null;
        }
        return ODOutdoorManager.getInstance().findByUserId(Account.getInstance().getUserId());
    }

    //签入
    public void signIn(final PoiData poiData, final String content,
                       final String title, final List<Long> atToIds, final List<LabelModel> labelModels,
                       final boolean reportStatus, final AttachmentContainer attachmentContainer, final AssociateProcessor processor,
                       final List<ODOffsetInfo> offsetInfos) {
        // Validation runs on the calling thread because it may show a toast. An invalid location
        // ends here without any callback.
        final boolean poiValid = checkPoiData(poiData);
        if (!poiValid) {
            return;
        }
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if(poiValid) {
                    // Any older record of this user is deleted first, so findByUserId afterwards
                    // finds only the new sign-in.
                    ODOutdoorManager.getInstance().deleteByUserId(Account.getInstance().getUserId());
                    CreateOutdoorModel signModel = buildSignInModel(poiData, content, title, atToIds,
                            labelModels, reportStatus, attachmentContainer, processor, offsetInfos);
                    signModel.userId = Account.getInstance().getUserId();
                    // getServerTime makes a network request, which is one reason this work runs
                    // off the UI thread. startAt becomes milliseconds as a string.
                    signModel.startAt = String.valueOf(getServerTime());
                    // Tag 2 is what isSigningIn looks for afterwards.
                    signModel.outdoorTag = 2;
                    ODOutdoorManager.getInstance().save(signModel);
                }
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
                  @Override
                  public Void then(Task<Void> task) throws Exception {
                      // Runs after the callable; success is reported only when it completed
                      // without an error.
                      if (task.isFaulted() || task.isCancelled()) {
                          Toast.makeText(context, "签入保存失败,请重试", Toast.LENGTH_SHORT).show();
                          return null;
                      }
                      if (callBack != null) {
                          callBack.onSaved();
                      }
                      return null;
                  }
              }
                , Task.UI_THREAD_EXECUTOR);
    }

    //取网站响应头中的时间, 取不到时用本地时间
    private long getServerTime() {
        // Local time is the starting value, so an IOException leaves the local clock as the
        // result.
        long currentTimeMillis = System.currentTimeMillis();
        HttpURLConnection uc = null;
        try {
            // Only the Date header of the response is used. The page body is never read.
            URL url = new URL("https://www.baidu.com");
            uc = (HttpURLConnection) url.openConnection();//生成连接对象
            uc.connect(); //发出连接
            // getDate returns the response Date header in milliseconds, or 0 when the header is
            // absent; the zero case is handled below.
            long ld = uc.getDate(); //取得网站日期时间
            currentTimeMillis = ld;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (uc != null) {
                uc.disconnect();
            }
        }

        // Covers a response without a Date header: 0 falls back to the device clock.
        if (currentTimeMillis == 0l) {
            currentTimeMillis = System.currentTimeMillis();
        }
        return currentTimeMillis;
    }


    //签出
    public void signOut(final CreateOutdoorModel model, final String content,
                        final String title, final List<Long> atToIds, final List<LabelModel> labelModels,
                        final boolean reportStatus, final AttachmentContainer attachmentContainer, final AssociateProcessor processor,
                        final List<ODOffsetInfo> offsetInfos) {
        // Built on the calling thread, so the attachment container and associations are read here.
        // If buildOutdoorModel returns null, nothing is saved and no callback runs.
        final CreateOutdoorModel outdoorModel = buildOutdoorModel(content, title, atToIds,
                labelModels, reportStatus, attachmentContainer, processor, offsetInfos);
        if (outdoorModel != null) {
            Task.callInBackground(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // The leave fields come from the model produced by locateLeave. With a null
                    // model, the stored record's own leave fields are kept, because
                    // buildOutdoorModel edits that record.
                    if (model != null) {
                        outdoorModel.leaveCoordinate = model.leaveCoordinate;
                        outdoorModel.leaveException = model.leaveException;
                        outdoorModel.leavePlace = model.leavePlace;
                        outdoorModel.leaveExceptionDistance = model.leaveExceptionDistance;
                    }
                    // endAt uses the same server-or-local clock as startAt, so both times come
                    // from one source when the network is reachable.
                    outdoorModel.endAt = String.valueOf(getServerTime());
                    // Tag 3 turns isSigningOut true and isSigningIn false for later queries.
                    outdoorModel.outdoorTag = 3;
                    ODOutdoorManager.getInstance().save(outdoorModel);
                    return null;
                }
            }).continueWith(new Continuation<Void, Void>() {
                      @Override
                      public Void then(Task<Void> task) throws Exception {
                          // Runs on the UI thread after the background save.
                          if (callBack != null) {
                              callBack.onSaved();
                          }
                          return null;
                      }
                  }
                    , Task.UI_THREAD_EXECUTOR);
        }
    }

    public void updateOutdoorModel(final String content,
                                   final String title, final List<Long> atToIds, final List<LabelModel> labelModels,
                                   final boolean reportStatus, final AttachmentContainer attachmentContainer,
                                   final AssociateProcessor processor, final List<ODOffsetInfo> offsetInfos) {
        // Saves an edit in the background without any callback.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The tag is set back to the current stage, so saving an edit does not move the
                // record between sign-in and sign-out. With neither stage active, the tag is left
                // as buildOutdoorModel produced it.
                CreateOutdoorModel outdoorModel = buildOutdoorModel(content, title,
                        atToIds, labelModels, reportStatus, attachmentContainer, processor, offsetInfos);
                if (outdoorModel != null) {
                    outdoorModel.endAt = String.valueOf(getServerTime());
                    if (isSigningIn()) {
                        outdoorModel.outdoorTag = 2;
                    } else if (isSigningOut()) {
                        outdoorModel.outdoorTag = 3;
                    }
                    ODOutdoorManager.getInstance().save(outdoorModel);
                }
                return null;
            }
        });
    }

    //新建展示的数据
    public CreateOutdoorModel buildOutdoorModel(final String content,
                                                 final String title, final List<Long> atToIds, final List<LabelModel> labelModels,
                                                 final boolean reportStatus, final AttachmentContainer attachmentContainer,
                                                 AssociateProcessor processor, final List<ODOffsetInfo> offsetInfos) {
        // Edits the stored record in place when there is one, so fields set nowhere here keep
        // their stored values. These include coordinate, place, startAt and the leave fields.
        CreateOutdoorModel model = getOutdoorModel();
        if (model == null) {
            model = new CreateOutdoorModel();
        }

        // The device id is stamped on every build, both new and edited.
        model.uuid = WbgApplicationLike.getUDID();

        //内容
        model.content = content;

        //标题
        model.title = title;

        //汇报给
        model.reportToIds = reportToIds;

        //抄送给
        model.buildScope(copyToIds);

        // The @ recipients are turned into scope fields by the model itself, the same way copy-to
        // is handled above.
        model.buildAtScope(atToIds);

        //是否需要回执
        model.receiptRequired = reportStatus ? "1" : "0";

        //附件
        //已经成功上传的话
        model.attachments = CommonFileModel.convert2UrlList(attachmentContainer.getUploadedFiles());
        //新增的文件id
        model.newAttachments = attachmentContainer.getUploadedAttachments();
        //本地图片
        model.mPictures = getLocalFiles(attachmentContainer);
        // getLocalFiles and getPicUrls split the selected files by whether they are
        // LocalFileWrapper, so each selected file lands in exactly one of mPictures and picUrls.
        model.picUrls = getPicUrls(attachmentContainer);
        //本地文件
        model.mAttachFiles = getAttachFiles(attachmentContainer);

        //标签
        model.tagList = labelModels;
        // Label ids are joined with "#" into one string. tagList keeps the label objects
        // themselves.
        model.tags = EUtil.joinIds(labelModels, "#");

        //所有关联
        model.relate = processor.toRelateModel(true);

        // Offsets are stored as given. buildOffsets is one way to produce them.
        model.offsets = offsetInfos;
        return model;
    }

    //构造签入数据
    public CreateOutdoorModel buildSignInModel(final PoiData poiData, final String content,
                                               final String title, final List<Long> atToIds, final List<LabelModel> labelModels,
                                               final boolean reportStatus, final AttachmentContainer attachmentContainer,
                                               AssociateProcessor processor, final List<ODOffsetInfo> offsetInfos) {
        // Always a new model, unlike buildOutdoorModel, because signIn deletes the stored record
        // just before saving this one.
        CreateOutdoorModel signIn = new CreateOutdoorModel();

        //内容
        signIn.content = content;

        signIn.uuid = WbgApplicationLike.getUDID();

        // A null poiData is possible when root is not allowed, since checkPoiData then skips its
        // checks; the location fields simply stay unset.
        if (poiData != null) {
            //经度 纬度
            signIn.coordinate = "[\"" + poiData.latitude + "\",\"" + poiData.longitude + "\"]";
            //省份
            signIn.province = poiData.province;
            //城市
            signIn.city = poiData.city;
            //地区
            signIn.district = poiData.district;
            //签到打卡详细地址
            signIn.place = poiData.addressDetail;

            //poi标题
            String poi = poiData.addressTitle;
            // The "当前位置:" prefix is removed from the caller's PoiData itself. For example,
            // "当前位置:Park" becomes "Park".
            if (!TextUtils.isEmpty(poi)) {
                if (poi.startsWith("当前位置:")) {
                    poiData.addressTitle = poi.replace("当前位置:", "");
                }
            }

            // An empty title falls back to the detailed address, so poi is filled whenever either
            // one is present.
            if (!TextUtils.isEmpty(poiData.addressTitle)) {
                signIn.poi = poiData.addressTitle;
            } else {
                //poi标题为空, 用详细地址代替
                signIn.poi = poiData.addressDetail;
            }

            // The map vendor is saved so a later sign-out can convert its reading into the same
            // coordinate system.
            signIn.mapServiceVendor = String.valueOf(poiData.mapVendor);
        }

        //标题
        signIn.title = title;

        //汇报给
        signIn.reportToIds = reportToIds;

        //抄送给
        signIn.buildScope(copyToIds);

        signIn.buildAtScope(atToIds);

        //标签
        signIn.tagList = labelModels;
        signIn.tags = EUtil.joinIds(labelModels, "#");

        //是否需要回执
        signIn.receiptRequired = reportStatus ? "1" : "0";

        //是否Root 0没有root 1已root
        signIn.rootStatus = isRooted() ? "1" : "0";
        // Device root status and the allowRoot setting are captured at sign-in. isRootAllowed then
        // judges an in-progress record by these stored values rather than by a config that may
        // have changed since.
        if (outdoorConfig != null) {
            //是否允许root
            signIn.allowRoot = String.valueOf(outdoorConfig.allowRoot);
        }

        //已上传的图片
        signIn.picUrls = getPicUrls(attachmentContainer);

        //本地图片
        signIn.mPictures = getLocalFiles(attachmentContainer);

        //本地文件
        signIn.mAttachFiles = getAttachFiles(attachmentContainer);

        //已经成功上传的话
        signIn.attachments = CommonFileModel.convert2UrlList(attachmentContainer.getUploadedFiles());

        //新增的文件id
        signIn.newAttachments = attachmentContainer.getUploadedAttachments();

        //所有关联
        signIn.relate = processor.toRelateModel(true);

        signIn.offsets = offsetInfos;
        return signIn;
    }

    //签出定位处理
    public void locateLeave(final CreateOutdoorModel model) {
        // Without the sign-in record there is nothing to compare the leave position with, so the
        // flow stops with a toast.
        if (model == null) {
            Toast.makeText(context, "签入位置信息有误", Toast.LENGTH_SHORT).show();
            return;
        }

        // Every result of this flow goes through callBack, so there is no point in locating
        // without one.
        if (callBack == null) {
            return;
        }

        //不允许root
        if (!isRootAllowed()) {
            // When root is not allowed, no location is taken: onLeaveLocated gets a null model
            // with success true.
            callBack.onLeaveLocated(null, true);
            return;
        }

        callBack.onLocateStart();
        // Carries only the leave fields, which signOut copies onto the saved record.
        final CreateOutdoorModel leaveModel = new CreateOutdoorModel();
        if (locationChange == null) {
            locationChange = new LocationChange();
        }
        locationChange.setListener(new OnMapLocationListener() {
            @Override
            public void onLocationStart() {

            }

            @Override
            public void onLocationChanged(BDLocation bdLocation, AMapLocation aMapLocation, TencentLocation tencentLocation) {
                //定位完毕
                callBack.onLocateEnd();

                // When several providers report at once, the later checks win: Tencent over AMap
                // over Baidu. locationType 1, 2 or 4 names the source system for
                // checkCoordinateSystem.
                LatLng ll = null;
                int locationType = 1;
                if (bdLocation != null) {
                    ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                    locationType = 1;
                    //地址
                    leaveModel.leavePlace = bdLocation.getAddrStr();
                }

                if (aMapLocation != null) {
                    ll = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    locationType = 2;
                    //地址
                    leaveModel.leavePlace = aMapLocation.getAddress();
                }

                if (tencentLocation != null) {
                    ll = new LatLng(tencentLocation.getLatitude(), tencentLocation.getLongitude());
                    locationType = 4;
                    //地址
                    leaveModel.leavePlace = tencentLocation.getAddress();
                }

                //签出
                LatLng latLng = LocationUtil.checkCoordinateSystem(ll, locationType, StringUtils.toInt(model.mapServiceVendor));
                // Stored in the same ["lat","lng"] string format as the sign-in coordinate.
                leaveModel.leaveCoordinate = "[\"" + latLng.latitude + "\",\"" + latLng.longitude + "\"]";

                // The distance check runs only when leave exceptions are enabled and the sign-in
                // coordinate is known. Otherwise the leave position is accepted as it is.
                if (outdoorConfig.isLeaveException() && !TextUtils.isEmpty(model.coordinate)) {
                    LatLng signInLatLng = LocationUtil.parseCoordinate(model.coordinate);
                    if (signInLatLng == null) {
                        return;
                    }

                    // Compared with leaveRange, which is in metres. For example, with leaveRange
                    // 500 and s 523.456, the distance text is "523.46米", leaveException becomes 1
                    // and the warning dialog decides what happens next.
                    double s = MapUtils.distanceBetween(signInLatLng, latLng);
                    if (s > outdoorConfig.leaveRange) {
                        DecimalFormat df = new DecimalFormat("0.00");
                        String distance = "";
                        try {
                            distance = df.format(s) + "米";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // 1 marks a leave beyond range, 0 within range and 2 a failed location.
                        leaveModel.leaveException = 1;
                        leaveModel.leaveExceptionDistance = distance;
                        showFarWarning(leaveModel, distance);
                    } else {
                        //在限定范围内
                        leaveModel.leaveException = 0;
                        callBack.onLeaveLocated(leaveModel, true);
                    }
                } else {
                    //未开启签出异常
                    callBack.onLeaveLocated(leaveModel, true);
                }
            }

            @Override
            public void onErrorLocation(int i, int i1, String s) {
                // A failed location sets leaveException 2. Without leave checks, the flow goes on
                // as a success. Otherwise the dialog offers three choices: submit with success
                // false, locate again through reset with the same listener, or cancel, which
                // reports nothing.
                callBack.onLocateEnd();

                //定位失败
                leaveModel.leaveException = 2;

                if (!outdoorConfig.isLeaveException()) {
                    callBack.onLeaveLocated(leaveModel, true);
                } else {
                    new AlertDialogWrapper.Builder(context).setCancelable(false)
                            .setMessage(R.string.od_out_nolocation_warn).autoDismiss(false)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    callBack.onLeaveLocated(leaveModel, false);
                                }
                            }).setNegativeButton("再次获取", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            locationChange.reset();
                        }
                    }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
                }
            }
        });

        // Results arrive later through the listener above, each attempt starting with onLocateEnd.
        locationChange.start();
    }

    //超出限制提醒
    public void showFarWarning(final CreateOutdoorModel model, String distance) {
        // Keeps a null distance out of the formatted message.
        if (TextUtils.isEmpty(distance)) {
            distance = "";
        }
        new AlertDialogWrapper.Builder(context).setCancelable(false)
                .setMessage(context.getString(R.string.od_out_far_warn, distance)).autoDismiss(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Confirming the far leave still submits, but success is false so the host
                        // can tell the case apart.
                        callBack.onLeaveLocated(model, false);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    //选择汇报对象
    public void selectReportObject(boolean includeSelf) {
        // The contact book opens with the current ids selected. Each selection replaces
        // reportToIds in place and notifies the host with that same list.
        ContactBookParam param = ContactBookParam
                .buildMultiSelectParam("汇报对象", reportToIds,
                        new ContactBookParam.ISelect() {
                            @Override
                            public boolean onSelect(List<Long> ids, int position) {
                                PelvaraLog.debug("reportObject", "" + ids);
                                reportToIds.clear();
                                reportToIds.addAll(ids);
                                if (callBack != null) {
                                    callBack.onReportToChanged(reportToIds);
                                }
                                return true;
                            }
                        });
        // When includeSelf is true, the current user's id hash is excluded from the choices; when
        // false, nothing is excluded.
        if (includeSelf) {
            //创建时可以选自己, 编辑应该不能选自己
            param.excludeIds = new ArrayList<Long>();
            param.excludeIds.add(ContactDoc.getUserIdHash());
        }
        ContactBookActivity.runActivity(context, param);
    }

    //选择抄送人
    public void selectCopyTo(boolean includeSelf) {
        // Same flow as selectReportObject, but for copyToIds and onCopyToChanged.
        ContactBookParam param = ContactBookParam
                .buildMultiSelectParam("抄送", copyToIds, new ContactBookParam.ISelect() {
                    @Override
                    public boolean onSelect(List<Long> officers, int position) {
                        copyToIds.clear();
                        copyToIds.addAll(officers);
                        if (callBack != null) {
                            callBack.onCopyToChanged(copyToIds);
                        }
                        return true;
                    }
                });
        if (includeSelf) {
            //创建时可以选自己, 编辑应该不能选自己
            param.excludeIds = new ArrayList<Long>();
            param.excludeIds.add(ContactDoc.getUserIdHash());
        }
        ContactBookActivity.runActivity(context, param);
    }

    /**
     * Copies the given contents rather than keeping the caller's list; null just empties it.
     */
    public void setReportToIds(List<Long> ids) {
        reportToIds.clear();
        if (ids != null) {
            reportToIds.addAll(ids);
        }
    }

    /**
     * Same as setReportToIds, for the copy-to list.
     */
    public void setCopyToIds(List<Long> ids) {
        copyToIds.clear();
        if (ids != null) {
            copyToIds.addAll(ids);
        }
    }

    //同步默认设置
    public void syncContentAndAtTo(CheckBox checkBox, boolean isChecked, String content, List<Long> atToIds) {
        // Checking the box saves the current content as the default; unchecking saves an empty
        // string, which clears it. atTo is sent only when atToIds is non-null, as a JSON array or
        // an empty one.
        if (settingUtil == null || checkBox == null) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        String outdoorContent = TextUtils.isEmpty(content) ? "" : content;
        params.put("content", isChecked ? outdoorContent : "");
        if (atToIds != null) {
            params.put("atTo", isChecked ? new JSONArray(atToIds) : new JSONArray());
        }

        // CallBack flips the box back if the server reports an error.
        settingUtil.updateFields(params, new CallBack(checkBox));
    }

    public void syncTitle(CheckBox checkBox, boolean isChecked, String title) {
        if (settingUtil == null || checkBox == null) {
            return;
        }

        String outdoorTitle = TextUtils.isEmpty(title) ? "" : title;
        // Same check rule as syncContentAndAtTo: checked stores the title, unchecked stores an
        // empty string.
        settingUtil.updateField("title", isChecked ? outdoorTitle : "", new CallBack(checkBox));
    }

    public void syncReportTo(CheckBox checkBox, boolean isChecked) {
        if (settingUtil == null || checkBox == null) {
            return;
        }
        // Sends the current reportToIds when checked and an empty array when unchecked.
        settingUtil.updateField("reportTo", isChecked ? new JSONArray(reportToIds) : new JSONArray(), new CallBack(checkBox));
    }

    public void syncCopyTo(CheckBox checkBox, boolean isChecked) {
        if (checkBox == null) {
            return;
        }
        // Uses the current copyToIds in the same way as syncReportTo.
        settingUtil.updateField("copyTo", isChecked ? new JSONArray(copyToIds) : new JSONArray(), new CallBack(checkBox));
    }

    /**
     * Delivered on the main thread through the EventBus registration made in the constructor.
     * Events with a null config are ignored.
     */
    public void onEventMainThread(ODConfigEvent event) {
        if (event != null && event.config != null) {
            PelvaraLog.info("ODAttendanceControl", "通知外勤修改:" + Convert.toJson(event.config));
            outdoorConfig = event.config;

            if (callBack != null) {
                callBack.onConfigChanged(outdoorConfig);
            }
        }
    }

    //放弃外勤
    public void showAbandonDialog() {
        if (context == null) {
            return;
        }
        new AlertDialogWrapper.Builder(context)
                .autoDismiss(false).setCancelable(true).setTitle("提示")
                .setMessage("确定要放弃这次外勤吗?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Deletes the stored record before closing the screen, so the next visit
                        // finds no record and isNotStarted holds.
                        ODOutdoorManager.getInstance().deleteByUserId(Account.getInstance().getUserId());
                        dialogInterface.dismiss();
                        if (context instanceof BaseCreateActivity) {
                            ((BaseActivity) context).finish();
                        } else {
                            ((Activity) context).finish();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
    }

    //确定签出对话框
    public void confirmSignOut(final CreateOutdoorModel model, final String content,
                               final String title, final List<Long> atToIds, final List<LabelModel> labelModels,
                               final boolean reportStatus, final AttachmentContainer attachmentContainer, final AssociateProcessor processor,
                               final List<ODOffsetInfo> offsets) {
        if (context == null) {
            return;
        }

        new AlertDialogWrapper.Builder(context)
                .autoDismiss(false).setCancelable(true).setTitle("提示")
                .setMessage("确定签出吗?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Runs the save first; dismissing does not wait for the background work.
                        signOut(model, content, title, atToIds,
                                labelModels, reportStatus, attachmentContainer, processor,
                                offsets);
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    //root提示
    public void showRootHint() {
        if (context == null) {
            return;
        }

        new AlertDialogWrapper.Builder(context).setCancelable(false)
                .setMessage(R.string.outside_root_hint).autoDismiss(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
    }


    //超时dialog
    public void showTimeoutDialog() {
        // The cast requires an Activity Context, and a finishing Activity gets no dialog.
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        timeoutDialog = new SignOutsideTimeoutDialog(context, new SignOutsideTimeoutDialog.OnItemClickListener() {
            @Override
            public void onConfirm(View v) {
                timeoutDialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putInt("location_from", 100);
                bundle.putBoolean("from_outdoor_out_of_time", true);
                // Opens the location picker for a result; the host Activity receives the picked
                // location.
                MapActivity.runSelectLocationActivityForResult((Activity) context, bundle, 1024);
            }
        });
        timeoutDialog.show();
    }

    //检测签到数据
    public boolean checkPoiData(PoiData data) {
        // The address checks apply only when root is allowed. Otherwise this returns true and
        // sign-in goes on with whatever data is present, possibly null.
        if (isRootAllowed()) {
            if (data == null) {
                Toast.makeText(context, "未获取到定位信息,请重新获取", Toast.LENGTH_SHORT).show();
                return false;
            }

            //检测详细地址
            if(TextUtils.isEmpty(data.addressDetail)) {
                Toast.makeText(context, "未获取到定位信息,请重新获取", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }


    //检测签出数据
    public boolean checkSignOutData(CreateOutdoorModel outdoorModel) {
        // Follows the same root gate as checkPoiData. A stored record must have both a coordinate
        // and a place to pass.
        if (isRootAllowed()) {
            if(outdoorModel == null) {
                return false;
            }

            //检测经纬度
            if(TextUtils.isEmpty(outdoorModel.coordinate)) {
                return false;
            }

            //检测详细地址
            if(TextUtils.isEmpty(outdoorModel.place)) {
                return false;
            }
        }
        return true;
    }

    //客户位置检测
    public boolean checkCustomerLocation(CreateOutdoorModel model) {
        // Returns false only when exactly one customer is linked and it has neither a stored place
        // and coordinate nor a usable PoiData; -1 latitude or longitude counts as unset. A null
        // model shows a toast but still returns true.
        if (model != null) {
            if (model.relate != null) {
                List<CustomerModel> customers = CustomerModel.convertAssociate2(model.relate.getData("customer"));
                if (customers != null && customers.size() == 1) {
                    final CustomerModel customer = customers.get(0);
                    if (customer != null) {
                        PoiData customerLocation = customer.getPoiData();
                        if ((TextUtils.isEmpty(customer.getPlace()) || TextUtils.isEmpty(customer.getCoordinate()))
                                && (customerLocation == null ||
                                TextUtils.isEmpty(customerLocation.addressDetail) ||
                                customerLocation.latitude == -1 ||
                                customerLocation.longitude == -1)) {
                            //保存客户地址
                            return false;
                        }
                    }
                }
            }
        } else {
            Toast.makeText(context, "暂无位置信息,请重新定位", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    //显示标记客户地址 dialog
    public void showMarkCustomerDialog(CreateOutdoorModel model, final PoiData poiData) {
        CustomerModel customer;
        final StringBuilder builder = new StringBuilder();
        builder.append(context.getString(R.string.od_build_customer));

        List<CustomerModel> customers;
        // The customer is named in the message only when exactly one is linked and its PoiData
        // lacks an address or a position. Otherwise customer ends up null.
        if (model != null && model.relate != null && !model.relate.isEmpty("customer")) {
            customers = CustomerModel.convertAssociate2(model.relate.getData("customer"));
            if (customers != null && customers.size() == 1) {
                customer = customers.get(0);

                //检查没有客户数据
                PoiData customerLocation = customer.getPoiData();
                if ((customerLocation == null ||
                        TextUtils.isEmpty(customerLocation.addressDetail) ||
                        customerLocation.latitude == -1 ||
                        customerLocation.longitude == -1)) {
                    builder.append(" ").append(customer.getName()).append(" ");
                } else {
                    customer = null;
                }
            } else {
                customer = null;
            }
        } else {
            customer = null;
        }
        // The message text is completed even when no dialog follows.
        builder.append(context.getString(R.string.od_build_customer_address));

        // With no customer to mark, no dialog is shown and onCustomerMarkDone is not called.
        if (customer != null) {
            final CustomerModel markCustomer = customer;
            new MaterialDialog.Builder(context).title("标记客户位置").content(builder.toString())
                    .positiveText("保存").negativeText("不保存")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            saveCustomerLocation(markCustomer, poiData);
                            dialog.dismiss();
                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // Declining still reports completion, so the host can go on either way.
                    if (callBack != null) {
                        callBack.onCustomerMarkDone();
                    }
                    dialog.dismiss();
                }
            }).build().show();
        }
    }

    //保存客户的位置信息
    private void saveCustomerLocation(final CustomerModel customer, final PoiData poiData) {
        if (customer != null && poiData != null) {
            // The customer location is saved in Baidu coordinates.
            PoiData convertCoordinate = convertCoordinate(poiData);
            CustomerApiController.updateCustomerLocation(
                    context, customer, convertCoordinate, new CustomerApiController.CustomerApiCallback() {
                        @Override
                        public void onSuccess(Object... returnObjects) {
                            // Success and failure both end with onCustomerMarkDone, so the host
                            // never waits on this call.
                            if (callBack != null) {
                                callBack.onCustomerMarkDone();
                            }
                        }

                        @Override
                        public void onError(String errorMsg) {
                            if (!TextUtils.isEmpty(errorMsg)) {
                                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                            }
                            if (callBack != null) {
                                callBack.onCustomerMarkDone();
                            }
                        }
                    });
        } else {
            Toast.makeText(context, "信息不完整,请重新录入", Toast.LENGTH_SHORT).show();
        }
    }

    //create 转PoiData
    public PoiData convertToPoiData(CreateOutdoorModel model) {
        // Reverse of the sign-in mapping. A null model gives null, and an unparsable coordinate
        // leaves latitude and longitude at PoiData's defaults.
        PoiData poiData = null;
        if (model != null) {
            poiData = new PoiData();
            poiData.city = model.city;
            poiData.addressDetail = model.place;

            if (!TextUtils.isEmpty(model.coordinate)) {
                LatLng latLng = LocationUtil.parseCoordinate(model.coordinate);
                if (latLng != null) {
                    poiData.longitude = latLng.longitude;
                    poiData.latitude = latLng.latitude;
                }
            }

            poiData.mapVendor = StringUtils.toInt(model.mapServiceVendor);
            poiData.province = model.province;
            poiData.addressTitle = model.poi;
            poiData.district = model.district;
        }
        return poiData;
    }

    //签到检测root
    public boolean isRootAllowed() {
        // An in-progress record is judged by the root status and allowRoot saved at sign-in. If no
        // record is found, root counts as allowed. Before any sign-in, the current config decides.
        if (isSigningIn() || isSigningOut()) {
            CreateOutdoorModel model = getOutdoorModel();
            if (model != null) {
                return OutdoorConfig.isAllowRoot(model.rootStatus, StringUtils.toInt(model.allowRoot));
            }
            return true;
        } else {
            return OutdoorConfig.isAllowRoot(outdoorConfig.allowRoot);
        }
    }


    public interface ODAttendanceView {

    }

    /**
     * During locateLeave the host gets onLocateStart, then onLocateEnd, then usually
     * onLeaveLocated; cancelling a dialog skips that last call.
     */
    public interface ODCallBack {
        void onSaved();

        void onCustomerMarkDone();

        void onCopyToChanged(List<Long> ids);

        void onLocateStart();

        void onReportToChanged(List<Long> ids);

        /**
         * isSuccess is false when the user confirmed a far leave or submitted after a failed
         * location.
         */
        void onLeaveLocated(CreateOutdoorModel model, boolean isSuccess);

        void onLocateEnd();

        void onConfigChanged(OutdoorConfig config);

        void onDefaultSettingsLoaded(List<DefaultSettingModel> models);
    }

    /**
     * One instance per sync request, bound to the checkbox that triggered it.
     */
    class CallBack implements DefaultSettingUtil.OnHttpFinished {
        CheckBox checkBox;

        public CallBack(CheckBox checkBox) {
            this.checkBox = checkBox;
        }

        @Override
        public void onFinished(String msg, List<DefaultSettingModel> models, String stamp) {
            // A non-null message means failure: the box is flipped back to its state before the
            // click. On success the toast depends on whether a default was set or cleared.
            if (msg != null) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                //出错状态状态取反
                checkBox.setChecked(!checkBox.isChecked());
            } else {
                if (checkBox.isChecked()) {
                    Toast.makeText(context, R.string.set_default_succeed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.reset_default_succeed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Turns off the outdoor entry in OANotifyManager.
     */
    public void clearNotify() {
        OANotifyManager.getInstance().disableOutdoorModel();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Long> getCopyToIds() {
        return copyToIds;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Long> getReportToIds() {
        return reportToIds;
    }

    /**
     * Each child gives up to two entries, type 1 from start and type 2 from stop, and empty times
     * are skipped. For example, interval_type "2" with start "09:00" and stop "18:00" gives two
     * entries, while interval_type "1" gives none.
     */
    public List<ODOffsetInfo> buildOffsets(
            List<ODOffsetChildModel> offsetChildModels) {
        List<ODOffsetInfo> offsets = new ArrayList<ODOffsetInfo>();
        if(offsetChildModels != null) {
            for (ODOffsetChildModel offsetChildModel : offsetChildModels) {
                //类型为1时跳过
                if(StringUtils.toInt(offsetChildModel.interval_type) != 1) {
                    if(!TextUtils.isEmpty(offsetChildModel.start)) {
                        ODOffsetInfo offset = new ODOffsetInfo();
                        offset.time = offsetChildModel.start;
                        offset.type = 1;
                        offset.interval_type = offsetChildModel.interval_type;
                        offset.offset = offsetChildModel.start_offset;
                        offsets.add(offset);
                    }

                    if(!TextUtils.isEmpty(offsetChildModel.stop)) {
                        ODOffsetInfo offset = new ODOffsetInfo();
                        offset.time = offsetChildModel.stop;
                        offset.type = 2;
                        offset.interval_type = offsetChildModel.interval_type;
                        offset.offset = offsetChildModel.stop_offset;
                        offsets.add(offset);
                    }
                }
            }
        }

        return offsets;
    }

    //客户位置坐标系转换
    public static PoiData convertCoordinate(final PoiData poiData) {
        // Works on a clone of the input. Vendors 2 and 4 are converted with bdEncrypt and
        // relabelled as vendor 1; any other vendor is returned unconverted.
        PoiData outPoiData = (PoiData) poiData.clone();
        if (outPoiData == null) {
            return null;
        }

        //需要转换为百度地址
        if(outPoiData.mapVendor == 2 || outPoiData.mapVendor == 4) {
            double[] doubles = MapUtils.bdEncrypt(
                    outPoiData.latitude, outPoiData.longitude);
            outPoiData.latitude = doubles[0];
            outPoiData.longitude = doubles[1];
            outPoiData.mapVendor = 1;
        }
        return outPoiData;
    }

    //是否显示
    public static boolean isWorkbenchEntryEnabled() {
        return WorkbenchController
                .isInWorkbench(6);
    }

    //文件处理
    private List<LocalFileWrapper> getLocalFiles(AttachmentContainer attachmentContainer) {
        // Keeps only selected files that are LocalFileWrapper, meaning files not yet uploaded.
        List<LocalFileWrapper> localFiles = new ArrayList<LocalFileWrapper>();
        for (CommonFileModel model : attachmentContainer.getSelectedFiles()) {
            if (model instanceof LocalFileWrapper) {
                localFiles.add((LocalFileWrapper) model);
            }
        }
        return localFiles;
    }

    private List<CommonFileModel> getAttachFiles(AttachmentContainer attachmentContainer) {
        // Returns the container's attachment list as it is.
        return attachmentContainer.getAttachments();
    }

    //附件中已经上传的图片
    private List<String> getPicUrls(AttachmentContainer attachmentContainer) {
        // Collects the url of every selected file that is not a LocalFileWrapper. A null container
        // gives an empty list.
        List<String> picUrls = new ArrayList<String>();
        if (attachmentContainer != null) {
            for (CommonFileModel model : attachmentContainer.getSelectedFiles()) {
                if (model instanceof LocalFileWrapper) {
                    //本地图片
                    continue;
                } else {
                    picUrls.add(model.url);
                }
            }
        }
        return picUrls;
    }
}
