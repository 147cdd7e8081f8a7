/*
 * Collects stateless static helpers for the call screens. They check whether the phone is in a
 * call, pick a principal or map values, and format call durations and department paths. They also
 * build a device name, blur a bitmap into an ImageView and adjust TabLayout tab margins.
 */
package com.pelvara.app.oa.agora.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.agora.model.AudioChannelList;
import com.pelvara.app.oa.agora.model.Principal;
import com.pelvara.lib.account.model.Account;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.DepartObj;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.wasabeef.blurry.Blurry;

/**
 * @desc 全局的帮助类
 */
public class AgoraUtils {

    //判断手机打电话状态
    public static boolean isPhoneInCall(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing counts as busy, as well as off-hook. getCallState is read twice, once for each
        // comparison.
        if ((TelephonyManager.CALL_STATE_OFFHOOK == tm.getCallState()) || (TelephonyManager.CALL_STATE_RINGING == tm.getCallState())) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when no principal matches, or when the record carries no detail principals.
     */
    public static Principal findPrincipal(AudioChannelList channelList, long userId) {
        if (channelList.detail == null || channelList.detail.principals == null) return null;
        // A linear scan that returns the first principal whose id matches.
        for (Principal p : channelList.detail.principals) {
            if (p.principalId == userId) {
                return p;
            }
        }
        return null;
    }

    public static <T> List<T> toList(Set<T> set) {
        return new ArrayList<T>(set);
    }

    /**
     * Copies every value whose key differs from key and that is not null, in the map's iteration
     * order; the map itself is left unchanged.
     */
    public static <R> List<R> valuesExcept(Map<Long, R> map, long key) {
        List<R> list = new ArrayList<>();
        for (Map.Entry<Long, R> entry : map.entrySet()) {
            long k = entry.getKey();
            R v = entry.getValue();
            if (k != key && v != null) {
                list.add(v);
            }
        }
        return list;
    }

    /**
     * 描述：
     * 返回当前设备显示名
     *
     * @return java.lang.String
     */
    public static String getDeviceDisplayName() {
        // The account's user name, then the character 的, then the device's Build.MODEL string.
        return Account.getInstance().getUserName() + "的" + Build.MODEL;
    }

    /**
     * Splits milliseconds into hours, minutes and seconds by integer division, subtracting each
     * part before the next. 3,723,000 ms gives h 1, the 123,000 left gives m 2, and the 3,000 left
     * gives s 3, so the result is 01:02:03.
     */
    public static String formatDuration(long duration) {
        //超过100小时时返回00:00:00
        if (duration >= (1000 * 60 * 60 * 100)) {
            return "00:00:00";
        }
        String hh, mm, ss, temp;
        long h, m, s;
        h = duration / (3600 * 1000);
        // Prefixing 0 and keeping the last two characters pads to two digits: 7 becomes 07 and 12
        // stays 12.
        temp = "0" + h;
        hh = temp.substring(temp.length() - 2, temp.length());
        duration = duration - h * 3600 * 1000;
        m = duration / (60 * 1000);
        temp = "0" + m;
        mm = temp.substring(temp.length() - 2, temp.length());
        duration = duration - m * 60 * 1000;
        s = duration / 1000;
        temp = "0" + s;
        ss = temp.substring(temp.length() - 2, temp.length());
        temp = hh + ":" + mm + ":" + ss;
        return temp;
    }

    public static String getDepartPaths(long contactId) {
        ArrayList<DepartObj> departments = ContactDoc.getInstance().getDepartsContaining(contactId);
        // A contact in no department gives an empty string. Otherwise the full paths are joined
        // with 、 and no trailing separator.
        if (departments.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < departments.size(); i++) {
            sb.append(departments.get(i).getFullDepartPath());
            if (i < departments.size() - 1) {
                sb.append("、");
            }
        }
        return sb.toString();
    }

    /**
     * 描述：
     * 模糊图片背景
     *
     * @param bitmap    要被模糊的bitmap
     * @param imageView 显示模糊图片的控件
     * @return void
     */
    public static void blurBackground(Context context, final Bitmap bitmap, final ImageView imageView) {
        if (bitmap == null || bitmap.isRecycled()) return;
        // Null or recycled bitmaps are ignored. Otherwise the blur runs off the main thread with
        // radius 5 and sampling 4, then fades into the view over 500 ms.
        Blurry.with(context).radius(5).sampling(4).async().animate(500).from(bitmap).into(imageView);
    }

    /**
     * 描述：
     * 设置Tab左右间距，可以统一设置，也可以按每个view单独设置
     *
     * @param enableOneTabIndent 是否启动单独设置左右间距
     * @param tabLeftMargin      tabLeftMargin的两个单位是dp
     * @param tabRightMargin     如果enableOneTabIndent 设置为true，那么tabLeftMargin，tabRightMargin无效,tabLeftMargin，tabRightMargin的两个单位是dp
     * @return void
     */
    public static void setTabIndent(TabLayout tabs, boolean enableOneTabIndent, int tabLeftMargin, int tabRightMargin) {
        // Reads the private fields slidingTabIndicator and textView (design 28) by reflection. Any failure is caught
        // and logged, leaving the tabs as far as the loop got.
        try {
            Field field = tabs.getClass().getDeclaredField("slidingTabIndicator");
            field.setAccessible(true);
            LinearLayout tabStrip = (LinearLayout) field.get(tabs);
            // Margins are converted from dp to pixels with the system display metrics, not the
            // tab's own context.
            int indentIntTabLeftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabLeftMargin, Resources.getSystem().getDisplayMetrics());
            int indentIntTabRightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabRightMargin, Resources.getSystem().getDisplayMetrics());
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                View tabView = tabStrip.getChildAt(i);
                Field textViewField = tabView.getClass().getDeclaredField("textView");
                textViewField.setAccessible(true);
                TextView mTextView = (TextView) textViewField.get(tabView);
                // Padding is cleared before the margins are set, so only the margins space the
                // tabs.
                tabView.setPadding(0, 0, 0, 0);
                // In per-tab mode, each tab's margin is its text view's left offset inside the
                // tab, read after the padding reset. If layout has not run yet, this offset is 0.
                int width = mTextView.getLeft();
                int margin = 0;
                // Width 0 with weight 1 gives every tab an equal share of the strip's width.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(margin, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                if (enableOneTabIndent) {
                    params.leftMargin = width;
                    params.rightMargin = width;
                } else {
                    params.leftMargin = indentIntTabLeftMargin;
                    params.rightMargin = indentIntTabRightMargin;
                }
                tabView.setLayoutParams(params);
                tabView.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
