/*
 * Collects feedback made of free text, a module picked from a server-supplied list, and one of two
 * fixed types, and posts them as JSON. Module and type choices both go through
 * FeedBackChooseActivity, using request codes 7001 and 7002, and come back in onActivityResult.
 * The draft lives in the static textValue, so it survives leaving the screen and is restored in
 * onCreate. Only a successful post clears it.
 */
package com.pelvara.app.oa.work.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.work.model.FeedBackDate;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.statistic.PelvaraAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈Activity
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so the draft is shared across instances and outlives the activity. It is reset only
     * after a successful submit.
     */
    public static String textValue;
    private EditText contentEdit;
    private TextView moduleText;
    private TextView typeText;

    /**
     * Stays null until the module-list request succeeds.
     */
    private String[] moduleTypes;
    /**
     * Index into moduleTypes, where -1 means no module has been chosen yet.
     */
    private int selectedModule = -1;
    /**
     * A 1-based type code sent to the server. The picker uses 0-based positions, so code 1 maps to
     * position 0 and code 2 to position 1.
     */
    private int feedbackType = 1;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.next_step);
        menuItem.setTitle("提交");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next_step) {
            // Stores the current text in the static draft before validation, so the text is kept
            // even when the submit is rejected.
            textValue = contentEdit.getText().toString();
            profiledExec(textValue);
            PelvaraAgent.trackTimedEvent("");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_text);
        initToolbar();
        setTitle("意见反馈");
        contentEdit = (EditText) findViewById(R.id.edit_textview);
        // Restores the draft, and setSelection then puts the caret after it.
        contentEdit.setText(textValue);
        contentEdit.setSelection(contentEdit.getText().length());
        findViewById(R.id.textView_feedback_btn).setOnClickListener(this);
        findViewById(R.id.type_arrow).setOnClickListener(this);
        moduleText = (TextView) findViewById(R.id.textView_feedback_choose);
        moduleText.setOnClickListener(this);
        typeText = (TextView) findViewById(R.id.tv_type_choose);
        typeText.setOnClickListener(this);
        /*
         * 处理当编辑框无文本，按返回键直接返回的问题
		 */
        contentEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On back with an empty field, the screen closes at once and the key is consumed.
                if (contentEdit.getText().length() == 0 && keyCode == KeyEvent.KEYCODE_BACK) {
                    FeedBackActivity.this.finish();
                    return true;
                }
                return false;
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                PelvaraAgent.trackTimedEvent("");
            }
        });
        loadModuleTypes();
    }

    private void loadModuleTypes() {
        // Fills moduleTypes asynchronously. Until that succeeds, the module picker gets a null
        // list and onActivityResult ignores its result.
        PelvaraRestClient.get(this, "feedback/types", null, new WbgResponseCallback<WbgResponse<FeedBackDate>>() {
            @Override
            public void onError(String code, String message) {
                Toast.makeText(FeedBackActivity.this, "获取模块类型失败,请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<FeedBackDate> response) {
                FeedBackDate feedBackDate = response.data;
                // Copies the response list into an array so it can be passed as a String array
                // extra.
                moduleTypes = new String[feedBackDate.types.size()];
                for (int i = 0; i < feedBackDate.types.size(); i++) {
                    moduleTypes[i] = feedBackDate.types.get(i);
                }
            }
        });
    }

    public void profiledExec(String text) {
        // Submitting needs the module label changed from its placeholder and non-empty text. The
        // label changes only in onActivityResult while moduleTypes is non-empty, and there
        // selectedModule is always set to a chosen index or to 0.
        if ("请选择模块".equals(moduleText.getText().toString()) || text.isEmpty()) {
            Toast.makeText(FeedBackActivity.this, "请选择模块并填写反馈意见后提交", Toast.LENGTH_SHORT).show();
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("content", text);
                jsonObject.put("type", feedbackType);
                jsonObject.put("module", moduleTypes[selectedModule]);
            } catch (JSONException e) {
                PelvaraLog.logException(e);
            }
            PelvaraRestClient.post(this, "feedback", null, jsonObject.toString(), new WbgResponseCallback<WbgResponse<Void>>() {
                @Override
                public void onError(String code, String message) {
                    Toast.makeText(FeedBackActivity.this, message, Toast.LENGTH_SHORT).show();
                    // The static draft keeps the unsent text, so reopening the screen restores it.
                    textValue = text;
                }

                @Override
                public void onSuccess(WbgResponse<Void> response) {
                    Toast.makeText(FeedBackActivity.this, R.string.feedback_info, Toast.LENGTH_SHORT).show();
                    textValue = "";
                    finish();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // One picker screen serves both choices, and the request code tells their results apart.
        Intent intent = new Intent(FeedBackActivity.this, FeedBackChooseActivity.class);
        if (id == R.id.textView_feedback_btn || id == R.id.textView_feedback_choose) {
            intent.putExtra("list", moduleTypes);
            // Sends -1 when no module has been chosen yet, and the picker shows that as the first
            // row.
            intent.putExtra("selectitem", selectedModule);
            startActivityForResult(intent, 7001);
        } else if (id == R.id.type_arrow || id == R.id.tv_type_choose) {
            intent.putExtra("list", new String[]{"操作类问题", "需求类问题"});
            // Turns the 1-based type code into the picker's 0-based position.
            intent.putExtra("selectitem", feedbackType - 1);
            startActivityForResult(intent, 7002);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 7001) {
            // Module list may not have loaded (e.g. network failure)
            if (moduleTypes == null || moduleTypes.length == 0) {
                return;
            }
            // The picker answers with result code 7001 for a real choice. Any other code, such as
            // a back press, takes the else branch, which still shows a module and defaults to the
            // first one when none was chosen.
            if (resultCode == 7001) {
                selectedModule = data.getIntExtra("chooseResult", 0);
                moduleText.setText(moduleTypes[selectedModule]);
                moduleText.setTextColor(Color.parseColor("#000000"));
            } else {
                if (selectedModule == -1) {
                    selectedModule = 0;
                }
                moduleText.setText(moduleTypes[selectedModule]);
                moduleText.setTextColor(Color.parseColor("#000000"));
            }
        } else if (requestCode == 7002) {
            if (resultCode == 7001) {
                // Any other result keeps the previous type. For example, choosing position 1 gives
                // feedbackType 2.
                feedbackType = data.getIntExtra("chooseResult", 0) + 1;
            }
            typeText.setText(feedbackType == 1 ? "操作类问题" : "需求类问题");
        }

    }
}
