/*
 * Static helpers for the hybrid web screens. They colour the toolbar and status bar from colour
 * strings, run script in a web view, read a stream into a string, clear web-view cookies, and turn
 * a response string into the type a bridge call asks for. The methods share no state and can be
 * called in any order.
 */
package com.pelvara.app.oa.hybrid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.util.DialogUtils;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hybrid.handlers.ToolbarHandler;
import com.pelvara.design.StatusBarCompat;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class HybridUtils {

    /**
     * The back key cancels the dialog, but a touch outside it does not.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * toolbar统一设置,目前只允许修改标题颜色和颜色,以及左按钮
     */
    public static void applyToolbarStyle(Activity activity, Toolbar toolbar, String titleColor, String textColor) {
        // A colour string that Color.parseColor rejects throws IllegalArgumentException, which is
        // logged. A bad titleColor therefore also skips textColor.
        try {
            if (!TextUtils.isEmpty(titleColor)) {
                int color = Color.parseColor(titleColor);
                toolbar.setBackgroundColor(color);
                // The back arrow contrasts with the background: #333333 is dark and gets the white
                // arrow, while #F0F0F0 gets the black one.
                if (DialogUtils.isColorDark(color)) {
                    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
                } else {
                    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black);
                }
                // Only exact white, written as #RRGGBB or #AARRGGBB, keeps the toolbar shadow and
                // gets the black_30_percent status bar. Any other colour flattens the bar and
                // reuses that colour for the status bar.
                if (!"#FFFFFF".equalsIgnoreCase(titleColor) && !"#FFFFFFFF".equalsIgnoreCase(titleColor)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Treats the toolbar's parent as the view whose elevation draws the
                        // shadow; before Lollipop, the toolbar_line view is hidden instead.
                        View appBarLayout = (View) toolbar.getParent();
                        appBarLayout.setElevation(0);
                        appBarLayout.setTranslationZ(0);
                    } else {
                        View line = toolbar.findViewById(R.id.toolbar_line);
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                    }
                    StatusBarCompat.setStatusBarColor(activity, color);
                } else {
                    StatusBarCompat.setStatusBarColor(activity, activity.getResources().getColor(R.color.black_30_percent));
                }
            }
            if (!TextUtils.isEmpty(textColor)) {
                toolbar.setTitleTextColor(Color.parseColor(textColor));
            }
        } catch (IllegalArgumentException e) {
            PelvaraLog.error(ToolbarHandler.class.getName(), e.getMessage());
        }
    }

    public static void evaluateScript(WebView webView, String script, ValueCallback<String> callback) {
        try {
            // evaluateJavascript needs API 19. Older devices fall back to loadUrl, which relies on
            // the javascript: prefix that the callback factory puts on its scripts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(script, callback);
            } else {
                webView.loadUrl(script);
            }
        } catch (Exception e) {
            // Any failure is shown to the user as a retry toast; the script itself is not run
            // again.
            App.showToast("加载错误, 请重试~");
        }
    }

    public static String readStream(InputStream stream) {
        String result = "";
        try {
            // The \A delimiter matches only at the start of input, so next returns the whole
            // stream as one token. An empty stream leaves the result empty.
            Scanner scanner = new Scanner(stream, "UTF-8").useDelimiter("\\A");
            if (scanner.hasNext()) {
                result = scanner.next();
            }
            // The stream is closed here, so the caller hands over ownership of it.
            stream.close();
        } catch (IOException e) {
            PelvaraLog.error(HybridUtils.class.getName(), e.toString());
        }
        return result;
    }

    public static void clearCookies(Context context) {
        try {
            //清除各种登录信息
            CookieSyncManager.createInstance(context);
            // Cookies are first removed with the call chosen by API level, then
            // removeAllCookies(null) runs again without a check; each removal is followed by a
            // sync.
            if (Build.VERSION.SDK_INT > 21) {
                CookieManager.getInstance().removeAllCookies(null);
            } else {
                CookieManager.getInstance().removeAllCookie();
            }
            CookieSyncManager.getInstance().sync();
            CookieSyncManager.createInstance(context);
            CookieManager.getInstance().removeAllCookies(null);
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isSimpleType(Class clazz) {
        return clazz.isPrimitive() || clazz == String.class || clazz == Integer.class ||
                clazz == Byte.class || clazz == Long.class || clazz == Double.class || clazz == Float.class ||
                clazz == Character.class || clazz == Short.class || clazz == BigDecimal.class || clazz == BigInteger.class ||
                clazz == Boolean.class || clazz == Date.class;
    }

    /**
     * JSONObject and JSONArray targets are parsed directly. Simple types, including numbers and
     * booleans, get the raw response string back. Anything else goes through Convert.fromJson. cls
     * must be a Class to reach the simple-type check, because it is cast there.
     */
    public static Object parseResponse(String response, Type cls) throws Exception {
        if(cls == JSONObject.class){
            return new JSONObject(response);
        }else if(cls == JSONArray.class){
            return new JSONArray(response);
        }else if(isSimpleType((Class) cls)){
            return response;
        } else {
            return Convert.fromJson(response, cls);
        }
    }
}
