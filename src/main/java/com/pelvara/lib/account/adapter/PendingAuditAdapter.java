/*
 * Lists records awaiting audit, each with a name, an optional job title, and approve and reject
 * buttons. The adapter itself is the click listener for every button. Each button's tag carries
 * its row position, and onClick passes the clicked view to the registered AuditCallBack, which can
 * read that tag and look the record up through getItem. Clicks are ignored until a callback is
 * set. The list is held by reference and replaced through setData.
 */
package com.pelvara.lib.account.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.RegisterAuditItemModel;

import java.util.List;

public class PendingAuditAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    /**
     * Not copied; the adapter reads whatever list the caller last handed in.
     */
    private List<RegisterAuditItemModel> mPendingAuditList;
    private LayoutInflater mInflater;
    private AuditCallBack mAuditCallBack;


    public PendingAuditAdapter(Context context, List<RegisterAuditItemModel> list) {
        mContext = context;
        mPendingAuditList = list;
    }

    public void setData(List<RegisterAuditItemModel> list) {
        mPendingAuditList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPendingAuditList == null ? 0 : mPendingAuditList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPendingAuditList == null ? null : mPendingAuditList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView == null){
            viewHolder = new ViewHolder();
            if(mInflater == null){
                mInflater = LayoutInflater.from(mContext);
            }
            convertView = mInflater.inflate(R.layout.pending_audit_listview_item_layout, parent, false);
            viewHolder.nameText = (TextView)convertView.findViewById(R.id.user_name_tv);
            viewHolder.positionText = (TextView)convertView.findViewById(R.id.user_position_tv);
            viewHolder.refuseButton = (Button)convertView.findViewById(R.id.refuse_btn);
            viewHolder.agreeButton = (Button)convertView.findViewById(R.id.agree_btn);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        RegisterAuditItemModel model = mPendingAuditList.get(position);
        viewHolder.nameText.setText(model.getFullName());
        String jobTitle = model.getJobTitle();
        // Both visibility branches are set because the row view may be recycled from another
        // record.
        if(TextUtils.isEmpty(jobTitle)){
            viewHolder.positionText.setVisibility(View.GONE);
          }else{
            viewHolder.positionText.setVisibility(View.VISIBLE);
            viewHolder.positionText.setText(jobTitle);
          }
        // Listeners and tags are reassigned on every bind, since a recycled row's buttons still
        // carry the position of the record they last showed.
        viewHolder.agreeButton.setOnClickListener(this);
        viewHolder.agreeButton.setTag(position);
        viewHolder.refuseButton.setOnClickListener(this);
        viewHolder.refuseButton.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id, so only the two button ids reach the callback; for example, a
        // tap on row 3's agree button calls approveClick with a view whose tag is 3.
        int id = v.getId();
        if (id == R.id.refuse_btn) {
            if (mAuditCallBack != null) {
                mAuditCallBack.rejectClick(v);
            }
        } else if (id == R.id.agree_btn) {
            if (mAuditCallBack != null) {
                mAuditCallBack.approveClick(v);
            }
        }
    }

    public void setAuditCallBack(AuditCallBack mAuditCallBack) {
        this.mAuditCallBack = mAuditCallBack;
    }

    static class ViewHolder {
        private TextView nameText;
        private TextView positionText;
        private Button refuseButton;
        private Button agreeButton;
    }

    /**
     * Each method receives the clicked button itself, with the row position available as its
     * Integer tag.
     */
    public interface AuditCallBack {
        void approveClick(View v);

        void rejectClick(View v);
    }

}
