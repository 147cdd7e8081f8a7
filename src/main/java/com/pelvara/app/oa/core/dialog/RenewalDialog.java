/*
 * Shows a centred, non-cancelable notice built from a string resource template; its button closes
 * it and records an analytics event. onCreate must run, through showing the dialog, before
 * setMessage, because setMessage writes into messageView and uses textColor, and both are set
 * there. setMessage fills four placeholders: the count and time in colour, the department as plain
 * text and the phone number as an underline-free tel: link.
 */
package com.pelvara.app.oa.core.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

public class RenewalDialog extends Dialog {
    TextView messageView;
    Button confirmButton;
    int textColor;

    public RenewalDialog(Context context) {
        this(context, R.style.Theme_at_her);
    }

    public RenewalDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.CENTER;
        windowParams.gravity = Gravity.CENTER;
        // Width is 70 percent of the screen, so a 1080 px wide screen gives 756 px; height follows
        // the content.
        windowParams.width = (int) (Utils.getScreenWidth(getContext()) * 0.7);
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowParams);
        this.setContentView(R.layout.dialog_renewal);
        // Neither back nor an outside touch closes it; the button below is the only control in the
        // dialog that does.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        messageView = (TextView) findViewById(R.id.message);
        confirmButton = (Button) findViewById(R.id.btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PelvaraAgent.trackTimedEvent("M10595");
                dismiss();
            }
        });
        textColor = getContext().getResources().getColor(R.color.official_blue);
    }

    public void setMessage(int count, long timesamp, String dept, String number) {
        String messageFormat = getContext().getString(R.string.renewal_message);
        // The resource is used as a template rather than passed to String.format, so the inserted
        // values can carry spans. Each placeholder must appear in it: a missing one gives an index
        // of -1, and replace then throws.
        SpannableStringBuilder htmlText = new SpannableStringBuilder(messageFormat);
        int countStart = htmlText.toString().indexOf("%1$s");
        int countEnd = countStart + "%1$s".length();
        SpannableString countSpan = SpannableString.valueOf(count + "");
        countSpan.setSpan(new ForegroundColorSpan(textColor), 0, countSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        htmlText.replace(countStart, countEnd, countSpan);

        // Each index is looked up again after the previous replacement, because text of a
        // different length shifts everything after it.
        int timeStart = htmlText.toString().indexOf("%2$s");
        int timeAfter = timeStart + "%2$s".length();
        SpannableString timeSpan = SpannableString.valueOf(DateUtils.formatDate(String.valueOf(timesamp)));
        timeSpan.setSpan(new ForegroundColorSpan(textColor), 0, timeSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        htmlText.replace(timeStart, timeAfter, timeSpan);

        int deptStart = htmlText.toString().indexOf("%3$s");
        int deptEnd = deptStart + "%3$s".length();
        // The department is inserted as plain text with no colour.
        htmlText.replace(deptStart, deptEnd, dept);

        int numberStart = htmlText.toString().indexOf("%4$s");
        int numberEnd = numberStart + "%4$s".length();
        SpannableString numberSpan = SpannableString.valueOf(number);
        // LinkMovementMethod below makes this span tappable, and the standard URLSpan click
        // handling opens the tel: URI.
        numberSpan.setSpan(new URLSpan("tel:" + number), 0, numberSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        htmlText.replace(numberStart, numberEnd, numberSpan);
        messageView.setText(htmlText);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Keeps the platform URLSpan behaviour and only turns off the underline after the default link
     * styling. The lint suppression covers the Parcelable creator this subclass does not declare.
     */
    @SuppressLint("ParcelCreator")
    private class URLSpan extends android.text.style.URLSpan {
        public URLSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
