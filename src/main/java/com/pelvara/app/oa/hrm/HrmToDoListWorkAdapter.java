/*
 * Lists HR reminders in a ListView, reusing row views through a holder stored as the view tag. The
 * holder fills avatar, time and message from a RemindItem and attaches a click action, both chosen
 * by receiveType and remindType. Rows with receiveType 2 open HrmRegularizationActivity; others
 * save the remind id and start an approval flow named by an entry of the hrm_approval_type array.
 */
package com.pelvara.app.oa.hrm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.hrm.model.RemindItem;
import com.pelvara.app.oa.hrm.utils.HrmDataUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.List;

public class HrmToDoListWorkAdapter extends BaseAdapter {
    private List<RemindItem> data;
    /**
     * Loaded once; entries 3 and 4 are used for remindType 1 and 2, so the array needs at least
     * five items.
     */
    private String[] approvalType;
    private Context context;

    public HrmToDoListWorkAdapter(Context context, List<RemindItem> dataList) {
        this.context = context;
        this.data = dataList;
        approvalType = context.getResources().getStringArray(R.array.hrm_approval_type);
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Returns the position itself, not the RemindItem; callers needing the item must read it from
     * their own list.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HrmTodoViewHolder holder;
        // A recycled row already carries its holder as the tag, so inflation and view lookup
        // happen once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.hrm_work_todo_list_item_layout, parent, false);
            holder = new HrmTodoViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HrmTodoViewHolder) convertView.getTag();
        }
        holder.bind(data.get(position));
        return convertView;
    }

    class HrmTodoViewHolder {
        @BindView(R.id.avatar)
        public SimpleDraweeView avatar;
        @BindView(R.id.name)
        public TextView name;
        @BindView(R.id.time)
        public TextView time;
        @BindView(R.id.content)
        public TextView content;
        public View itemView;

        public HrmTodoViewHolder(View itemView) {
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        /**
         * Runs on every getView, recycled rows included, so a null item blanks every field rather
         * than leaving old values.
         */
        public void bind(final RemindItem item) {
            if (item == null) {
                name.setText("");
                content.setText("");
                time.setText("");
                avatar.setImageURI("");
            } else {
                time.setText(DateUtils.formatSmartTime(String.valueOf(item.updateTime)));
                avatar.setImageURI(ImageUtil.buildUrl(item.wmAvatar, ImageUtil.ImageType.IAMGAE_SMALL));
                // receiveType 2 words the text about the named employee; other values address the
                // viewer, e.g. "你的转正日期为03月15日，请及时处理".
                if (2 == item.receiveType) {
                    // 提醒类型 1：员工转正 2：合同提醒
                    if (1 == item.remindType) {
                        String title = String.format("%s员工转正日期为%s，请及时处理", item.remindUserName, DateUtils.formatWithPattern(item.remindUserRegularDate, "MM月dd日"));
                        content.setText(title);
                    } else if (2 == item.remindType) {
                        String title = String.format("%s人事合同到期提醒", item.remindUserName);
                        content.setText(title);
                    }
                } else {
                    if (1 == item.remindType) {
                        String title = String.format("你的转正日期为%s，请及时处理", DateUtils.formatWithPattern(item.remindUserRegularDate, "MM月dd日"));
                        content.setText(title);
                    } else if (2 == item.remindType) {
                        String title = String.format("%s人事合同到期提醒", item.remindUserName);
                        content.setText(title);
                    }
                }
            }

            // The listener is replaced on each bind so a recycled row acts on its current item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item == null) return;
                    if (2 == item.receiveType) {
                        HrmRegularizationActivity.navHrmRegularizationActivity(context, item);
                    } else {
                        // Saves the id and then starts the flow; a remindType other than 1 or 2
                        // makes the click do nothing.
                        if (1 == item.remindType) {
                            HrmDataUtils.saveRemindId(item.id);
                            DataPreprocessUtil.fetchOptionsAndOpen(context, approvalType[3], HrmDataUtils.buildRemindParams(item));
                        } else if (2 == item.remindType) {
                            HrmDataUtils.saveRemindId(item.id);
                            DataPreprocessUtil.fetchOptionsAndOpen(context, approvalType[4], HrmDataUtils.buildRemindParams(item));
                        }
                    }
                }
            });
        }

    }

}
