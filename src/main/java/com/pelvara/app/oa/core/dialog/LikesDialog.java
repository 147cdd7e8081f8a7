/*
 * Lists the users who liked an item, in a full-width dialog at the bottom of the screen that is
 * 70% of the screen height. The dialog shows a title with the like count and a grid fed by
 * LikerAdapter. setLikers must be called before the dialog is shown, because onCreate calls
 * refreshView and that reads the list size. updateLikers replaces the list and redraws, which
 * works only after onCreate has found the views.
 */
package com.pelvara.app.oa.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.adapter.LikerAdapter;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class LikesDialog extends Dialog {

    private Activity activity;

    private TextView likeCountView;
    private GridView likersGrid;

    private LikerAdapter adapter;

    private List<BasicDetailModel.Liker> likers;

    public void setLikers(List<BasicDetailModel.Liker> likers) {
        this.likers = likers;
    }

    public void updateLikers(List<BasicDetailModel.Liker> likers){
        this.likers = likers;
        refreshView();
    }

    public LikesDialog(Activity activity) {
        super(activity, R.style.Theme_at_her);
        this.activity = activity;

        // One adapter is created in the constructor and reused by every refresh.
        adapter = new LikerAdapter(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.likes_dialog_layout);

        Window window = this.getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Example: a screen height of 2000 gives 1400; the cast truncates any fraction.
        layoutParams.height = (int) (Utils.getScreenHeight(getContext()) * 0.7);
        window.setAttributes(layoutParams);

        likeCountView = (TextView) findViewById(R.id.textview_title);
        likersGrid = (GridView) findViewById(R.id.gridview_likers);

        findViewById(R.id.btn_close).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                LikesDialog.this.dismiss();
            }
        });

        refreshView();
    }

    private void refreshView(){
        // The count goes into the text_like_count format as a string; three likers insert "3".
        likeCountView.setText(String.format(activity.getResources().getString(R.string.text_like_count), "" + likers.size()));

        adapter.setLikers(likers);

        // The adapter is set on the grid again so the grid rebuilds from the new list.
        likersGrid.setAdapter(adapter);
    }

}
