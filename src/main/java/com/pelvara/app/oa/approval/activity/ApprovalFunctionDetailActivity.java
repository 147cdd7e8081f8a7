/*
 * Shows a title and an HTML text passed in as extras, first putting thousands separators into each
 * number inside em tags. onCreate binds the views and reads the extras. formatNumbers rewrites the
 * text, and showContent converts the em tags with StringUtils.emToFontTag and renders the result
 * with Html.fromHtml.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.StringUtils;

public class ApprovalFunctionDetailActivity extends BaseActivity {

    public static final String INTENT_FORMAT = "_intent_format";
    public static final String INTENT_TITLE = "_intent_title";

    public static void navApprovalFunctionDetailActivity(Context context, String title, String format) {
        Intent intent = new Intent(context, ApprovalFunctionDetailActivity.class);
        intent.putExtra(INTENT_FORMAT, format);
        intent.putExtra(INTENT_TITLE, title);
        context.startActivity(intent);
    }

    String format;

    @BindView(R.id.content)
    TextView mContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_function_detal_activity_layout);
        ButterKnife.bind(this);
        initToolbar();
        // formatNumbers must finish before showContent, which renders the rewritten format.
        formatNumbers();
        showContent();
    }

    private void formatNumbers() {
        if (getIntent() == null) {
            return;
        }
        if (getIntent().hasExtra(INTENT_FORMAT)) {
            format = getIntent().getStringExtra(INTENT_FORMAT);
        }
        if (getIntent().hasExtra(INTENT_TITLE)) {
            setTitle(getIntent().getStringExtra(INTENT_TITLE));
        }

        // index moves past each em span, and the loop ends once indexOf finds no further opening
        // tag.
        int index = 0;
        while (true) {
            int startIndex = format.indexOf("<em>", index);
            if (startIndex == -1) {
                return;
            }
            index = format.indexOf("</em>", index);
            // The text between the tags is rewritten only if Double.parseDouble accepts it.
            // Otherwise index++ moves the search on and the span is left as it was.
            final String temp = format.substring(startIndex + 4, index);
            try {
                Double.parseDouble(temp);
                String result = StringUtils.addThousandsSeparator(temp);

                // Rewrites only the number text inside this span.
                format = format.substring(0, startIndex + 4) + result + format.substring(index);
                // Shifts index by the change in length, so it lands one past the start of the
                // closing tag in the new string. For example, if "1234" (4 chars) becomes a 5-char
                // result, index grows by 2.
                index = index + 1 + result.length() - temp.length();

            } catch (NumberFormatException e) {
                index++;
            }

        }
    }

    private void showContent() {

        mContentView.setText(Html.fromHtml(StringUtils.emToFontTag(format)));

    }
}
