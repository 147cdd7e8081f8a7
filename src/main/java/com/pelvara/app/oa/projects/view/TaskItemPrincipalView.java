/*
 * A task row that shows the responsible users as coloured name tags, finished users first. update
 * copies both lists and rebuilds the container's children, or shows a placeholder prompt when both
 * are empty. drawTags adds tags left to right while they fit in the container's measured width,
 * and ends the row with a single "more" icon once one does not fit.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务负责人view
 */
public class TaskItemPrincipalView extends TaskItemView {

    /**
     * Extra width per tag beyond its text; 16dp matches the 8dp left and right padding set in
     * getTagView.
     */
    private int mEmptyTagWidth;
    private int mHorizontalSpace;
    /**
     * Width kept in reserve for the "more" icon when deciding whether a non-last tag may be
     * placed.
     */
    private int mMoreSize;

    private ArrayList<UserMeta> mCompletedUser = new ArrayList<>();
    private ArrayList<UserMeta> mUncompletedUser = new ArrayList<>();

    public TaskItemPrincipalView(Context context) {
        super(context);
        init();
    }

    public TaskItemPrincipalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TaskItemPrincipalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mHorizontalSpace = Utils.dpToPx(8.0F);
        mEmptyTagWidth = Utils.dpToPx(16.0F);
        mMoreSize = Utils.dpToPx(22.0F);
    }

    /**
     * Both lists are copied, so later changes to the caller's lists do not change the view; null
     * counts as empty.
     */
    public void update(List<UserMeta> completedUser, List<UserMeta> uncompletedUser) {
        mCompletedUser.clear();
        mUncompletedUser.clear();
        if (completedUser != null){
            mCompletedUser.addAll(completedUser);
        }
        if (uncompletedUser != null){
            mUncompletedUser.addAll(uncompletedUser);
        }
        updateView();
    }

    private void updateView() {
        mContainer.removeAllViews();
        if (mCompletedUser.isEmpty() && mUncompletedUser.isEmpty()){
            TextView textView = new TextView(getContext());
            textView.setTextSize(14);
            textView.setTextColor(getResources().getColor(R.color.color_999999));
            textView.setText("选择负责人");
            mContainer.addView(textView);
        }else {
            drawTags();
        }
    }

    private void drawTags() {
        // Measured width is 0 before the first layout, so the row then shows only the "more" icon.
        int contentWidth = mContainer.getMeasuredWidth();
        float totalNeedWidth = mContainer.getPaddingLeft() + mContainer.getPaddingRight();

        ArrayList<UserMeta> collection = new ArrayList<>(mCompletedUser.size() + mUncompletedUser.size());
        collection.addAll(mCompletedUser);
        collection.addAll(mUncompletedUser);
        List<UserMeta> users = CollectionUtils.copyWithoutNulls(collection);

        for (int i = 0; i < users.size(); i++){
            UserMeta userMeta = users.get(i);
            // A tag is drawn as completed when its position falls within the completed list's
            // count, since those users were added first.
            TextView textView = getTagView(i < mCompletedUser.size());
            textView.setText(userMeta.fullname);
            float itemNameWidth = textView.getPaint().measureText(userMeta.fullname);
            // The space before a tag counts toward its width except on the first tag.
            float width = mEmptyTagWidth + itemNameWidth + (i > 0 ? mHorizontalSpace : 0);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i > 0){
                params.leftMargin = mHorizontalSpace;
            }
            //最后一个 或者 后面还能放下更多标签时，尝试放入容器
            if (i >= users.size() - 1 || contentWidth > totalNeedWidth + width + mMoreSize){
                totalNeedWidth += width;
                // Even a tag that passes the check is dropped in favour of the "more" icon if the
                // running total no longer fits.
                if (contentWidth > totalNeedWidth){
                    mContainer.addView(textView, params);
                    continue;
                }
            }
            //放不下，显示更多标签
            textView.setText("");
            textView.setPadding(0,0,0,0);
            textView.setBackgroundResource(R.drawable.icon_task_principal_tags_more);
            mContainer.addView(textView,params);
            break;
        }
    }

    /**
     * 获取标签View
     */
    private TextView getTagView(boolean completed) {
        // Horizontal padding of 8dp on each side, which is the amount mEmptyTagWidth reserves.
        TextView textView = new TextView(getContext());
        textView.setPadding(Utils.dpToPx(8.0F), Utils.dpToPx(5.0F), Utils.dpToPx(8.0F), Utils.dpToPx(5.0F));
        textView.setTextSize(14);

        if (completed) {
            textView.setBackgroundResource(R.drawable.bg_task_principal_completed);
            textView.setTextColor(Color.WHITE);
        } else {
            textView.setBackgroundResource(R.drawable.bg_task_principal_uncompleted);
            textView.setTextColor(getResources().getColor(R.color.color_999999));
        }
        return textView;
    }
}
