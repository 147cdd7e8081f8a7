/*
 * Backs a list of chat-message search hits with one header row followed by one row per hit.
 * Position 0 shows the total hit count and the keyword. Position i shows data element i-1: the
 * sender's avatar, name, smart-formatted time and highlighted content. The header reads mKeyword
 * and mnTotalCount each time it binds, so callers set them and then refresh the adapter. Tapping a
 * hit records the search and opens ChatMessageSearchResultActivity at that message's id.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.model.ChatMessageSearchModel;
import com.pelvara.app.oa.search.activity.SearchActivity;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserObj;

import java.util.List;

public class ChatMessageSearchAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference and read on every getCount and getView call, so changes to the caller's
     * list appear after the adapter is notified.
     */
    private List<ChatMessageSearchModel.Elements> data;
    private boolean isGroup;
    private String mName;
    private String mTargetId;
    /**
     * Starts empty so the header formats an empty keyword rather than "null" before setKeyword is
     * called.
     */
    private String mKeyword="";
    /**
     * When zero, the header falls back to data.size(), so a zero total and an unset total look the
     * same.
     */
    public int mnTotalCount = 0;

    public ChatMessageSearchAdapter(Context context, List<ChatMessageSearchModel.Elements> data,String targetId,String name,boolean isGroup) {
        this.context = context;
        this.data = data;
        this.isGroup = isGroup;
        this.mName = name;
        this.mTargetId = targetId;
    }

    public void setKeyword(String keyword)
    {
        // Only stores the value; the header text changes on the next bind.
        mKeyword = keyword;
    }

    @Override
    public int getCount() {
        // One extra slot for the header row; an empty data list still yields a count of 1 (header
        // only).
        return data.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        // Position 0 is the header and has no item; other positions are shifted down by one into
        // data.
        return i == 0 ? null : data.get(i - 1);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    final int HEARDER = 1;
    final int CONTENT = 2;
    final int FOOTER = 3;
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // With two hits, positions 0, 1 and 2 map to header, content and content.
        if(position == 0) return HEARDER;
        if(position < data.size() + 1) return CONTENT;
        return FOOTER;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Header branch; a recycled view for position 0 is expected to carry a ViewHolder whose
        // title was set.
        if (i == 0) {
            ViewHolder viewHolder;
            if(view == null)
            {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.gray_title,viewGroup,false);
                viewHolder.title = (TextView) view.findViewById(R.id.title);
                view.setTag(viewHolder);
            }
            else viewHolder = (ViewHolder) view.getTag();

            // Example: mnTotalCount 0, three hits and keyword "abc" put 3 and abc into the text.
            String tips = String.format("共%d条与\"%s\"相关的聊天记录",mnTotalCount != 0?mnTotalCount:data.size(),mKeyword);
            viewHolder.title.setText(tips);
            return view;
        }

        ViewHolder viewHolder;
        if(view == null)
        {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.chatmessagesearch_result_item_layout,viewGroup,false);
            viewHolder.avatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
            viewHolder.name = (TextView)view.findViewById(R.id.name);
            viewHolder.time = (TextView)view.findViewById(R.id.time);
            viewHolder.content = (TextView)view.findViewById(R.id.content);
            view.setTag(viewHolder);
        }
        else viewHolder = (ViewHolder) view.getTag();

        final ChatMessageSearchModel.Elements element = data.get(i - 1);
        UserObj userObj = UserObj.fromUserId(element.sourceId);
        if (UserObj.isValidUser(userObj)) {
            String url = ImageUtil.buildUrl(userObj.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL);
            viewHolder.avatar.setImageURI(Uri.parse(url));
        } else {
            viewHolder.avatar.setImageURI(Uri.parse("res:///" + R.drawable.defalut_avadar));
        }
        viewHolder.name.setText(element.sourceFullname);
        viewHolder.time.setText(DateUtils.formatSmartTime(element.createAt));
        viewHolder.content.setText(Html.fromHtml(getHtmlString(element.content)));

        // Rebound on every getView because rows are recycled, so the captured element and position
        // always match the current row.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The last argument is the zero-based hit index, i - 1.
                SearchActivity.searchCollection(context,mKeyword,"101",element.id+"",""+(i - 1));
                ChatMessageSearchResultActivity.navChatMessageSearchResultActivity(context,mTargetId,String.valueOf(element.id),mName,isGroup);
            }
        });

        return view;
    }

    private String getHtmlString(String content)
    {
        // Null or empty content gives "". Otherwise each <em> pair becomes a blue font tag, so "a
        // <em>b</em>" turns into "a <font color=\"#289bf0\">b</font>" for Html.fromHtml.
        if(TextUtils.isEmpty(content)) return "";
        content = content.replace("<em>", "<font color=\"#289bf0\">");
        content = content.replace("</em>", "</font>");
        return content;
    }

    /**
     * Shared by both row kinds: the header uses only title, and hit rows use the other four views.
     */
    class ViewHolder {
        public SimpleDraweeView avatar;
        public TextView name;
        public TextView time;
        public TextView title;
        public TextView content;

    }
}
