/*
 * Shows call records, one AudioChannelList per row, each with a voice or video icon, the
 * participant names, call direction, duration and creation date. Names come from ContactDoc using
 * the record's principal ids. They turn red when the signed-in user's own principal entry has
 * status 1. A tap on a row is passed with its position to the inherited onItemClickListener.
 */
package com.pelvara.app.oa.agora.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.model.AudioChannelInfo;
import com.pelvara.app.oa.agora.model.AudioChannelList;
import com.pelvara.app.oa.agora.model.Principal;
import com.pelvara.app.oa.agora.utils.AgoraUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;

import java.util.List;

/**
 * 类描述：语音会议列表adapter
 */
public class AudioChannelListAdapter extends BaseRecyclerAdapter {

    private List<AudioChannelList> channels;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Signed-in user's id, read once at construction and used to find that user's principal entry
     * in each record.
     */
    private long currentUserId;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        return createItemViewHolder(parent, viewType);
    }

    public AudioChannelListAdapter(Context context, List<AudioChannelList> channels) {
        this.context = context;
        this.channels = channels;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currentUserId = StringUtils.toLong(Account.getInstance().getUserId());
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.agora_conference_item, parent, false);
        return new ViewHolder(itemView);
    }

    public void bindItem(ViewHolder viewHolder, int position) {
        viewHolder.bindData(channels.get(position), position);
    }

    @Override
    public int getItemCount() {
        return channels == null ? 0 : channels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_calling_type) ImageView iv_callingType;
        @BindView(R.id.tv_calling_create_time) TextView tv_createTime;
        @BindView(R.id.tv_calling_principals) TextView tv_principals;
        @BindView(R.id.tv_calling_time) TextView tv_time;
        @BindView(R.id.tv_calling_coming) TextView tv_outcoming;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData(AudioChannelList item, final int position) {
            // type 0 gets the voice icon; every other value gets the video icon.
            if (item.type == 0) {
                iv_callingType.setImageResource(R.drawable.agora_conference_item_voice);
            } else {
                iv_callingType.setImageResource(R.drawable.agora_conference_item_video);
            }
            List<Contact> user = ContactDoc.getInstance().getContactsByIds(item.principals);
            String names = "";
            // Joins names with 、 and no trailing separator, so contacts A, B, C give A、B、C; only
            // contacts that ContactDoc returns are listed, in the order it returns them.
            for (int i = 0; i < user.size(); i++) {
                if (i == user.size() - 1) {
                    names += user.get(i).getFullName();
                } else {
                    names += user.get(i).getFullName() + "、";
                }
            }
            tv_principals.setText(names);
            Principal principal = AgoraUtils.findPrincipal(item, currentUserId);
            // With no principal entry for the current user the normal color is used.
            if (principal != null && principal.status == 1) {
                tv_principals.setTextColor(context.getResources().getColor(R.color.color_FF3E33));
            } else {
                tv_principals.setTextColor(context.getResources().getColor(R.color.color_333333));
            }
            // incoming 0 is labelled 呼入 and any other value 呼出.
            if (item.incoming == 0) {
                tv_outcoming.setText("呼入");
            } else {
                tv_outcoming.setText("呼出");
            }

            AudioChannelInfo audioInfo = item.detail;
            // Without detail or its principal list, the raw talkSeconds text is shown.
            if (audioInfo == null || audioInfo.principals == null) {
                tv_time.setText(item.talkSeconds);
            } else {
                List<Principal> principals = audioInfo.principals;
                // The raw talkSeconds text is shown unless the creator's entry sets the time, and
                // the first match wins. Status 3
                // counts live from createdAt to now; otherwise over minus start is used.
                tv_time.setText(item.talkSeconds);
                for (Principal p : principals) {
                    if (item.createdById == p.principalId) {
                        if (3 == p.status) {
                            tv_time.setText(AgoraUtils.formatDuration(System.currentTimeMillis() - p.createdAt));
                        } else {
                            tv_time.setText(AgoraUtils.formatDuration(p.over - p.start));
                        }
                        break;
                    }
                }
            }
            tv_createTime.setText(DateUtils.formatBriefDate(String.valueOf(item.createdAt)));
            // position is captured at bind time; OnSingleClickListener delivers the tap to
            // onItemClickListener, which comes from BaseRecyclerAdapter.
            itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    onItemClickListener.onItemClick(v, position);
                }
            });
        }

    }
}
