/*
 * Builds a dialog with two actions. One action only dismisses. The other records a timed analytics
 * event, tries to open a web page through a custom-scheme view intent, and then dismisses. The
 * page address joins the default SSL HTTP base from Account with a fixed path, and is passed
 * together with a title as query parameters of that intent URI.
 */
package com.pelvara.lib.account.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.statistic.PelvaraAgent;

public class ProbationUseErrorDialog extends Dialog {

        public ProbationUseErrorDialog(Context context) {
            super(context, R.style.CustomerDialog);
        }

        public static class Builder {

            private Context context;

            public Builder(Context context) {
                this.context = context;
            }

            public ProbationUseErrorDialog build() {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Declared final so the anonymous listeners can dismiss it.
                final ProbationUseErrorDialog dialog = new ProbationUseErrorDialog(context);
                View layout = inflater.inflate(R.layout.dialog_probation_enter_meinfo, null);
                dialog.addContentView(layout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                TextView textViewJoin = (TextView) layout.findViewById(R.id.dialog_probation_enter_meinfo_know);
                textViewJoin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PelvaraAgent.trackTimedEvent("M10560");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String url = Account.getInstance().getDefaultSslHttpUri() + "h5/organizations/new.html?from=freeTrials";
                        intent.setData(Uri.parse("gct://webactivity?title= 注册"+"&url=" + url));
                        // If no installed activity handles the custom scheme, startActivity throws
                        // ActivityNotFoundException, and a toast is shown instead of crashing.
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            App.showToast("啊噢，出了点问题，请稍后再试～");
                        }
                        // Dismissal happens whether or not the launch succeeded.
                        dialog.dismiss();
                    }
                });
                TextView textView = (TextView) layout.findViewById(R.id.dialog_probation_enter_meinfo_apply);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This action only closes the dialog, with no tracking or navigation.
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(layout);
                return dialog;
            }
        }
}
