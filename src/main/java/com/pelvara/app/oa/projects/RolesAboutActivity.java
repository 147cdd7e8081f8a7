/*
 * Builds a static help page in code: one intro paragraph chosen by the "isProjectRoot" extra, then
 * a heading and a description for each row of PERMISSIONS. The views are created and filled before
 * setContentView and then placed into the content area of the toolbar layout. addText is the one
 * helper that creates every text line with its color, size and top margin.
 */
package com.pelvara.app.oa.projects;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;

/**
 * Explains the network-disk permissions a folder's permission group can hold. For a project's
 * root folder ("isProjectRoot") it also explains that groups are made of project roles.
 */
public class RolesAboutActivity extends BaseActivity {
    /**
     * Each row is a pair: index 0 is the permission name shown as a heading, and index 1 is its
     * description shown below. The nine rows are shown in this order.
     */
    private static final String[][] PERMISSIONS = {
            {"预览", "可以查看文件夹中的文件"},
            {"上传/新建", "可以上传文件、新建文件夹"},
            {"下载", "可以下载文件"},
            {"复制", "可以复制文件和文件夹"},
            {"移动", "可以移动文件和文件夹"},
            {"重命名", "可以重命名文件和文件夹"},
            {"删除", "可以删除文件和文件夹"},
            {"设置", "可以设置文件夹的权限"},
            {"编辑", "可以在线编辑文档"},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("权限说明");
        // Defaults to false, so callers that pass nothing get the general folder text.
        boolean projectRoot = getIntent().getBooleanExtra("isProjectRoot", false);
        ScrollView scrollView = new ScrollView(this);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels, e.g. 32 px at density 2.0. It is the outer padding and the intro's top
        // margin, and half of it goes above each heading.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        content.setPadding(pad, pad, pad, pad);
        scrollView.addView(content, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addText(content, projectRoot
                ? "项目根目录的权限按项目角色分组，同一角色的成员拥有相同的权限。"
                : "文件夹的权限按权限组设置，同一权限组的成员拥有相同的权限。", "#666666", 14, pad);
        for (String[] permission : PERMISSIONS) {
            addText(content, permission[0], "#333333", 16, pad / 2);
            // With no top margin, each description sits right under its heading.
            addText(content, permission[1], "#999999", 14, 0);
        }
        setContentView(R.layout.activity_toolbar_content);
        ((ViewGroup) findViewById(R.id.toolbar_content)).addView(scrollView);
        initToolbar();
    }

    /**
     * sp is the text size in scaled pixels; topMargin is in plain pixels.
     */
    private void addText(LinearLayout parent, String text, String color, int sp, int topMargin) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.parseColor(color));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;
        parent.addView(view, params);
    }
}
