/*
 * Shows the image named by the intent's "path" extra in a crop view and returns either a cropped
 * copy or a cancellation. onCreate builds the views and binds the two buttons before loading the
 * path, which creates the crop view inside the first child of the view flipper. The toolbar item
 * rotates the image. The right button saves the cropped bitmap and returns its file path under
 * "path" with RESULT_OK, while the left button and back return RESULT_CANCELED.
 */
package com.lanritor.file.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.pelvara.design.app.BaseActivity;
import com.lanritor.file.R;
import com.lanritor.file.utils.PhotoUtils;
import com.lanritor.file.view.ImageFactoryCrop;

/**
 * 多功能裁剪界面（裁剪、旋转）
 */
public class ImageFactoryActivity extends BaseActivity {

    public final static String TYPE = "type";
    public final static String CROP = "crop";
    /**
     * Screen state; only 0, the crop step, is assigned in this class, and the buttons, back key
     * and initCropView act only when it is 0.
     */
    private int state = 0;
    private ViewFlipper viewFlipper;
    private Button leftButton;
    private Button rightButton;

    private ImageFactoryCrop cropView;

    private String sourcePath;
    private String resultPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagefactory);
        initToolbar();

        initViews();
        bindButtons();
        loadSourcePath();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);

        menu.findItem(R.id.next_step).setIcon(R.drawable.ic_rotation);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       // The shared menu's next_step item, given a rotation icon in onCreateOptionsMenu, rotates
       // the crop view; it does nothing before the crop view exists.
       if ( item.getItemId() == R.id.next_step ) {
           if (cropView != null) {
               cropView.rotate();
           }
       }

        return super.onOptionsItemSelected(item);
    }




    private void initViews() {
        setTitle(getResources().getString(R.string.crop));
        viewFlipper = (ViewFlipper) findViewById(R.id.imagefactory_vf_viewflipper);
        leftButton = (Button) findViewById(R.id.imagefactory_btn_left);
        rightButton = (Button) findViewById(R.id.imagefactory_btn_right);
    }

    private void bindButtons() {
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (state == 0) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (state == 0) {
                    //complete the cropping
                    Bitmap mResultBm = cropView.getCroppedBitmap();
                    // The saved file's path from PhotoUtils.saveBitmap replaces the source path as
                    // the result.
                    resultPath = PhotoUtils.saveBitmap(mResultBm);
                    Intent intent = new Intent();
                    intent.putExtra("path", resultPath);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * super is not called, so back closes the screen only through the state 0 branch.
     */
    @Override
    public void onBackPressed() {
        if (state == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
    }

    private void loadSourcePath() {
        Intent intent = getIntent();
        sourcePath = intent.getStringExtra("path");
        // The result starts as the source path until a crop is saved.
        resultPath = sourcePath;
        state = 0;
        initCropView();
    }


    private void initCropView() {
        if (state == 0) {
            // The crop view is made once and reused, so calling this again only resets its image
            // and the button labels.
            if (cropView == null) {
                cropView = new ImageFactoryCrop(this, viewFlipper.getChildAt(0));
            }
            cropView.setImagePath(sourcePath);
            leftButton.setText(getResources().getString(R.string.crop_cancel));
            rightButton.setText(getResources().getString(R.string.crop_okey));
        }
    }
}
