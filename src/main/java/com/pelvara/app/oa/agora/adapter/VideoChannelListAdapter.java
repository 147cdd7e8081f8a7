/*
 * Lists video channels as rows showing the creator and guests by full name, a direction label, a
 * duration and a creation date. The signed-in user's id is read from Account once in the
 * constructor and compared with each creator's id to choose the label. A row whose channel has no
 * creator is blanked and made unclickable. Other rows forward a click with their bound position to
 * the onItemClickListener from the base adapter.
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
import com.pelvara.app.oa.agora.model.Principal;
import com.pelvara.app.oa.agora.model.VideoChannelInfo;
import com.pelvara.app.oa.agora.utils.AgoraUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;

import java.util.List;

public class VideoChannelListAdapter extends BaseRecyclerAdapter<VideoChannelListAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Read once, so a change of signed-in user is not reflected until a new adapter is built.
     */
    private long currentUserId;
    /**
     * Held by reference as passed in; null shows an empty list.
     */
    private List<VideoChannelInfo> channels;

    public VideoChannelListAdapter(Context context, List<VideoChannelInfo> channels) {
        this.context = context;
        this.channels = channels;
        this.currentUserId = StringUtils.toLong(Account.getInstance().getUserId());
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = inflater.inflate(R.layout.agora_conference_item, parent, false);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The position is passed along so the row's click listener can report it.
        holder.bind(channels.get(position), position);

    }

    @Override
    public int getItemCount() {
        if (null == channels)
            return 0;
        return channels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_calling_coming)
        TextView tv_outcoming;
        @BindView(R.id.tv_calling_principals)
        TextView tv_principals;
        @BindView(R.id.tv_calling_time)
        TextView tv_time;
        @BindView(R.id.tv_calling_create_time)
        TextView tv_createTime;
        @BindView(R.id.iv_calling_type)
        ImageView iv_callingType;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(VideoChannelInfo channelInfo, final int position) {
            Principal creator = channelInfo.creator;
            // With no creator the row is cleared, so nothing from this holder's previous bind
            // remains.
            if (creator == null) {
                tv_outcoming.setText("");
                tv_principals.setText("");
                tv_time.setText("");
                tv_createTime.setText("");
                itemView.setOnClickListener(null);
                return;
            }

            iv_callingType.setImageResource(R.drawable.agora_conference_item_video);
            // Names are joined with the ideographic enumeration comma, creator first: creator A
            // with guests B and C gives "A、B、C".
            StringBuilder builder = new StringBuilder(Contact.fromId(creator.principalId).getFullName());
            for (Principal principal : channelInfo.guest) {
                builder.append("、").append(Contact.fromId(principal.principalId).getFullName());
            }
            tv_principals.setText(builder.toString());
            Principal currentUser = channelInfo.currentUser;
            // The highlight color is used only when the current user entry exists and its status
            // is 1; a null entry gets the default color, which also resets a recycled row.
            if (currentUser != null && currentUser.status == 1) {
                tv_principals.setTextColor(context.getResources().getColor(R.color.color_FF5757));
            } else {
                tv_principals.setTextColor(context.getResources().getColor(R.color.color_333333));
            }
            // The label depends only on whether the signed-in id equals the creator's id.
            if (currentUserId != creator.principalId) {
                tv_outcoming.setText("呼入");
            } else {
                tv_outcoming.setText("呼出");
            }
            // for status 3 the duration is counted from creation up to now
            if (3 == creator.status) {
                tv_time.setText(AgoraUtils.formatDuration(System.currentTimeMillis() - creator.createdAt));
            } else {
                // Otherwise the stored end minus start is shown; for example start 1000 and over
                // 61000 pass a difference of 60000 to formatDuration.
                tv_time.setText(AgoraUtils.formatDuration(creator.over - creator.start));
            }
            // The timestamp, in the same units as System.currentTimeMillis above, is handed to
            // DateUtils as a decimal string.
            tv_createTime.setText(DateUtils.formatBriefDate(String.valueOf(creator.createdAt)));

            // Set on every bind, which undoes the null listener a recycled holder may carry from
            // the no-creator branch.
            itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    onItemClickListener.onItemClick(v, position);
                }
            });
        }
    }

}
