/*
 * Lets the user cancel their account after accepting a notice. The cancel button opens a
 * confirmation dialog only when agreedToTerms is set. Tapping the notice text toggles that flag
 * and swaps the checkbox drawable, while a clickable span inside the text opens LogOutDocActivity.
 * Confirming sends a PUT to "api/contacts/<userId>" with a status field. Only a successful
 * response flushes cached statistics, sets the result, logs out locally and resets the upgrade
 * reminder time.
 */
package com.pelvara.lib.account.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.statistic.PelvaraAgent;

/**
 * 用户注销
 */
public class LogOutActivity extends BaseActivity {

  /**
   * Starts false each time the activity is created, so the agreement must be ticked again whenever
   * the screen opens.
   */
  boolean agreedToTerms = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_logout);
    initToolbar();
    setTitle(R.string.auth_logout);
    findViewById(R.id.tvLogOut).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (agreedToTerms) {
          showConfirmDialog();
        } else {
          showToast("请先同意《注销须知》");
        }
      }
    });
    final TextView docView = (TextView) findViewById(R.id.tvLogOutDoc);
    SpannableStringBuilder builder = new SpannableStringBuilder();
    // The text is six prefix characters followed by the six-character 《注销须知》. Indices 6 to 12,
    // with the end exclusive, therefore cover exactly the bracketed title.
    builder.append("已阅读并同意《注销须知》");
    ClickableSpan span = new ClickableSpan() {
      @Override
      public void onClick(@NonNull View widget) {
        startActivity(new Intent(LogOutActivity.this, LogOutDocActivity.class));
      }
    };
    // Both spans share this range. With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge
    // would not join the span.
    builder.setSpan(span, 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    ForegroundColorSpan blueColorSpan = new ForegroundColorSpan(
        getResources().getColor(R.color.blue_normal));
    builder.setSpan(blueColorSpan, 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    docView.setText(builder);
    // LinkMovementMethod lets the ClickableSpan receive taps. Without it, the title would only be
    // colored.
    docView.setMovementMethod(LinkMovementMethod.getInstance());
    docView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each tap on the text flips the flag, and the start-side drawable mirrors it: the
        // selected checkbox when agreed, the normal one otherwise.
        agreedToTerms = !agreedToTerms;
        if (agreedToTerms) {
          docView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.login_cb_sel, 0, 0, 0);
        } else {
          docView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.login_cb_normal, 0, 0,
              0);
        }
      }
    });
  }


  private void showConfirmDialog() {
    AlertDialog dialog = new AlertDialog.Builder(this)
        .setTitle("确定注销账号吗？")
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        })
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The positive button only starts the request. The screen stays open until the server
            // answers.
            requestLogout();
          }
        }).create();
    dialog.show();
  }

  private void requestLogout() {
    JsonObject params = new JsonObject();
    params.addProperty("status", "2");
    // The path includes the current user id, so the request depends on Account holding a logged-in
    // user.
    PelvaraRestClient.putRequest("api/contacts/" + Account.getInstance().getUserId())
        .setJsonBody(params.toString())
        .setTag(this)
        .enqueue(new WbgResponseCallback<WbgResponse<Profile>>() {
          @Override
          public void onSuccess(WbgResponse<Profile> response) {
            completeLogout();
          }

          // On failure the user sees the server message, and no local logout happens.
          @Override
          public void onError(String errorCode, String errorMessage) {
            showToast(errorMessage);
            PelvaraLog.trace("api/contacts==" + errorMessage);
          }
        });
  }

  private void completeLogout() {
    // Cached statistics are sent before the local logout in Account.doLogout.
    PelvaraAgent.sendCachedData(getApplicationContext(), true);
    // Result code 20 and an empty intent go to whichever activity started this one for a result.
    setResult(20, new Intent());
    Account.doLogout(this);
    // 重置升级提醒时间
    setUpgradeLastRemindTime(0L);
  }

  /**
   * Writes synchronously with commit into the "upgrade_shared_preferences" file. Passing 0 resets
   * the stored last-remind time.
   */
  public static void setUpgradeLastRemindTime(long time) {
    String prefsName = "upgrade_shared_preferences";
    App.application.getSharedPreferences(
        prefsName, Context.MODE_PRIVATE).edit().
        putLong("com_pelvara_oa_upgrade_last_remind_time", time).commit();
  }

}
