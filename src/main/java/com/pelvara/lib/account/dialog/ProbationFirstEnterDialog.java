/*
 * Builds a styled dialog with two actions. One action only dismisses. The other records a timed
 * analytics event, posts an EventBusApply on the default EventBus so any subscriber can react, and
 * then dismisses. Before returning the dialog unshown, the builder also recolors parts of one text
 * view's layout text with foreground spans.
 */
package com.pelvara.lib.account.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.lib.account.R;
import com.pelvara.lib.account.evevtbus.EventBusApply;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

public class ProbationFirstEnterDialog extends Dialog {

      public ProbationFirstEnterDialog(Context context) {
          super(context, R.style.CustomerDialog);
      }

      public static class Builder {

          private Context context;

          public Builder(Context context) {
              this.context = context;
          }

          public ProbationFirstEnterDialog build() {
              LayoutInflater inflater = (LayoutInflater) context
                      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              // Declared final so both listeners can dismiss the instance being built.
              final ProbationFirstEnterDialog dialog = new ProbationFirstEnterDialog(context);
              View layout = inflater.inflate(R.layout.dialog_probation_enter_branch, null);
              dialog.addContentView(layout, new ViewGroup.LayoutParams(
                      ViewGroup.LayoutParams.WRAP_CONTENT,
                      ViewGroup.LayoutParams.WRAP_CONTENT));
              TextView textView = (TextView) layout.findViewById(R.id.dialog_probation_enter_branch_know);
              textView.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      dialog.dismiss();
                  }
              });
              TextView textViewJoin = (TextView) layout.findViewById(R.id.dialog_probation_enter_branch_apply);
              textViewJoin.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      // The analytics event is recorded before the bus post, and the dialog is
                      // dismissed only after both.
                      PelvaraAgent.trackTimedEvent("M10559");
                      EventBus.getDefault().post(new EventBusApply());
                      dialog.dismiss();
                  }
              });

              TextView textView2 = (TextView) layout.findViewById(R.id.probation_dialog_enter_branch_text);
              // The text comes from the inflated layout and must be at least 14 characters long,
              // or the negative end offset below makes setSpan throw.
              String content = textView2.getText().toString();
              SpannableStringBuilder style=new SpannableStringBuilder(content);
              ForegroundColorSpan black = new ForegroundColorSpan(Color.parseColor("#666666"));
              ForegroundColorSpan gray = new ForegroundColorSpan(Color.parseColor("#4A90E2"));
              style.setSpan(black, 0, content.length() -14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 前面部分 深颜色
              // Span ends are exclusive, so with a 20-character text this colors indices 7 through
              // 18, leaving index 6 and the final character at index 19 outside it.
              style.setSpan(gray, content.length() -13, content.length() -1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
              style.setSpan(black, content.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
              textView2.setText(style);
              dialog.setContentView(layout);
              return dialog;
          }
      }
}
