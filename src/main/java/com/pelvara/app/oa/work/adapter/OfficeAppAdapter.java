/*
 * Feeds one workbench section's apps into a four-column drag-sortable grid and answers the grid's
 * drag callbacks. getCount pads the items, plus an optional synthesized More cell, up to a full
 * row, and getItem returns null for the padding cells. Each cell view carries its item as a tag,
 * which OfficeAppItemClickListener reads to open the app. Deletions and drag moves are reported
 * with the section's group id to an OnWorkbenchGridPositionChangedListener, and hidePosition keeps
 * a dragged cell invisible for one redraw. A new-function badge shows only within seven days of
 * the first construction on the device.
 */
package com.pelvara.app.oa.work.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.sortablegridview.DragGridView;
import com.pelvara.app.oa.work.WorkbenchController;
import com.pelvara.app.oa.work.interfaces.OnWorkbenchGridPositionChangedListener;
import com.pelvara.app.oa.work.model.OfficeAppItem;
import com.pelvara.app.oa.work.utils.WorkPreferences;
import com.pelvara.app.oa.work.view.WorkbenchSectionMeta;
import com.pelvara.design.OnSingleItemClickListener;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.module.FeatureDisableDialog;

import java.util.List;

/**
 * Function: 工作台具体项adapter
 */

public class OfficeAppAdapter extends BaseAdapter implements DragGridView.OnItemPositionChangeListener {

    private WorkbenchSectionMeta mData;

    private Context mContext;

    /**
     * Computed once per adapter by judgeExpireForNewFunction; when true, no cell shows the new
     * badge.
     */
    private boolean isExpired;

    /**
     * When true, one extra cell right after the real items holds the synthesized More item.
     */
    private boolean mShowMore = false;

    private OnWorkbenchGridPositionChangedListener mOnGridItemPositionListener;

    public OfficeAppAdapter(Context context, WorkbenchSectionMeta mData) {
        this.mContext = context;
        this.mData = mData;
        isExpired = judgeExpireForNewFunction(context);
    }

    public OfficeAppAdapter(Context context, WorkbenchSectionMeta mData, boolean mShowMore) {
        this.mContext = context;
        this.mData = mData;
        this.mShowMore = mShowMore;
        isExpired = judgeExpireForNewFunction(context);
    }

    class ViewHolder {
        SimpleDraweeView icon;
        TextView name;
        ImageView unreadIcon;
        ImageView newIcon;
        ImageView optionIcon;
    }

    @Override
    public int getCount() {
        if (mData != null && mData.getItems() != null) {
            List<OfficeAppItem> items = mData.getItems();
            int size = mShowMore ? items.size() + 1 : items.size();

            PelvaraLog.debug("work", "size: %d", size);
            // Pads up to a multiple of COLUMNS so the last row is full. For example, 5 items plus
            // More give size 6 and remain 2, so 6 + 4 - 2 = 8 cells, and getItem returns null for
            // the last two.
            int remain = size % COLUMNS;
            if (remain == 0) {
                return size;
            } else {
                return size + COLUMNS - remain;
            }
        }
        return 0;
    }

