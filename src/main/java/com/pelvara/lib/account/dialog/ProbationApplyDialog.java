/*
 * Builds a dialog in the CustomerDialog style whose content is one inflated layout, where a single
 * text view dismisses the dialog when tapped. Callers get it from Builder.build, which returns it
 * without showing it.
 */
package com.pelvara.lib.account.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.lib.account.R;

public class ProbationApplyDialog extends Dialog {

    public ProbationApplyDialog(Context context) {
        super(context, R.style.CustomerDialog);
    }

    public static class Builder {

        private Context context;

        public Builder(Context context) {
            this.context = context;
        }
        public ProbationApplyDialog build(){
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Declared final so the click listener below can dismiss the same instance that is
            // returned.
            final ProbationApplyDialog dialog = new ProbationApplyDialog(context);
            View layout = inflater.inflate(R.layout.dialog_probation_enter_apply_finish, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView textView=(TextView)layout.findViewById(R.id.dialog_probation_enter_apply_finish);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Installs the layout as the window's content last, after its listener is wired.
            dialog.setContentView(layout);
            return dialog;
        }

    }

}
