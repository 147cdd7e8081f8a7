/*
 * Edits a single image and returns the result to the caller. runActivity starts the screen for a
 * result with REQUEST_CODE. initIntentData reads the path, a bit mask of enabled tools and the
 * send-button label, and initViews shows only the tool buttons whose bits are set. The image loads
 * once, on the first window focus change: an http or https URL is downloaded in a background
 * AsyncTask, and any other path goes straight to PicEditView. Tool buttons switch PicEditView
 * between draw, text, cut and idle modes, while hideAllViews and showAllViews hide and restore the
 * bars around them.
 */
package com.lanritor.file.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.file.R;
import com.lanritor.file.view.ColorPickerView;
import com.lanritor.file.view.PicEditView;
import com.lanritor.file.view.TextInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片编辑页面
 */
public class PhotoEditorActivity extends BaseActivity implements View.OnClickListener, ColorPickerView.OnColorChangeListener, PicEditView.OnTextClickListener {
    public static final String PATH = "path";
    public static final String FLAG = "flag";
    public static final String POSITIVE_TEXT = "positive_text";
    /**
     * Bits combined into the FLAG extra; each bit shows one tool. For example, F_PAINT | F_CUT = 2
     * | 16 = 18 shows only the draw and crop buttons and also hides the color picker.
     */
    public static final int F_DELETE = 1 << 0;
    public static final int F_PAINT = 1 << 1;
    public static final int F_COLOR = 1 << 2;
    public static final int F_TEXT = 1 << 3;
    public static final int F_CUT = 1 << 4;
    /**
     * Request code used by every runActivity overload; callers compare it in onActivityResult to
     * recognise the editor's reply.
     */
    public static final int REQUEST_CODE = 9999;

    private String imagePath;
    private String positiveText;
    /**
     * Written by the background download and returned from it; it is null when the connection
     * fails, decoding fails or memory runs out.
     */
    private Bitmap remoteBitmap = null;
    /**
     * Cleared on the first focus change, so the image loads only once even though focus changes
     * many times.
     */
    private boolean pendingLoad = true;
    /**
     * True while the text panel was opened from an existing text item, so submit replaces that
     * item instead of adding a new one.
     */
    private boolean textEditing = false;
    /**
     * Defaults to F_PAINT | F_TEXT | F_CUT | F_COLOR (30) when FLAG is absent, so the delete tool
     * appears only when a caller asks for it.
     */
    private int editFlags;

    //绘图
    private PicEditView picEditView;
    private ImageView deleteSelectView;
    private ImageView drawSelectView;
    private ImageView addTextSelectView;
    private ImageView cutSelectView;
    private RelativeLayout bottomBar;
    private RelativeLayout addTextContainer;
    private TextView addTextSubmitView;
    private TextView addTextCancelView;
    private EditText addTextEdit;
    private TextView sendPicView;
    private ColorPickerView colorPickerView;
    private RelativeLayout cutViewContainer;
    private ImageView cancelCutView;
    private ImageView okCutView;
    private ImageView cutRotateView;
    private TextView cutResetView;
    private AppBarLayout topBar;

    /**
     * Rebuilt on every onResume. The vertical slides move 200 px; the picker slides run between
     * the picker's left edge and the screen width.
     */
    TranslateAnimation slideDownAnim, slideUpAnim, pickerSlideOutAnim, slideUpInAnim, slideDownInAnim, pickerSlideInAnim;

