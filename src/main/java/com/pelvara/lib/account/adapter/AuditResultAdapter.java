/*
 * Binds a list of audit records to list rows, one row per record showing the full name, an
 * optional job title and a formatted approval date. The list is held by reference and replaced as
 * a whole through setData, which triggers a redraw. Because getCount reports zero for a null list,
 * getView never indexes a missing list. Rows are recycled through a ViewHolder kept in each row's
 * tag.
 */
package com.pelvara.lib.account.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.RegisterAuditItemModel;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.List;

public class AuditResultAdapter extends BaseAdapter{
    /**
     * Kept only to create the inflater lazily, on the first row that has to be inflated.
     */
    private Context mContext;
    private List<RegisterAuditItemModel> mAuditList;
    private LayoutInflater mInflater;

    public AuditResultAdapter(Context context, List<RegisterAuditItemModel> list) {
        mContext = context;
        mAuditList = list;
    }

    /**
     * 这里并没有根据审核通过或者审核被拒绝来重组集合
     */
    @Override
    public int getCount() {
        return mAuditList == null ? 0 : mAuditList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAuditList == null ? null : mAuditList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the list reference without copying, so later changes to the caller's list appear
     * after the next notifyDataSetChanged.
     */
    public void setData(List<RegisterAuditItemModel> list){
        mAuditList = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView == null){
            viewHolder = new ViewHolder();
            if(mInflater == null){
                mInflater = LayoutInflater.from(mContext);
            }
            convertView = mInflater.inflate(R.layout.audit_result_listview_item_layout, parent, false);
            viewHolder.nameText = (TextView)convertView.findViewById(R.id.user_name_tv);
            viewHolder.positionText = (TextView)convertView.findViewById(R.id.user_position_tv);
            viewHolder.auditDateText = (TextView)convertView.findViewById(R.id.audit_date_value_tv);
            convertView.setTag(viewHolder);
        }else{
            // A recycled row already carries its holder, so the findViewById lookups are not
            // repeated.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        RegisterAuditItemModel model = mAuditList.get(position);
        viewHolder.nameText.setText(model.getFullName());
        String jobTitle = model.getJobTitle();
        // Visibility is set in both branches because a recycled row may still be hidden or shown
        // from its previous record.
        if(TextUtils.isEmpty(jobTitle)){
            viewHolder.positionText.setVisibility(View.GONE);
          }else{
            viewHolder.positionText.setVisibility(View.VISIBLE);
            viewHolder.positionText.setText(jobTitle);
          }
        String approvalDate = DateUtils.formatChineseDate(model.getApprovalTime());
        // When the formatted approval time comes back empty, a fixed placeholder text is shown
        // instead of the date left over from the row's previous record.
        if(TextUtils.isEmpty(approvalDate)){
            viewHolder.auditDateText.setText("无");
          }else{
            viewHolder.auditDateText.setText(approvalDate);
          }
        return convertView;
    }

    static class ViewHolder{
        private TextView nameText;
        private TextView positionText;
        private TextView auditDateText;
    }
}
