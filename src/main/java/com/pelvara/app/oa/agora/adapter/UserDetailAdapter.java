/*
 * Lists the people of a call record in sections built once in the constructor. A host title and
 * the owner come first, then a guest section and an audience section, each added only when its id
 * list is non-empty. Each row is a Data whose type is also the view type: 0 for a section title, 1
 * for a person. Person rows look up avatar and name in ContactDoc when bound, and no method
 * changes the rows after construction.
 */
package com.pelvara.app.oa.agora.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;

import java.util.ArrayList;
import java.util.List;

public class UserDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Data> items;
    private LayoutInflater inflater;

    /**
     * title is read only for type 0 rows and userId only for type 1 rows.
     */
    public class Data {

        int type;
        long userId;
        String title;

        public Data(int type, String title) {
            this.type = type;
            this.title = title;
        }

        public Data(int type, long userId) {
            this.type = type;
            this.userId = userId;
        }
    }

    /**
     * type picks the guest section title: 0 gives 成员 and any other value 嘉宾. With type 1, owner 7,
     * guests [8, 9] and no audiences, the rows are 主持人, 7, 嘉宾, 8, 9.
     */
    public UserDetailAdapter(Context context, int type, long ownerId, List<Long> guests, List<Long> audiences) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new ArrayList<>();
        items.add(new Data(0, "主持人"));
        // The owner row is added whatever the lists hold, so the list always has at least two
        // rows.
        items.add(new Data(1, ownerId));

        if (guests != null && guests.size() > 0) {
            if (type == 0) {
                items.add(new Data(0, "成员"));
            } else {
                items.add(new Data(0, "嘉宾"));
            }
            for (long guestId : guests) {
                items.add(new Data(1, guestId));
            }
        }
        if (audiences != null && audiences.size() > 0) {
            items.add(new Data(0, "观众"));
            for (long audienceId : audiences) {
                items.add(new Data(1, audienceId));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 0 uses the person layout.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.agora_detail_title_item, parent, false);
            return new TitleViewHolder(view);
        }
        View view = inflater.inflate(R.layout.agora_record_detail, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Data data = items.get(position);
        if (getItemViewType(position) == 0) {
            ((TitleViewHolder) holder).bindData(data);
        } else {
            ((UserViewHolder) holder).bindData(data);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title) TextView title;

        public TitleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData(Data data) {
            title.setText(data.title);
        }
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_avatar) SimpleDraweeView iv_avatar;
        @BindView(R.id.tv_name) TextView tv_name;

        public UserViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData(Data data) {
            // When ContactDoc has no contact for the id, the avatar and name are not set.
            Contact contact = ContactDoc.getInstance().getContact(data.userId);
            if (contact != null) {
                iv_avatar.setImageURI(ImageUtil.buildUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
                tv_name.setText(contact.getFullName());
            }
        }
    }
}
