/*
 * Picture-code check, reached when the server answers 10080 during recovery. It loads an image
 * code for the mobile number from "verifycode/imgcode/{mobile}" and lets the user type it. It then
 * posts the mobile number and the typed code as URL parameters to "verifycode/verifyimgcode". On
 * success it goes back to ResetPasswordActivity and asks for a new SMS code; on failure it shows
 * the message, reloads the picture and clears the input.
 */
package com.pelvara.lib.account.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.ActivePic;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class ResetPasswordPicAuthActivity extends BaseActivity implements View.OnClickListener {


    private EditText picEdit;
    private ImageView picImage;
    private TextView errorText;
    /**
     * Holds the last bitmap decoded from a successful load. Each later successful load that
     * decodes a bitmap replaces it.
     */
    private Bitmap cachedBitmap = null;
    private String mobile;

    public static Intent getIntent(Context context, String mobile){
        Intent intent = new Intent(context,ResetPasswordPicAuthActivity.class);
        intent.putExtra("mobile",mobile);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Comes from the extra set by getIntent and is used in both the image URL and the verify
        // parameters.
        mobile = intent.getStringExtra("mobile");
        setContentView(R.layout.activity_reset_passward_pic_auth);
        initToolbar();

        setTitle("忘记密码");
        findViewById(R.id.nextBtn).setOnClickListener(this);
        TextView changePic = (TextView) findViewById(R.id.change_pic);
        // Underlines the "change picture" text so it reads as a link.
        changePic.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        changePic.getPaint().setAntiAlias(true);
        changePic.setTextColor(0xFF1B9CF1);
        changePic.setOnClickListener(this);

        picEdit = (EditText) findViewById(R.id.pic_edittext);
        picImage = (ImageView) findViewById(R.id.pic_imgview);
        picImage.setOnClickListener(this);
        errorText = (TextView) findViewById(R.id.error_textview);

        loadPicture();
    }

    private void loadPicture(){
        PelvaraRestClient.get(this, String.format("verifycode/imgcode/%s", mobile), null, new WbgResponseCallback<WbgResponse<ActivePic>>() {
            @Override
            public void onSuccess(WbgResponse<ActivePic> response) {
                // Only a non-null data object with a non-null bitmap replaces the image. Otherwise
                // the previous picture stays on screen.
                if (response.data != null){
                    cachedBitmap = response.data.getBitmap();
                    if (cachedBitmap != null) {
                        picImage.setImageBitmap(cachedBitmap);
                    }
                }
            }

            @Override
            public void onError(String errorType, String message) {
                Toast.makeText(ResetPasswordPicAuthActivity.this, "图片获取失败，请重试！", Toast.LENGTH_LONG).show();
            }
        });
        // Puts whatever bitmap is cached at this point back onto the image view.
        if (cachedBitmap != null) {
            picImage.setImageBitmap(cachedBitmap);
        }
    }

    private void submitPicCode(){
        // The mobile number and the typed code travel as URL parameters; the JSON body is an empty
        // object.
        HashMap<String,String> urlPara = new HashMap<String,String>();
        urlPara.put("mobile",mobile);
        urlPara.put("icode",picEdit.getText().toString());
        PelvaraRestClient.post(this, "verifycode/verifyimgcode", urlPara, new JSONObject().toString(), new PelvaraRestClient.SuccessCallBack(){
            @Override
            public void onResult(String status, Object result) {
                super.onResult(status, result);
                Intent intent = new Intent(ResetPasswordPicAuthActivity.this,ResetPasswordActivity.class);
                startActivity(intent);
                // Goes back to the SMS step with a toast asking the user to request a new SMS
                // code.
                Toast.makeText(ResetPasswordPicAuthActivity.this,"请重新获取短信验证",Toast.LENGTH_LONG).show();
                finish();
            }
        }, new PelvaraRestClient.FailCallBack(){
            @Override
            public void onFail(Context context, int resultCode, String code, String message) {
                errorText.setText(message);
                errorText.setVisibility(View.VISIBLE);
                // A failed check loads a new picture and clears the typed code. The error text
                // stays visible here, unlike the click paths, which hide it.
                refreshPicCode();
            }
        });
    }

    private void refreshPicCode(){
        loadPicture();
        picEdit.setText("");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.nextBtn) {
            submitPicCode();
        } else if (id == R.id.change_pic) {
            // Both the link and a tap on the image reload the picture and hide any earlier error.
            refreshPicCode();
            errorText.setVisibility(View.INVISIBLE);
        } else if (id == R.id.pic_imgview) {
            refreshPicCode();
            errorText.setVisibility(View.INVISIBLE);
        }
    }
}
