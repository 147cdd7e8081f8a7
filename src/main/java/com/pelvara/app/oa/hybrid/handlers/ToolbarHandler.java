/*
 * Applies a toolbar setup sent from page JS to the hosting activity's app bar: colors, visibility,
 * title, right-side menu items and how back presses behave. The constructor sends navigation-icon
 * clicks to HybridActivity.onToolbarBackPressed rather than to this handler. handle stores the
 * left-button flag and its callback in fields, so later calls to onToolbarBackPressed and
 * onHardBackPressed can answer to JS. Right menu items answer through the callback of the handle
 * call that built them, with a JSON payload from buildResponse. Each handle call replaces the
 * left-button state left by the previous one.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.util.IconUtil;
import com.pelvara.app.oa.hybrid.HybridUtils;
import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.log.PelvaraLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolbarHandler extends BaseHandler<ToolbarHandler.Params> {

    @SuppressWarnings("unused")
    class Params {
        String title;
        String bgColor;
        String textColor;
        /**
         * When true, the whole AppBarLayout is hidden, not only the Toolbar.
         */
        boolean hidden;
        /**
         * When true, onHardBackPressed returns true without notifying JS.
         */
        boolean disableHardback;

        LeftButton leftButton;
        RightButton rightButton;
    }

    @SuppressWarnings("unused")
    class LeftButton {
        String text;    // button文本
        boolean icon;
        /**
         * When true, onToolbarBackPressed reports {"button":"left"} to JS and returns true.
         */
        boolean handleByJs;
    }

    @SuppressWarnings("unused")
    class RightButton {
        /**
         * "inline" puts every button directly on the toolbar. Any other value, including null,
         * groups them under one submenu.
         */
        String type;    // 样式
        String groupTitle;
        /**
         * Resolved through IconUtil.getIconResId. A result of -1 means no icon is set.
         */
        String groupIcon;
        List<Button> buttons;
    }

    @SuppressWarnings("unused")
    class Button {
        String icon;
        String text;
    }

    private AppBarLayout mAppbar;
    private Toolbar mToolbar;

    @SuppressWarnings("all")
    private boolean mDisableHardback = false;

    // left
    private boolean mHandleByJs = false;
    /**
     * Callback from the latest handle call that carried a leftButton. It is null when that call
     * had none.
     */
    private JSCallback mCallback = null;

    public ToolbarHandler(BaseHybridFragment fragment) {
        super(fragment);

        mAppbar = (AppBarLayout) mActivity.findViewById(R.id.appbar);
        mToolbar = mActivity.getToolbar();

        mToolbar.setPopupTheme(R.style.ToolbarPopupThemeBelowToolbar);
        mToolbar.setNavigationOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ((HybridActivity) mActivity).onToolbarBackPressed();
            }
        });
    }

    @Override
    public void handle(WBGWebView view, Params params, JSCallback callback, String msgId) {

        // A null params changes nothing and sends no response to the callback.
        if (params == null) {
            PelvaraLog.debug(TAG, "params is null!");
            return;
        }

        if (mToolbar == null) {
            PelvaraLog.debug(TAG, "toolbar is null");
            return;
        }

        HybridUtils.applyToolbarStyle(mActivity, mToolbar, params.bgColor, params.textColor);   // 设置背景色和字体颜色
        // GONE collapses the app bar's space instead of leaving a blank area.
        mAppbar.setVisibility(params.hidden ? View.GONE : View.VISIBLE);        // 隐藏/显示toolbar
        // A null or empty title keeps the current title.
        if (!TextUtils.isEmpty(params.title)) {
            mToolbar.setTitle(params.title);                                    // 修改标题
        }

        // Without a leftButton, back presses stop being forwarded to JS.
        if (params.leftButton == null) {
            mHandleByJs = false;
            mCallback = null;
        } else {
            LeftButton leftButton = params.leftButton;
            mHandleByJs = leftButton.handleByJs;
            mCallback = callback;

            if (!TextUtils.isEmpty(leftButton.text)) {
                PelvaraLog.debug(TAG, "左边文字");
            }

            if (!leftButton.icon) {
                PelvaraLog.debug(TAG, "左边图标");
            }
        }

        // Set before the early return below, so the flag takes effect even when no right buttons
        // are sent.
        mDisableHardback = params.disableHardback;
        Menu menu = mToolbar.getMenu();
        // With no rightButton the menu is not cleared, so items from an earlier call stay in
        // place.
        if (menu == null || params.rightButton == null) {
            mDisableHardback = params.disableHardback;
            return;
        }

        // Clearing first keeps repeated calls from piling up items. It also lets getItem(i) below
        // match the i-th button added.
        menu.clear();
        RightButton rightButton = params.rightButton;

        List<Button> buttons = rightButton.buttons;
        // An empty or null list leaves the menu cleared with no items.
        if (buttons == null || buttons.size() <= 0) return;

        if ("inline".equals(rightButton.type)) {

            for (int i = 0; i < buttons.size(); i++) {
                Button button = buttons.get(i);
                // Every item gets id 0 and order i. Clicks are told apart by the captured data,
                // not by id.
                menu.add(0, 0, i, button.text);

                MenuItem item = menu.getItem(i);
                if (!TextUtils.isEmpty(button.icon)) {
                    int resId = IconUtil.getIconResId(button.icon);
                    if (resId != -1) {
                        item.setIcon(resId);
                    }
                }
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                // For the third button this gives {"button":"right","buttonIndex":2}.
                final JSONObject data = buildResponse("right", i);
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        callback.respond(NativeResponse.successWithData(data));
                        return true;
                    }
                });
            }
            return;

        } else {
            String groupTitle = rightButton.groupTitle;
            if (TextUtils.isEmpty(groupTitle)) {
                groupTitle = "";
            }

            final int iconResId;
            if (TextUtils.isEmpty(rightButton.groupIcon)) {
                iconResId = -1;
            } else {
                iconResId = IconUtil.getIconResId(rightButton.groupIcon);
            }

            // The submenu is the only item in the cleared menu, which is why getItem(0) below
            // refers to it.
            SubMenu group = menu.addSubMenu(groupTitle);

            if (iconResId != -1) {
                // With an icon present, the submenu header title is set to empty.
                group.setHeaderTitle("");
                group.setIcon(iconResId);
            }

            menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            for (int i = 0; i < buttons.size(); i++) {
                Button button = buttons.get(i);
                group.add(button.text);

                MenuItem item = group.getItem(i);
                if (!TextUtils.isEmpty(button.icon)) {
                    int resId = IconUtil.getIconResId(button.icon);
                    if (resId != -1) {
                        item.setIcon(resId);
                    }
                }
                final JSONObject data = buildResponse("right", i);
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        callback.respond(NativeResponse.successWithData(data));
                        return true;
                    }
                });
            }
        }

        mDisableHardback = params.disableHardback;
    }

    /**
     * buttonIndex is added only for "right", so a left press sends just {"button":"left"}. On
     * JSONException the error is logged and the partly filled object is returned.
     */
    private JSONObject buildResponse(String button, int buttonIndex) {
        JSONObject data = new JSONObject();
        try {
            data.put("button", button);
            if ("right".equals(button)) {
                data.put("buttonIndex", buttonIndex);
            }
        } catch (JSONException e) {
            PelvaraLog.error(TAG, e.toString());
        }

        return data;
    }

    /**
     * Returns true whenever handleByJs is set, even with no stored callback. That tells the caller
     * the press was consumed.
     */
    public boolean onToolbarBackPressed() {
        if (mHandleByJs) {
            final JSONObject data = buildResponse("left", 0);
            if (mCallback != null) {
                mCallback.respond(NativeResponse.successWithData(data));
            }
            return true;
        }
        return false;
    }

    // 是否禁用硬件退出键
    public boolean onHardBackPressed() {
        // Short-circuits: when hard back is disabled, JS is not notified and true is returned.
        return mDisableHardback || onToolbarBackPressed();
    }
}