    /**
     * Sends no FLAG, so the defaults of initIntentData apply and every tool except delete is
     * shown.
     */
    public static void runActivity(Activity activity, String imagePath) {
        Intent intent = new Intent(activity, PhotoEditorActivity.class);
        intent.putExtra(PATH, imagePath);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void runActivity(Activity activity, String imagePath, int flags) {
        Intent intent = new Intent(activity, PhotoEditorActivity.class);
        intent.putExtra(PATH, imagePath);
        intent.putExtra(FLAG, flags);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * positiveText replaces the default "发送" label of the send button.
     */
    public static void runActivity(Activity activity, String imagePath, int flags, String positiveText) {
        Intent intent = new Intent(activity, PhotoEditorActivity.class);
        intent.putExtra(PATH, imagePath);
        intent.putExtra(FLAG, flags);
        intent.putExtra(POSITIVE_TEXT, positiveText);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        // Intent data is read first because initViews uses editFlags and positiveText. toolbar is
        // assigned inside initViews and used on the next lines, so that order matters too.
        initIntentData();
        initViews();
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        initAnimations();
    }

    private void initViews() {
        picEditView = (PicEditView) findViewById(R.id.drawPic);
        deleteSelectView = (ImageView) findViewById(R.id.deleteSelect);
        drawSelectView = (ImageView) findViewById(R.id.picEditSelect);
        addTextSelectView = (ImageView) findViewById(R.id.addTextSelect);
        cutSelectView = (ImageView) findViewById(R.id.picCutSelect);

        addTextContainer = (RelativeLayout) findViewById(R.id.addTextContainer);
        addTextCancelView = (TextView) findViewById(R.id.addTextCancel);
        addTextSubmitView = (TextView) findViewById(R.id.addTextSubmit);
        addTextEdit = (EditText) findViewById(R.id.addText);

        cutViewContainer = (RelativeLayout) findViewById(R.id.cutViewContainer);
        cancelCutView = (ImageView) findViewById(R.id.cancelCut);
        okCutView = (ImageView) findViewById(R.id.okCut);
        cutRotateView = (ImageView) findViewById(R.id.cutRotate);
        cutResetView = (TextView) findViewById(R.id.cutReset);

        deleteSelectView.setOnClickListener(this);
        drawSelectView.setOnClickListener(this);
        addTextSelectView.setOnClickListener(this);
        cutSelectView.setOnClickListener(this);
        addTextCancelView.setOnClickListener(this);
        addTextSubmitView.setOnClickListener(this);
        addTextContainer.setOnClickListener(this);
        sendPicView = (TextView) findViewById(R.id.sendPic);
        bottomBar = (RelativeLayout) findViewById(R.id.bottomBar);
        colorPickerView = (ColorPickerView) findViewById(R.id.colorPickerView);
        topBar = (AppBarLayout) findViewById(R.id.topBar);
        toolbar = (Toolbar) findViewById(R.id.mToolbar);
        colorPickerView.setOnColorChangeListener(this);
        sendPicView.setText(positiveText);

        cancelCutView.setOnClickListener(this);
        okCutView.setOnClickListener(this);
        cutRotateView.setOnClickListener(this);
        cutResetView.setOnClickListener(this);
        picEditView.setOnTextClickListener(this);
        sendPicView.setOnClickListener(this);
        // Each tool button and the color picker are shown only when their bit is set in editFlags;
        // all others are GONE.
        deleteSelectView.setVisibility(((editFlags & F_DELETE) == F_DELETE) ? View.VISIBLE : View.GONE);
        drawSelectView.setVisibility(((editFlags & F_PAINT) == F_PAINT) ? View.VISIBLE : View.GONE);
        addTextSelectView.setVisibility(((editFlags & F_TEXT) == F_TEXT) ? View.VISIBLE : View.GONE);
        cutSelectView.setVisibility(((editFlags & F_CUT) == F_CUT) ? View.VISIBLE : View.GONE);
        colorPickerView.setVisibility(((editFlags & F_COLOR) == F_COLOR) ? View.VISIBLE : View.GONE);
        // Without the paint tool, PicEditView is put into its null mode and the draw icon shows as
        // unselected.
        if ((editFlags & F_PAINT) != F_PAINT) {
            setDrawEditable(false);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("图片编辑");
    }

    private void initIntentData() {
        imagePath = getIntent().getStringExtra(PATH);
        // getIntExtra returns the full default mask only when FLAG is absent; a FLAG of 0 hides
        // every tool.
        editFlags = getIntent().getIntExtra(FLAG, F_PAINT | F_TEXT | F_CUT | F_COLOR);
        if (getIntent().hasExtra(POSITIVE_TEXT)) {
            positiveText = getIntent().getStringExtra(POSITIVE_TEXT);
        } else {
            positiveText = "发送";
        }

    }

    private void initAnimations() {
        // Uses the picker's left and y at the moment onResume runs, so the picker slides start and
        // end at that position.
        float screenWidth = Utils.getScreenWidth();
        slideDownAnim = new TranslateAnimation(0, 0, 0, 200);
        slideUpAnim = new TranslateAnimation(0, 0, 0, -200);
        pickerSlideOutAnim = new TranslateAnimation(colorPickerView.getLeft(), screenWidth, colorPickerView.getY(), colorPickerView.getY());
        slideUpInAnim = new TranslateAnimation(0, 0, 200, 0);
        slideDownInAnim = new TranslateAnimation(0, 0, -200, 0);
        pickerSlideInAnim = new TranslateAnimation(screenWidth, colorPickerView.getLeft(), colorPickerView.getY(), colorPickerView.getY());
        slideDownAnim.setDuration(500);
        slideUpAnim.setDuration(500);
        pickerSlideOutAnim.setDuration(500);
        slideUpInAnim.setDuration(500);
        slideDownInAnim.setDuration(500);
        pickerSlideInAnim.setDuration(500);
        // setFillAfter leaves each view at the animation's end position once its 500 ms run is
        // over.
        slideDownAnim.setFillAfter(true);
        slideUpAnim.setFillAfter(true);
        pickerSlideOutAnim.setFillAfter(true);
        slideUpInAnim.setFillAfter(true);
        slideDownInAnim.setFillAfter(true);
        pickerSlideInAnim.setFillAfter(true);
    }

    MenuItem cancelMenuItem;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_edit_menu, menu);
        cancelMenuItem = menu.findItem(R.id.cancel);
        // The cancel item starts disabled until showCancel enables it, and it is visible only when
        // painting is enabled.
        cancelMenuItem.setEnabled(false);
        cancelMenuItem.setVisible((editFlags & F_PAINT) == F_PAINT);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.cancel) {
            picEditView.cancel();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onColorChange(int color) {
        // One color drives the stroke, the text and the input field, so typed text previews in the
        // color it will be drawn with.
        picEditView.setPaintColor(color);
        picEditView.setTextColor(color);
        addTextEdit.setTextColor(color);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (pendingLoad) {
            pendingLoad = false;
            // downloadBitmap reads only the first element of the array; the two nulls are ignored.
            if (imagePath.startsWith("http://") || imagePath.startsWith("https://"))
                new MyAsyncTask().execute(new String[]{imagePath, null, null});
            else
                picEditView.setImagePath(imagePath);
        }
    }

    @Override
    public void onClick(View v) {
        // Text tool: leaves draw mode, opens an empty panel in the picker's current color, clears
        // focus on existing text and hides the bars.
        if (v == addTextSelectView) {
            setDrawEditable(false);
            addTextShow("", colorPickerView.getColor(colorPickerView.getColorIndex()));
            picEditView.cleanTextFocus();
            bottomBar.setVisibility(View.GONE);
            topBar.setVisibility(View.GONE);
            hideAllViews();
        } else if (v == cutSelectView) {
            setDrawEditable(false);
            hideAllViews();
            cutViewContainer.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
            picEditView.setCutMode();
        } else if (v == addTextCancelView) {
            bottomBar.setVisibility(View.VISIBLE);
            addTextHide();
            addTextEdit.setText("");
            textEditing = false;
            showAllViews();
        } else if (v == addTextSubmitView) {
            bottomBar.setVisibility(View.VISIBLE);
            addTextHide();
            // textEditing picks the path: changeText updates the item opened through onTextClick,
            // and addText creates a new one.
            if (textEditing) {
                picEditView.changeText(null, addTextEdit.getText().toString(), addTextEdit.getCurrentTextColor());
            } else {
                int color = addTextEdit.getCurrentTextColor();
                String text = addTextEdit.getText().toString();
                picEditView.addText(text, color);
            }
            textEditing = false;
            showAllViews();
        } else if (v == cancelCutView) {
            picEditView.cancelCut();
            cutViewContainer.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            showAllViews();
        } else if (v == okCutView) {
            picEditView.cutOk();
            cutViewContainer.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            showAllViews();
        } else if (v == cutRotateView) {
            picEditView.rotateBitmap();
        } else if (v == cutResetView) {
            // After a reset there is nothing to undo, so the reset button is greyed out and
            // disabled.
            picEditView.resetCutMode();
            setCutResetVisiable(false);
        } else if (v == sendPicView) {// 直接将绘画结果回传
            // savePic's returned path goes back under PATH with RESULT_OK; the album screen reads
            // it as "path".
            String picPath = picEditView.savePic();
            Intent intent = new Intent();
            intent.putExtra(PATH, picPath);
            setResult(RESULT_OK, intent);
            finish();
        } else if (v == drawSelectView) {
            // Toggles drawing, based on PicEditView's current mode rather than a local flag.
            setDrawEditable(!picEditView.isDrawMode());
        } else if (v.getId() == R.id.deleteSelect) {
            new MaterialDialog.Builder(PhotoEditorActivity.this)
                    .title("提示")
                    .titleColor(getResources().getColor(R.color.color_333333))
                    .content("确认删除此签名？")
                    .contentColor(getResources().getColor(R.color.color_666666))
                    .positiveText("确认")
                    .positiveColor(getResources().getColor(R.color.official_blue_light))
                    .negativeText("取消")
                    .negativeColor(getResources().getColor(R.color.color_666666))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent intent = new Intent();
                            // On confirmation the literal "delete" is returned in place of a file
                            // path.
                            intent.putExtra(PATH, "delete");
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .build().show();
        }
    }

    public void hideAllViews() {
        // slideUpAnim plays on topBar as it is set GONE; the color picker and toolbar are hidden
        // without animation.
        topBar.startAnimation(slideUpAnim);
        colorPickerView.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
    }

    public void showAllViews() {
        topBar.startAnimation(slideDownInAnim);
        // The color picker comes back only when F_COLOR is enabled, matching initViews.
        colorPickerView.setVisibility(((editFlags & F_COLOR) == F_COLOR) ? View.VISIBLE : View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.VISIBLE);
    }

    public void showCancel(boolean visiable) {
        cancelMenuItem.setEnabled(visiable);
    }

    public void setCutResetVisiable(boolean visiable) {
        // Enabled shows blue text, disabled shows grey, and the enabled state follows the same
        // flag.
        if (visiable) {
            cutResetView.setTextColor(Color.parseColor("#289bf0"));
        } else {
            cutResetView.setTextColor(Color.parseColor("#666666"));
        }
        cutResetView.setEnabled(visiable);
    }

    public void addTextShow(String initText, int initColor) {
        addTextEdit.setTextColor(initColor);
        // Non-empty text is prefilled with the cursor at its end; empty or null text clears the
        // field.
        if (!TextUtils.isEmpty(initText)) {
            addTextEdit.setText(initText);
            addTextEdit.setSelection(initText.length());
        } else {
            addTextEdit.setText("");
        }
        colorPickerView.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        addTextContainer.setVisibility(View.VISIBLE);
        addTextEdit.setVisibility(View.VISIBLE);
        // The field is made focusable and focused before the soft keyboard is toggled, so typing
        // goes into it.
        addTextEdit.setFocusable(true);
        addTextEdit.setFocusableInTouchMode(true);
        addTextEdit.requestFocus();
        toggleSoftInput();
    }

    public void addTextHide() {
        addTextContainer.setVisibility(View.GONE);
        addTextEdit.setVisibility(View.GONE);
        hideSoftInput(addTextEdit);
    }

    /**
     * The draw icon mirrors the mode: selected for draw mode, unselected for null mode.
     */
    public void setDrawEditable(boolean editable) {
        if (editable) {
            drawSelectView.setImageResource(R.drawable.pic_draw_selected);

            picEditView.setDrawMode();
        } else {
            drawSelectView.setImageResource(R.drawable.pic_draw_unselected);
            picEditView.setNullMode();
        }
    }

    @Override
    public void onTextClick(TextInfo info) {
        // Opens the panel with the tapped item's text and color and sets textEditing, so submit
        // calls changeText instead of addText.
        addTextShow(info.getText(), info.color);
        hideAllViews();
        topBar.setVisibility(View.GONE);
        textEditing = true;
    }

    /**
     * Downloads a remote image off the UI thread: doInBackground fetches and decodes it, and
     * onPostExecute hands the bitmap to PicEditView on the UI thread.
     */
    private class MyAsyncTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return downloadBitmap((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showBitmap((Bitmap) result);
        }

        /**
         * Opens an HTTP connection to urls[0], decodes the response stream into remoteBitmap and
         * returns it. BitmapFactory yields null for data it cannot decode.
         */
        protected Bitmap downloadBitmap(String... urls) {
            HttpURLConnection conn = null;
            InputStream inputStream = null;
            try {
                URL url = new URL(urls[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();//连接网络
                inputStream = conn.getInputStream();//以流形式获取服务器内容到用户手机上
                remoteBitmap = BitmapFactory.decodeStream(inputStream);

            } catch (OutOfMemoryError e) {
                remoteBitmap = null;
            } catch (IOException e) {
                remoteBitmap = null;
            } finally {
                // The stream is closed and the connection dropped on every path; an error while
                // closing is ignored.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return remoteBitmap;
        }

        protected void showBitmap(Bitmap bitmapUrl) {
            // A null result leaves the view without an image.
            if (bitmapUrl != null) {
                picEditView.setBitmap(bitmapUrl);
            }
        }
    }
}
