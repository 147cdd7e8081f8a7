/*
 * Lets the user edit an HTML string in a rich-text editor and hand the edited HTML back to the
 * caller. The HTML goes in and out through App.stashObject and App.takeObject, keyed on this
 * class, and not through intent extras. startAction stashes the source HTML and starts this screen
 * for a result. onCreate takes the stashed HTML and loads it into the editor. The OK button
 * stashes the editor's HTML under the same key and returns RESULT_OK.
 */
package com.pelvara.app.oa.mail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.view.RichEditor;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.App;

/**
 * Description: 邮件中编辑原文（富文本编辑器）
 */
public class EditOriginalActivity extends EmailBaseActivity {
    /**
     * Intent extra key for the navigation title. startAction writes it and onCreate reads it.
     */
    private static String titleExtraKey = "_title";

    private RichEditor richEditor;

    /**
     * The stash must be written before the activity starts, because onCreate reads it.
     */
    public static void startAction(Activity activity, String title, String srcHtml) {
        App.stashObject(EditOriginalActivity.class, srcHtml);
        Intent intent = new Intent(activity, EditOriginalActivity.class);
        intent.putExtra(titleExtraKey, title);
        // The caller's onActivityResult must check request code 110.
        activity.startActivityForResult(intent, 110);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_edit_original_email);

        setNaviRightListener(getString(R.string.email_ok), new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Intent intent = new Intent();
                // The returned intent carries no data, so the caller must read the edited HTML
                // from the stash under this class key.
                App.stashObject(EditOriginalActivity.class, richEditor.getHtml());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        String title = getIntent().getStringExtra(titleExtraKey);
        setNaviTitle(title);
        setNaviLeftListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Back closes the screen without stashing the edited HTML or setting RESULT_OK.
                EditOriginalActivity.this.finish();
            }
        });
        // The editor must be found before setHtml is called below. The OK listener registered
        // earlier reads it only later, when tapped.
        richEditor = (RichEditor)findViewById(R.id.re_content);
        String originalContent = (String) App.takeObject(EditOriginalActivity.class);
        richEditor.setHtml(originalContent);
    }
}
