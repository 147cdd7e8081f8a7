/*
 * Opens native create screens from the web page through schema URLs. handle maps the option to a
 * path, builds a URL from the path and the parameters with SchemaUtil, and starts it with an
 * ACTION_VIEW intent. Most options queue the callback and wait for an activity result, which
 * onActivityResult answers. createApprove instead starts the screen without a result, keeps the
 * callback in mEventCallback, and answers when a CreateScriptEvent arrives on the EventBus. The
 * handler registers with EventBus in its constructor and unregisters in onDestroy.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvara.app.oa.core.schema.SchemaUtil;
import com.pelvara.app.oa.hybrid.CreateScriptEvent;
import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.hybrid.JsHandler;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

@JsHandler
public class CreateScriptHandler extends BaseHandler<JSONObject> {
    /**
     * Holds at most one approve callback. A second createApprove replaces one that has not been
     * answered, and onEvent clears it after answering, so one event answers only once.
     */
    private JSCallback mEventCallback; // only used for create approve

    public CreateScriptHandler(BaseHybridFragment fragment) {
        super(fragment);

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void handle(WBGWebView view, JSONObject param, JSCallback callback, String option) {
        // Chooses between an answer from the activity result and one from the event; only
        // createApprove sets it to false.
        boolean wait = true;
        String className = null;
        switch (option) {
            case "createTask":
                className = "task/create";
                break;
            case "createSchedule":
                className = "schedule/create";
                break;
            case "createAnnounce":
                className = "announce/create";
                break;
            case "createReport":
                className = "report/create";
                break;
            case "createShare":
                className = "share/create";
                break;
            case "createProject":
                className = "project/create";
                break;
            case "createApprove":
                mEventCallback = callback;
                className = "approve/createbytype";
                wait = false;
                break;
            case "createOutdoor":
                String type = JsonHelp.getString(param, "type");
                // A type of "signOut" opens the sign-in/out screen; any other or missing type
                // opens the sign-in screen.
                className = "signOut".equals(type) ?
                        "outdoor/signInOut" :
                        "outdoor/signIn";
                break;
            case "createCrmCustomer":
                className = "crm/customer/create";
                break;
            case "createCrmContact":
                className = "crm/contact/create";
                break;
            case "createCrmOpportunity":
                className = "crm/opportunity/create";
                break;
            case "createCrmContract":
                className = "crm/contract/create";
                break;
            case "createCrmTodoApproval":
                className = "crm/todo/approval/create";
                break;
            default:
                break;
        }
        // Unrecognised options leave className null, so they get an error and nothing is started.
        if (className == null) {
            callback.respond(NativeResponse.error(option + " not supported!"));
            PelvaraLog.error(getClass().getName(), option + " not supported!");
            return;
        }

        String url = SchemaUtil.buildUrl(className, param);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (wait) {
            pushCallback(callback);
            mFragment.startActivityForResult(intent, RC_CREATE_SCRIPT);
        } else {
            mFragment.startActivity(intent);
        }
    }

    /**
     * Ignored when no approve callback is waiting. If the script cannot be parsed as JSON, the
     * page still gets success, with null data.
     */
    public void onEvent(CreateScriptEvent event) {
        if (mEventCallback == null) {
            return;
        }
        JSONObject object = null;
        try {
            object = new JSONObject(event.getScript());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mEventCallback.respond(NativeResponse.successWithData(object));
        mEventCallback = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RC_CREATE_SCRIPT != requestCode) {
            return;
        }

        JSCallback callback = popCallback();
        if (callback == null) {
            return;
        }
        // On RESULT_OK, a missing or empty extra is answered with an empty object. If the text is
        // not valid JSON the exception is only logged, and the popped callback gets no answer.
        if (resultCode == Activity.RESULT_OK) {
            try {
                String result = data.getStringExtra("create_result_data");
                if (TextUtils.isEmpty(result)) {
                    result = "{}";
                }
                callback.respond(NativeResponse.successWithData(new JSONObject(result)));
            } catch (JSONException e) {
                PelvaraLog.error(getClass().getName(), e.getMessage());
            }
        } else {
            // Any other result code, such as a cancelled screen, is answered with success and no
            // data.
            callback.respond(NativeResponse.success());
        }
    }
}
