/*
 * Base class for the native handlers that answer calls from a web page. The constructor keeps the
 * host fragment and its activity, and reads the concrete type argument into dataType; the bridge
 * uses dataType to parse the page's JSON before it calls handle. A handler that waits for another
 * activity or a permission keeps its JSCallback on a per-handler stack. The bridge forwards
 * activity and permission results only to handlers whose stack is not empty, and calls the empty
 * lifecycle hooks on every registered handler.
 */
package com.pelvara.app.oa.hybrid.bridge;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.design.app.BaseActivity;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedList;

public abstract class BaseHandler<T> {

    /**
     * Request codes that subclasses use when they start activities or ask for permissions. The
     * bridge forwards each result to every waiting handler, so a subclass compares the code to
     * find its own result.
     */
    protected int RC_CAMERA = 0x01;
    protected int RC_CHOOSE_FILE = 1001;
    protected int RC_AUDIO = 1002;
    protected int RC_GET_LOCATION = 1003;
    protected int RC_SCHEMA = 1006;
    protected int RC_CREATE_SCRIPT = 1010;
    protected int RC_CODE_SCAN = 1011;

    //permissions
    protected int RC_PERMISSION_CAMERA = 2000;
    protected int RC_PERMISSION_RECORD = 2001;
    protected int RC_PERMISSION_READ_STORAGE = 2002;
    protected int RC_PERMISSION_WRITE_STORAGE = 2003;
    protected int RC_PERMISSION_LOCATION = 2004;
    protected BaseHybridFragment mFragment;
    protected BaseActivity mActivity;

    protected final String TAG;
    private LinkedList<JSCallback> mUnhandledCallback;
    protected Type dataType;

    public BaseHandler(BaseHybridFragment fragment) {
        mFragment = fragment;
        // The activity is read only once, here, so the fragment must be attached when the handler
        // is built; getActivity() returns null otherwise.
        mActivity = (BaseActivity) fragment.getActivity();
        TAG = getClass().getSimpleName();

        // Only the direct superclass is read. For AccountHandler extends BaseHandler<JSONObject>,
        // dataType is JSONObject, but a class that extends another handler sees a superclass with
        // no type argument and throws below.
        Type superClass = getClass().getGenericSuperclass();
        if (superClass instanceof ParameterizedType) {
            Type[] types = ((ParameterizedType) superClass).getActualTypeArguments();
            dataType = types[0];
        } else {
            throw new IllegalArgumentException(BaseHandler.class.getSimpleName() + " must have a GenericType!");
        }
    }

    public void pushCallback(JSCallback callback) {
        if (mUnhandledCallback == null) {
            mUnhandledCallback = new LinkedList<>();
        }

        // push adds at the head, so popCallback returns the most recent callback first (last in,
        // first out).
        mUnhandledCallback.push(callback);
    }

    public JSCallback popCallback() {
        if (mUnhandledCallback == null || mUnhandledCallback.isEmpty()) {
            return null;
        }

        return mUnhandledCallback.pop();
    }

    /**
     * get the oldest(most early) record from the stack;
     */
    public JSCallback getOldest() {
        if (mUnhandledCallback == null || mUnhandledCallback.isEmpty()) {
            return null;
        }

        // The tail holds the earliest push, so this takes callbacks from the opposite end to
        // popCallback.
        return mUnhandledCallback.removeLast();
    }

    /**
     * The bridge checks this before it forwards activity and permission results. A handler must
     * therefore push its callback before it starts an activity or asks for a permission, or it
     * never sees the result.
     */
    public boolean hasUnhandledCallback() {
        return mUnhandledCallback != null && !mUnhandledCallback.isEmpty();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // for sub classes being optionally override according to their needs;
    }

    protected void onResume() {
    }

    public void onStart() {
    }

    protected void onPause() {
    }

    protected void onStop() {
    }

    protected void onDestroy() {
    }

    /**
     * @param data: parsed from json
     */
    protected abstract void handle(WBGWebView webView, T data, JSCallback callback, String jsFuncName);

    /**
     * Receives permission results forwarded by the bridge.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
    }
}