    @Override
    public OfficeAppItem getItem(int position) {
        List<OfficeAppItem> items = mData.getItems();
        // Index items.size() is the More cell only when mShowMore is set; each call builds a new
        // item with code MORE_APP.
        if (position == items.size() && mShowMore) {
            return new OfficeAppItem.Builder().code(MORE_APP)
                    .title("更多").isNew(0).build();
        }
        if (position >= items.size())
            return null;
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Each call inflates a new cell and ignores convertView, so no view state carries over
        // between positions.
        View grid = inflater.inflate(R.layout.office_app_item, parent, false);
        final ViewHolder holder = new ViewHolder();
        holder.icon = (SimpleDraweeView) grid.findViewById(R.id.iv_app_icon);
        holder.optionIcon = (ImageView) grid.findViewById(R.id.option_icon);
        holder.name = (TextView) grid.findViewById(R.id.tv_app_name);
        holder.unreadIcon = (ImageView) grid.findViewById(R.id.mail_unread);
        holder.newIcon = (ImageView) grid.findViewById(R.id.img_app_new);
        // Minimum height is 4/15 of the screen width; on a 1080 px screen, 1080 * 4 / 15 = 288 px.
        grid.setMinimumHeight((int) (Utils.getScreenWidth(mContext) * 4.0f / 15));
        final OfficeAppItem item = getItem(position);
        if (item != null) {

            holder.optionIcon.setTag(item);
            holder.optionIcon.setImageResource(R.drawable.icon_delete_workbench);
            holder.optionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        OfficeAppItem item = (OfficeAppItem) holder.optionIcon.getTag();
                        try {
                            // Any exception during removal, including one from the listener, is
                            // logged and shown as the failure toast.
                            removeItem(item);
                            App.showToast(R.string.out_workbench_text);
                        } catch (Exception e) {
                            PelvaraLog.logException(e);
                            App.showToast(R.string.out_workbench_text_failed);
                        }
                }
            });
            int padding = 0;
            // Titles longer than four characters after trimming get side padding of a tenth of the
            // minimum cell height; on a 1080 px screen, 288 * 0.1 = 28.8, which the cast turns
            // into 28 px.
            if (TextUtils.getTrimmedLength(item.getDisplayTitle()) > 4) {
                padding = (int) (Utils.getScreenWidth(mContext) * 4.0f / 15 * 0.1);
            }
            holder.name.setPadding(padding, 0, padding, 0);
            holder.name.setText(item.getDisplayTitle());
            WorkbenchController.loadIcon(holder.icon, item);
            // The cell is drawn invisible once, and hidePosition is reset so the next redraw shows
            // it again.
            if (hidePosition == position) {
                grid.setVisibility(View.INVISIBLE);
                hidePosition = -1;
            }
            // The badge needs all three conditions: the seven-day window not expired, isNew equal
            // to 1, and the tip key (title followed by code) still set in WorkPreferences. The
            // click listener clears that key.
            if (!isExpired && item.getIsNew() == 1
                    && WorkPreferences.isNewAppTip(item.getTitle() + item.getCode())) {
                PelvaraLog.debug("workbench", "set new label" + item.getDisplayTitle());
                holder.newIcon.setVisibility(View.VISIBLE);
            } else {
                holder.newIcon.setVisibility(View.INVISIBLE);
            }

            // Only email and vote cells show an unread mark, each with its own drawable and flag.
            if (item.getCode() == EMAIL) {
                int unread = WorkPreferences.getMailUnreadCount();
                holder.unreadIcon.setImageResource(R.drawable.mail_new_tip);
                holder.unreadIcon.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            } else if (item.getCode() == VOTE) {
                holder.unreadIcon.setImageResource(R.drawable.bg_circle_red_with_white_border);
                holder.unreadIcon.setVisibility(WorkPreferences.isQuestionnaireUpdateFlag() ? View.VISIBLE : View.GONE);
            } else {
                holder.unreadIcon.setVisibility(View.INVISIBLE);
            }

        } else {
            PelvaraLog.debug("work", "null object in Collection: " + position);
        }
        // Padding cells get a null tag, which the click listener treats as nothing to open.
        grid.setTag(R.id.office_app_id, item);
        return grid;
    }

    private int hidePosition = -1;

    /**
     * 获取最大有效点击位置
     * 把添加更多按钮考虑进去
     */
    @Override
    public int getMaxValidPosition() {
        List<OfficeAppItem> items = mData.getItems();
        // Last index a drag may reach: with 5 items it is 4, or 5 when the More cell follows them.
        return mShowMore ? items.size() : items.size() - 1;
    }

    @Override
    public void onChange(int from, int to) {
        // The listener is told about the move before the list itself is reordered.
        moveItem(from, to);
        CollectionUtils.move(mData.getItems(), from, to);
        // Keeps the dropped cell invisible on the redraw that follows.
        hidePosition = to;
        notifyDataSetChanged();

    }

    /**
     * mData is not edited here: the item's index and the group id go to the listener, which is
     * left to apply the removal, and then the grid is redrawn. Without a listener, the call only
     * redraws.
     */
    private void removeItem(OfficeAppItem item) {
        if (mOnGridItemPositionListener != null) {
            int position = mData.getItems().indexOf(item);
            mOnGridItemPositionListener.onGridItemChanged(
                    position, mData.getGroupId());
        }
        notifyDataSetChanged();
    }

    private void moveItem(int from, int to) {
        if (mOnGridItemPositionListener != null) {
            mOnGridItemPositionListener.onPositionChanged(from, to, mData.getGroupId());
        }
    }

    public void setOnGridItemPositionChangedListener(OnWorkbenchGridPositionChangedListener onGridItemPositionListener) {
        this.mOnGridItemPositionListener = onGridItemPositionListener;
    }

    @Override
    public void hideItem(int position) {
        // Called by the grid during a drag; the cell at position is drawn invisible on the next
        // redraw only.
        hidePosition = position;
        notifyDataSetChanged();
    }

    public static class OfficeAppItemClickListener extends OnSingleItemClickListener {
        private Activity activity;

        public OfficeAppItemClickListener(Activity activity) {
            this.activity = activity;
        }

        /**
         * Created with the listener, so its runnables run on the looper of the thread that
         * constructs it.
         */
        private Handler handler = new Handler();
        @Override
        public void onSingleItemClick(final AdapterView<?> parent, View view, int position, long id) {
            // getChildAt counts only visible children, so the adapter position is offset by the
            // first visible one; for example, position 10 with first visible 8 reads child 2.
            final OfficeAppItem item = (OfficeAppItem) parent.getChildAt(
                    position - parent.getFirstVisiblePosition()).getTag(R.id.office_app_id);
            if (item == null) {
                PelvaraLog.warn(OfficeAppAdapter.class.getName(), "on ItemClick: position = " + (position - parent.getFirstVisiblePosition()));
                return;
            }
            if(WorkbenchController.isModuleDisabled(item.getCode()))
                new FeatureDisableDialog(activity).show();
            else {
                WorkbenchController.openOfficeApp(activity, item);
                // 延迟清除新功能和未读标记并刷新列表
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (item.getCode() == VOTE) {
                            WorkPreferences.setQuestionnaireUpdateFlag(false);
                        }
                        WorkPreferences.clearNewAppTip(item.getTitle() + item.getCode());
                        ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
                    }
                }, 1000);
            }
        }
    }


    public void setData(WorkbenchSectionMeta data) {
        this.mData = data;
        notifyDataSetChanged();

    }

    private boolean judgeExpireForNewFunction(Context context) {
        // The first call on a device clears this file, stores the current time and sets isFirst to
        // false with a synchronous commit; later calls compare against that stored time.
        SharedPreferences preferences = context.getSharedPreferences("new_function_50", Context.MODE_PRIVATE);
        if (preferences.getBoolean("isFirst", true)) {
            preferences.edit().clear().putLong("first_time", System.currentTimeMillis()).putBoolean("isFirst", false).commit();
            isExpired = false;
        } else {
            long time = preferences.getLong("first_time", System.currentTimeMillis());
            // Expired once more than seven days have passed: 7 * 24 * 60 * 60 * 1000 = 604,800,000
            // ms, which still fits in an int.
            isExpired = (System.currentTimeMillis() - time) > (7 * 24 * 60 * 60 * 1000);
        }
        return isExpired;
    }

    /**
     * Grid width that getCount uses to fill out the last row.
     */
    public final static int COLUMNS = 4;
    /**
     * Code of the synthesized More cell, distinct from each app code below.
     */
    public final static int MORE_APP = Integer.MIN_VALUE;
    /**
     * App codes matched against OfficeAppItem.getCode(); here, EMAIL and VOTE drive the unread
     * marks.
     */
    public final static int OUTDOOR_WORK = 1;
    public final static int REPORT = 2;
    public final static int TASK = 3;
    public final static int CRM = 4;
    public final static int SCHEDULE = 5;
    public final static int APPROVAL = 6;
    public final static int ANNOUNCEMENT = 7;
    public final static int CLOUD_DISK = 8;
    public final static int EMAIL = 9;
    public final static int VOTE = 10;
    public final static int ATTENDANCE = 11;
    public final static int PROJECT = 12;
    public final static int HRM = 13;
    public final static int DIDI = 14;
    public final static int AGORA = 15; // 视频直播
    public final static int MEETING_ASSISTANCE = 16; // 会议助手

}
