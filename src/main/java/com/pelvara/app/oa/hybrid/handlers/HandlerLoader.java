/*
 * Builds the table that maps each API name the page may call to the handler that serves it. Some
 * handlers serve several names: they are created once and stored under each name, so those calls
 * share one object and its state. All other names get their own instance. A new map is built on
 * each call, so different fragments never share handlers.
 */
package com.pelvara.app.oa.hybrid.handlers;

import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;

import java.util.HashMap;
import java.util.Map;

public final class HandlerLoader {

    /**
     * Every handler gets the same fragment. To add an API, construct its handler here under a
     * unique key; a repeated key would replace the earlier entry without warning.
     */
    public static Map<String, BaseHandler> load(BaseHybridFragment fragment) {
        Map<String, BaseHandler> handlers = new HashMap<>();

        handlers.put("getUserInfo", new AccountHandler(fragment));
        handlers.put("showActionSheet", new ActionSheetHandler(fragment));
        handlers.put("chooseAlbumImages", new AlbumHandler(fragment));
        handlers.put("showModal", new AlertDialogHandler(fragment));
        // One instance sits behind start, stop and cancel, so all three calls reach the same
        // object.
        AudioRecordHandler audio = new AudioRecordHandler(fragment);
        handlers.put("startRecord", audio);
        handlers.put("stopRecord", audio);
        handlers.put("cancelRecord", audio);
        handlers.put("takePhoto", new CameraHandler(fragment));
        handlers.put("getBarCodeScan", new CodeScanHandler(fragment));
        handlers.put("WVOperation", new CommonHandler(fragment));
        handlers.put("getCompass", new CompassHandler(fragment));
        handlers.put("contactSelect", new ContactSelectHandler(fragment));
        // A single instance serves every create* name, so the api argument passed to handle is the
        // only thing that tells them apart.
        CreateScriptHandler createScript = new CreateScriptHandler(fragment);
        handlers.put("createShare", createScript);
        handlers.put("createReport", createScript);
        handlers.put("createOutdoor", createScript);
        handlers.put("createTask", createScript);
        handlers.put("createAnnounce", createScript);
        handlers.put("createCrmCustomer", createScript);
        handlers.put("createCrmContact", createScript);
        handlers.put("createCrmOpportunity", createScript);
        handlers.put("createCrmContract", createScript);
        handlers.put("createCrmTodoApproval", createScript);
        handlers.put("createSchedule", createScript);
        handlers.put("createApprove", createScript);
        handlers.put("createProject", createScript);
        handlers.put("getDeviceInfo", new DeviceInfoHandler(fragment));
        handlers.put("downloadFile", new DownloadHandler(fragment));
        // Both names reach one EventRegisterHandler, which branches on the api and keeps its flags
        // between calls.
        EventRegisterHandler eventRegister = new EventRegisterHandler(fragment);
        handlers.put("addEventListener", eventRegister);
        handlers.put("removeEventListener", eventRegister);
        handlers.put("filePreview", new FilePreviewHandler(fragment));
        handlers.put("chatForward", new ForwardMsgHandler(fragment));
        handlers.put("getAccelerometer", new GSensorHandler(fragment));
        handlers.put("imagePreview", new ImgPreviewHandler(fragment));
        // Sharing one instance lets closeLoading dismiss the dialog that showLoading opened.
        LoadingHandler loading = new LoadingHandler(fragment);
        handlers.put("showLoading", loading);
        handlers.put("closeLoading", loading);
        handlers.put("getLocation", new LocationGetHandler(fragment));
        handlers.put("chooseLocation", new LocationSearchHandler(fragment));
        handlers.put("openLocation", new LocationShowHandler(fragment));
        handlers.put("getNetworkInfo", new NetworkHandler(fragment));
        handlers.put("pushNotification", new NotificationHandler(fragment));
        handlers.put("openURL", new OpenUrlHandler(fragment));
        handlers.put("makePhoneCall", new PhoneCallHandler(fragment));
        handlers.put("callSchema", new SchemaHandler(fragment));
        handlers.put("shareToWX", new ShareToWxHandler(fragment));
        handlers.put("sendShortMessage", new SMSHandler(fragment));
        handlers.put("showDatepicker", new TimePickerHandler(fragment));
        handlers.put("showToast", new ToastHandler(fragment));
        handlers.put("vibration", new VibratorHandler(fragment));
        // The voice start, stop and cancel calls share one instance, like the audio calls.
        VoiceConvertHandler convert = new VoiceConvertHandler(fragment);
        handlers.put("startIntelligence", convert);
        handlers.put("stopIntelligence", convert);
        handlers.put("cancelIntelligence", convert);
        handlers.put("pay", new WalletHandler(fragment));

        return handlers;
    }
}
