/*
 * Shows a user's favorited items in a RecyclerView, picking one of ten card layouts for each item.
 * setItems gives the adapter a list of CollectionModel. getItemViewType turns each model's
 * favoriteObjectType into a view type through a static lookup table, onCreateViewHolder inflates
 * the matching layout into a holder subclass, and onBindViewHolder fills it. Every holder extends
 * one shared base holder, whose avatar, creator name and creation time are bound the same way for
 * all types before the type-specific fields. Click and long-click listeners from the base adapter
 * are attached on bind and report the holder's current adapter position.
 */
package com.pelvara.app.oa.collection;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.collection.model.CollectionModel;
import com.pelvara.design.emoticon.EmoticonsTextView;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * View types run from 0 to 12 and come only from viewTypeMap. onCreateViewHolder and
 * onBindViewHolder switch on the same numbers, so a new favorite type needs a map entry and a case
 * in both switches, plus a holder class if it brings a new layout.
 */
public class FavoritesAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate every card layout and to read the not-supported string resource in the
     * default bind branch.
     */
    private Context context;
    // favoriteObjectType -> view type
    private static final SparseIntArray viewTypeMap = new SparseIntArray() {{
        put(101, 0);
        put(103, 1);
        put(104, 2);
        put(105, 3);
        put(106, 4);
        put(108, 5);
        put(109, 6);
        put(110, 7);
        put(111, 8);
        put(112, 9);
        put(113, 10);
        put(114, 11);
        put(602, 12);
    }};
    /**
     * Holds the caller's list by reference, since setItems stores it without copying. It is null
     * until setItems is first called, and later changes to that list only show after a notify
     * call.
     */
    private List<CollectionModel> items;

    FavoritesAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the whole list and asks RecyclerView to rebind every row, because no per-item
     * change is reported.
     */
    public void setItems(ArrayList<CollectionModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: {
                View view = LayoutInflater.from(context).inflate(R.layout.collection_layout_item_report, parent, false);
                return new ViewHolderReport(view);
            }
            case 1: {
                View view = LayoutInflater.from(context).inflate(R.layout.collection_layout_item_task, parent, false);
                return new ViewHolderTask(view);
            }
            case 2: {
                View view = LayoutInflater.from(context).inflate(R.layout.collection_layout_item_announcement, parent, false);
                return new ViewHolderAnnouncement(view);
            }
            case 12:
            case 3: {
                View view = LayoutInflater.from(context).inflate(R.layout.collection_layout_item_post, parent, false);
                return new ViewHolderPost(view);
            }
            case 4: {
                View view = LayoutInflater.from(context).inflate(R.layout.collection_layout_item_outdoor, parent, false);
                return new ViewHolderOutdoor(view);
            }
            case 5: {
                View view = LayoutInflater.from(context).inflate(R.layout.collection_layout_item_imtext, parent, false);
                return new ViewHolderIMText(view);
            }
            case 6: {
                View view = LayoutInflater.from(context).inflate(R.layout.collection_layout_item_imaudio, parent, false);
                return new ViewHolderIMAudio(view);
            }
            case 7: {
                View view = LayoutInflater.from(context).inflate(R.layout.collection_layout_item_picture, parent, false);
                return new ViewHolderPicture(view);
            }
            case 8: {
                View view = LayoutInflater.from(context).inflate(R.layout.collection_layout_item_attachment, parent, false);
                return new ViewHolderAttachment(view);
            }
            case 9:
            case 10:
            case 11: {
                View view = LayoutInflater.from(context).inflate(R.layout.collection_layout_item_links, parent, false);
                return new ViewHolderLinks(view);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The model at the bind position gives the same view type that RecyclerView used to create
        // this holder, so the casts to specific holder classes below match. The cast to
        // BaseViewHolderCollection requires every holder class to extend it.
        final CollectionModel model = items.get(position);
        int viewType = getItemViewType(position);
        final BaseViewHolderCollection baseViewHolder = (BaseViewHolderCollection) holder;

        // The avatar, name and time header is bound first and the same way for every type. Each
        // helper clears its view when its input is null or empty.
        bindAvatar(baseViewHolder.avatar, model.objectCreatedByIdInfo);
        bindCreatorName(baseViewHolder.createrName, model.objectCreatedByIdInfo);
        bindCreatedTime(baseViewHolder.createTime, model.createdAt);
        // item onClick
        if (onItemClickListener != null) {
            // When clicked, the listener reads holder.getAdapterPosition() instead of the
            // bind-time position, so a row that moved after binding still reports its current
            // index. A fresh listener replaces the one left from the item this recycled view
            // showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            });
        }
        if (onItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClickListener.onItemLongClick(v, holder.getAdapterPosition());
                    // Returning true consumes the long press, so no click is delivered when the
                    // touch is released.
                    return true;
                }
            });
        }

        switch (viewType) {
            /*
             * 汇报
             */
            case 0: {
                // The title view stays visible whenever favoriteWorkObject exists, even when the
                // title is empty, in which case bindText clears it. The image and attachment
                // strips are hidden in both branches, so a report card only ever shows a title and
                // text content.
                ViewHolderReport viewHolder = (ViewHolderReport) holder;
                if (model.favoriteWorkObject != null) {
                    viewHolder.titleText.setVisibility(View.VISIBLE);
                    bindText(viewHolder.titleText, model.favoriteWorkObject.title);
                } else {
                    viewHolder.titleText.setVisibility(View.GONE);
                    bindText(viewHolder.titleText, "");
                }
                if (model.favoriteWorkObject != null && !TextUtils.isEmpty(model.favoriteWorkObject.content)) {
                    viewHolder.attachmentLayout.setVisibility(View.GONE);
                    viewHolder.imageLayout.setVisibility(View.GONE);
                    viewHolder.contentText.setVisibility(View.VISIBLE);
                    viewHolder.contentText.setText(model.favoriteWorkObject.content);
                } else {
                    viewHolder.attachmentLayout.setVisibility(View.GONE);
                    viewHolder.imageLayout.setVisibility(View.GONE);
                    viewHolder.contentText.setVisibility(View.GONE);
                }
                break;
            }
            /*
             * 任务
             */
            case 1: {
                ViewHolderTask viewHolder = (ViewHolderTask) holder;
                if (model.favoriteWorkObject != null) {
                    viewHolder.titleText.setVisibility(View.VISIBLE);
                    bindText(viewHolder.titleText, model.favoriteWorkObject.title);
                } else {
                    viewHolder.titleText.setVisibility(View.GONE);
                    bindText(viewHolder.titleText, "");
                }
                if (model.favoriteWorkObject != null && !TextUtils.isEmpty(model.favoriteWorkObject.dueDate)) {
                    // A present dueDate is formatted by DateUtils.formatDateTime and placed after
                    // the deadline label. A missing favoriteWorkObject or an empty dueDate shows
                    // the same label followed by a fixed no-limit value.
                    viewHolder.deadlineText.setText("截止时间: " + DateUtils.formatDateTime(model.favoriteWorkObject.dueDate));
                } else {
                    viewHolder.deadlineText.setText("截止时间: 未限制");
                }
                break;
            }
            /*
             * 公告  model = favoriteWorkObject
             */
            case 2: {
                // Bound exactly like the report card, with the same title and content rules, and
                // with the image and attachment strips always hidden.
                ViewHolderAnnouncement viewHolder = (ViewHolderAnnouncement) holder;
                if (model.favoriteWorkObject != null) {
                    viewHolder.titleText.setVisibility(View.VISIBLE);
                    bindText(viewHolder.titleText, model.favoriteWorkObject.title);
                } else {
                    viewHolder.titleText.setVisibility(View.GONE);
                    bindText(viewHolder.titleText, "");
                }

                if (model.favoriteWorkObject != null && !TextUtils.isEmpty(model.favoriteWorkObject.content)) {
                    viewHolder.attachmentLayout.setVisibility(View.GONE);
                    viewHolder.imageLayout.setVisibility(View.GONE);
                    viewHolder.contentText.setVisibility(View.VISIBLE);
                    viewHolder.contentText.setText(model.favoriteWorkObject.content);
                } else {
                    viewHolder.attachmentLayout.setVisibility(View.GONE);
                    viewHolder.imageLayout.setVisibility(View.GONE);
                    viewHolder.contentText.setVisibility(View.GONE);
                }

                break;
            }

            /*
             * 动态
             */
            case 12:
            case 3: {
                // Shared by view types 3 and 12. Content, image strip and attachment strip are
                // each shown only when they have data, and all three are hidden when
                // favoriteWorkObject is null.
                ViewHolderPost viewHolder = (ViewHolderPost) holder;
                if (model.favoriteWorkObject != null) {
                    // Empty content hides contentText.
                    if (!TextUtils.isEmpty(model.favoriteWorkObject.content)) {
                        viewHolder.contentText.setVisibility(View.VISIBLE);
                        viewHolder.contentText.setText(model.favoriteWorkObject.content);
                    } else {
                        viewHolder.contentText.setVisibility(View.GONE);
                    }

                    // attachments[0] is read only after attachmentSize() reports at least one
                    // entry, so this relies on that count matching the attachments array. The
                    // first entry becomes a small thumbnail, and an empty first entry falls back
                    // to a fixed local resource URI. With three attachments the count text reads
                    // 包含3张图片.
                    if (model.attachmentSize() > 0) {
                        viewHolder.imageLayout.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(model.favoriteWorkObject.attachments[0])) {
                            viewHolder.image.setImageURI(ImageUtil.buildUrl(model.favoriteWorkObject.attachments[0], ImageUtil.ImageType.IAMGAE_SMALL));
                        } else
                            viewHolder.image.setImageURI(Uri.parse("res:///2130838529"));
                        viewHolder.imageCountText.setText("包含" + model.attachmentSize() + "张图片");
                    } else
                        viewHolder.imageLayout.setVisibility(View.GONE);

                    // A second count, newAttachmentSize(), drives the attachment strip separately
                    // from the image strip, so a post can show both strips at once. With a count
                    // of 2 the text reads 包含2个附件.
                    if (model.newAttachmentSize() > 0) {
                        viewHolder.attachmentLayout.setVisibility(View.VISIBLE);
                        viewHolder.attachmentCountText.setText("包含" + model.newAttachmentSize() + "个附件");
                    } else {
                        viewHolder.attachmentLayout.setVisibility(View.GONE);
                    }

                } else {
                    viewHolder.contentText.setVisibility(View.GONE);
                    viewHolder.attachmentLayout.setVisibility(View.GONE);
                    viewHolder.imageLayout.setVisibility(View.GONE);
                }
                break;
            }
            /*
             * 室外签到  model = favoriteWorkObject
             */
            case 4: {
                // Unlike on the report card, an empty title is hidden here rather than just
                // cleared.
                ViewHolderOutdoor viewHolder = (ViewHolderOutdoor) holder;
                if (model.favoriteWorkObject != null && !TextUtils.isEmpty(model.favoriteWorkObject.title)) {
                    viewHolder.titleText.setVisibility(View.VISIBLE);
                    viewHolder.titleText.setText(model.favoriteWorkObject.title);
                } else {
                    viewHolder.titleText.setVisibility(View.GONE);
                    viewHolder.titleText.setText("");
                }

                // The place view is visible in both branches: a missing or empty place shows a
                // fixed fallback string in the same spot.
                if (model.favoriteWorkObject != null && !TextUtils.isEmpty(model.favoriteWorkObject.place)) {
                    viewHolder.placeText.setVisibility(View.VISIBLE);
                    viewHolder.placeText.setText(model.favoriteWorkObject.place);
                } else {
                    viewHolder.placeText.setText("无法获取被破解设备的位置信息");
                    viewHolder.placeText.setVisibility(View.VISIBLE);
                }
                break;
            }
            /*
             * 文本消息 msgObject
             */
            case 5: {
                // The EmoticonsTextView receives the raw message text. An absent msgObject or
                // empty text leaves it blank.
                ViewHolderIMText viewHolder = (ViewHolderIMText) holder;
                // Text, duration, name and length are only set when present. Otherwise the view
                // is cleared.
                if (model.msgObject != null && !TextUtils.isEmpty(model.msgObject.text)) {
                    viewHolder.text.setText(model.msgObject.text);
                } else {
                    viewHolder.text.setText("");
                }
                break;
            }
            /*
             * 音频消息
             */
            case 6: {
                ViewHolderIMAudio viewHolder = (ViewHolderIMAudio) holder;

                // The duration string goes through StringUtils.formatSecondsQuote before display.
                // No other field of the audio message is bound.
                if (model.msgObject != null && !TextUtils.isEmpty(model.msgObject.duration)) {
                    viewHolder.durationText.setText(StringUtils.formatSecondsQuote(model.msgObject.duration));
                } else {
                    viewHolder.durationText.setText("");
                }
                break;
            }
            /*
             * 图片消息
             */
            case 7: {
                ViewHolderPicture viewHolder = (ViewHolderPicture) holder;
                // Shows the small-size image built from msgObject.url. When the url is missing it
                // shows the same fixed local resource URI that the post card uses.
                if (model.msgObject != null && !TextUtils.isEmpty(model.msgObject.url)) {
                    viewHolder.image2.setImageURI(ImageUtil.buildUrl(model.msgObject.url, ImageUtil.ImageType.IAMGAE_SMALL));
                } else {
                    viewHolder.image2.setImageURI(Uri.parse("res:///2130838529"));
                }

                break;
            }
            /*
             * 附件
             */
            case 8: {
                ViewHolderAttachment viewHolder = (ViewHolderAttachment) holder;
                // Name and size are cleared separately, so either one can be blank while the other
                // shows.
                if (model.msgObject != null && !TextUtils.isEmpty(model.msgObject.name)) {
                    viewHolder.nameText.setText(model.msgObject.name);
                } else {
                    viewHolder.nameText.setText("");
                }

                if (model.msgObject != null && !TextUtils.isEmpty(model.msgObject.length)) {
                    // durationText in this holder shows the file size: the length string is parsed
                    // by StringUtils.toLong and formatted by FileUtils.formatSizeWhole.
                    viewHolder.durationText.setText(FileUtils.formatSizeWhole(StringUtils.toLong(model.msgObject.length)));
                } else {
                    viewHolder.durationText.setText("");
                }
                break;
            }
            /*
             * 链接消息，消息名片，消息定位
             */
            case 9:
            case 10:
            case 11: {
                ViewHolderLinks viewHolder = (ViewHolderLinks) holder;
                // For view type 9 the text is cleared when the link title is empty.
                // Types 10 and 11 always set both.
                if (viewType == 9) {
                    // Each branch sets the icon's background, the icon's image and the text, so
                    // the look of a links card depends only on its view type. Types 9 and 10 get
                    // the bfbfbf shape with the links image, and type 11 gets the f76c6c shape
                    // with the position image.
                    viewHolder.icon.setBackgroundResource(R.drawable.shape_bfbfbf_radius_4_left);
                    viewHolder.icon.setImageResource(R.drawable.collection_links_img);
                    if (model.linksObject != null && !TextUtils.isEmpty(model.linksObject.title)) {
                        viewHolder.text.setText(model.linksObject.title);
                    } else {
                        viewHolder.text.setText("");
                    }
                } else if (viewType == 10) {
                    viewHolder.icon.setBackgroundResource(R.drawable.shape_bfbfbf_radius_4_left);
                    viewHolder.icon.setImageResource(R.drawable.collection_links_img);
                    // The type 10 text comes from model.getMsgCardTitle(), and the type 11 text
                    // below comes from getPositionTitle().
                    viewHolder.text.setText(model.getMsgCardTitle());
                } else {
                    viewHolder.text.setText(model.getPositionTitle());
                    viewHolder.icon.setBackgroundResource(R.drawable.shape_f76c6c_radius_4_left);
                    viewHolder.icon.setImageResource(R.drawable.collection_position_img);
                }
                break;
            }

            default:
                ((ViewHolderLinks) holder).text.setText(context.getString(R.string.not_support_collection_type));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from CollectionUtils.sizeOf applied to items, which is null until
        // setItems runs.
        return CollectionUtils.sizeOf(items);
    }

    @Override
    public int getItemViewType(int position) {
        // Parses the stored favoriteObjectType string with StringUtils.toInt and looks the result
        // up in viewTypeMap. For example, "602" becomes 602 and maps to 12, the post layout, while
        // "108" maps to 5, the text-message layout.
        CollectionModel model = items.get(position);
        return viewTypeMap.get(StringUtils.toInt(model.favoriteObjectType));
    }

    /**
     * Report holder. It is one of three holders, together with the announcement and post holders,
     * that fill the shared image and attachment fields. The others leave those fields null, so
     * only bind cases 0, 2, 3 and 12 may touch them. Each holder constructor looks up its own
     * layout's IDs and stores them in the shared header fields right after super.
     */
    private class ViewHolderReport extends BaseViewHolderCollection {
        private TextView titleText;
        private TextView contentText;

        ViewHolderReport(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar_collection_report);
            createrName = (TextView) itemView.findViewById(R.id.createrName_collection_report);
            createTime = (TextView) itemView.findViewById(R.id.creatTime_collection_report);
            titleText = (TextView) itemView.findViewById(R.id.title_collection_report);
            contentText = (TextView) itemView.findViewById(R.id.content_collection_report);
            imageLayout = (LinearLayout) itemView.findViewById(R.id.layout_imgs_collection_report);
            image = (SimpleDraweeView) itemView.findViewById(R.id.imageview_collection_report);
            imageCountText = (TextView) itemView.findViewById(R.id.textview_img_num_collection_report);
            attachmentLayout = (LinearLayout) itemView.findViewById(R.id.layout_attachment_collection_report);
            attachmentCountText = (TextView) itemView.findViewById(R.id.textview_attachment_num_collection_report);
        }
    }

    /**
     * Announcement holder with the same set of views as the report holder, looked up under the
     * announcement layout's IDs.
     */
    private class ViewHolderAnnouncement extends BaseViewHolderCollection {
        private TextView titleText;
        private TextView contentText;

        ViewHolderAnnouncement(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar_collection_announcement);
            createrName = (TextView) itemView.findViewById(R.id.createrName_collection_announcement);
            createTime = (TextView) itemView.findViewById(R.id.creatTime_collection_announcement);
            titleText = (TextView) itemView.findViewById(R.id.title_collection_announcement);
            contentText = (TextView) itemView.findViewById(R.id.content_collection_announcement);
            imageLayout = (LinearLayout) itemView.findViewById(R.id.layout_imgs_collection_announcement);
            image = (SimpleDraweeView) itemView.findViewById(R.id.imageview_collection_announcement);
            imageCountText = (TextView) itemView.findViewById(R.id.textview_img_num_collection_announcement);
            attachmentLayout = (LinearLayout) itemView.findViewById(R.id.layout_attachment_collection_announcement);
            attachmentCountText = (TextView) itemView.findViewById(R.id.textview_attachment_num_collection_announcement);
        }
    }

    /**
     * Task holder with the header plus title and deadline views; its image and attachment fields
     * stay null.
     */
    private class ViewHolderTask extends BaseViewHolderCollection {
        private TextView titleText;
        private TextView deadlineText;

        ViewHolderTask(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar_collection_task);
            createrName = (TextView) itemView.findViewById(R.id.createrName_collection_task);
            createTime = (TextView) itemView.findViewById(R.id.creatTime_collection_task);
            titleText = (TextView) itemView.findViewById(R.id.title_collection_task);
            deadlineText = (TextView) itemView.findViewById(R.id.deadtime_collection_task);
        }
    }

    /**
     * Post holder for view types 3 and 12, with content text and both strips but no title view.
     */
    private class ViewHolderPost extends BaseViewHolderCollection {
        private TextView contentText;

        ViewHolderPost(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar_collection_post);
            createrName = (TextView) itemView.findViewById(R.id.createrName_collection_post);
            createTime = (TextView) itemView.findViewById(R.id.creatTime_collection_post);
            contentText = (TextView) itemView.findViewById(R.id.content_collection_post);
            imageLayout = (LinearLayout) itemView.findViewById(R.id.layout_imgs_collection_post);
            image = (SimpleDraweeView) itemView.findViewById(R.id.imageview_collection_post);
            imageCountText = (TextView) itemView.findViewById(R.id.textview_img_num_collection_post);
            attachmentLayout = (LinearLayout) itemView.findViewById(R.id.layout_attachment_collection_post);
            attachmentCountText = (TextView) itemView.findViewById(R.id.textview_attachment_num_collection_post);
        }
    }

    /**
     * Outdoor holder with the header plus title and place views.
     */
    private class ViewHolderOutdoor extends BaseViewHolderCollection {
        private TextView titleText;
        private TextView placeText;

        ViewHolderOutdoor(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar_collection_outdoor);
            createrName = (TextView) itemView.findViewById(R.id.createrName_collection_outdoor);
            createTime = (TextView) itemView.findViewById(R.id.creatTime_collection_outdoor);
            titleText = (TextView) itemView.findViewById(R.id.title_collection_outdoor);
            placeText = (TextView) itemView.findViewById(R.id.place_collection_outdoor);
        }
    }

    /**
     * The message view is an EmoticonsTextView from the design library rather than a plain
     * TextView.
     */
    private class ViewHolderIMText extends BaseViewHolderCollection {
        private EmoticonsTextView text;

        ViewHolderIMText(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar_collection_imtext);
            createrName = (TextView) itemView.findViewById(R.id.createrName_collection_imtext);
            createTime = (TextView) itemView.findViewById(R.id.creatTime_collection_imtext);
            text = (EmoticonsTextView) itemView.findViewById(R.id.textview_collection_imtext);
        }
    }

    /**
     * Audio holder with a single duration view besides the header.
     */
    private class ViewHolderIMAudio extends BaseViewHolderCollection {
        private TextView durationText;

        ViewHolderIMAudio(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar_collection_imaudio);
            createrName = (TextView) itemView.findViewById(R.id.createrName_collection_imaudio);
            createTime = (TextView) itemView.findViewById(R.id.creatTime_collection_imaudio);
            durationText = (TextView) itemView.findViewById(R.id.textview_collection_audio_duration);
        }
    }

    /**
     * Keeps its picture in image2, apart from the inherited image field, which stays null in this
     * holder.
     */
    private class ViewHolderPicture extends BaseViewHolderCollection {
        private SimpleDraweeView image2;

        ViewHolderPicture(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar_collection_picture);
            createrName = (TextView) itemView.findViewById(R.id.createrName_collection_picture);
            createTime = (TextView) itemView.findViewById(R.id.creatTime_collection_picture);
            image2 = (SimpleDraweeView) itemView.findViewById(R.id.imageview_collection_picture);
        }
    }

    private class ViewHolderAttachment extends BaseViewHolderCollection {
        private TextView nameText;
        private TextView durationText;

        ViewHolderAttachment(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar_collection_attachment);
            createrName = (TextView) itemView.findViewById(R.id.createrName_collection_attachment);
            createTime = (TextView) itemView.findViewById(R.id.creatTime_collection_attachment);
            nameText = (TextView) itemView.findViewById(R.id.textview_collection_attachment);
            durationText = (TextView) itemView.findViewById(R.id.textview_collection_attachment_duration);
        }
    }

    /**
     * Shared by view types 9, 10 and 11. The icon is restyled for each type during binding.
     */
    private class ViewHolderLinks extends BaseViewHolderCollection {
        private TextView text;
        private ImageView icon;

        ViewHolderLinks(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar_collection_links);
            createrName = (TextView) itemView.findViewById(R.id.createrName_collection_links);
            createTime = (TextView) itemView.findViewById(R.id.creatTime_collection_links);
            text = (TextView) itemView.findViewById(R.id.textview_collection_links);
            icon = (ImageView) itemView.findViewById(R.id.imageview_collection_links);
        }
    }

    /**
     * Being static, it holds no adapter reference of its own. Its package-private fields are
     * assigned directly by each subclass constructor, and the four image and attachment fields are
     * filled only by the report, announcement and post holders.
     */
    private static class BaseViewHolderCollection extends RecyclerView.ViewHolder {
        SimpleDraweeView avatar;
        TextView createrName;
        TextView createTime;
        LinearLayout imageLayout;
        SimpleDraweeView image;
        TextView imageCountText;
        LinearLayout attachmentLayout;
        TextView attachmentCountText;

        BaseViewHolderCollection(View v) {
            super(v);
        }
    }

    /**
     * A null userMeta clears the avatar view.
     */
    private void bindAvatar(SimpleDraweeView avatar, UserMeta userMeta) {
        if (userMeta != null) {
            // Requests the small-size variant of userMeta.avatar.
            avatar.setImageURI(ImageUtil.buildUrl(userMeta.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
        } else {
            // The Uri cast selects the Uri overload of setImageURI for the null argument. Clearing
            // the image means a recycled card does not keep the previous creator's avatar.
            avatar.setImageURI((Uri) null);
        }
    }

    private void bindCreatorName(TextView createrName, UserMeta userMeta) {
        // A null userMeta clears the name, so a recycled card never shows the previous item's
        // creator. When userMeta is present, fullname is passed through as it is.
        if (userMeta != null) {
            createrName.setText(userMeta.fullname);
        } else {
            createrName.setText("");
        }
    }

    /**
     * createdAt is formatted only when non-empty. Otherwise the view is cleared.
     */
    private void bindCreatedTime(TextView createTime, String createdAt) {
        if (!TextUtils.isEmpty(createdAt)) {
            // The header time uses DateUtils.formatTime, while the task card's deadline uses
            // DateUtils.formatDateTime.
            createTime.setText(DateUtils.formatTime(createdAt));
        } else {
            createTime.setText("");
        }
    }

    /**
     * This clears the view's text when text is null or empty. Callers that need the view
     * gone hide it as well.
     */
    private void bindText(TextView view, String text) {
        // Used for the titles of the report, task and announcement cards.
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
        } else {
            view.setText("");
        }
    }
}
