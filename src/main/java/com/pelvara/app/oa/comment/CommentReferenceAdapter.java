/*
 * Turns one comment into a flat list of typed rows: author/time header, text, image thumbnails,
 * file attachments and an optional expand/collapse row. Each row is a Pair of a view type and its
 * data, drawn by a RecyclerView whose grid spans come from CommentReferenceSpanSizeLookUp reading
 * the same list. At first only the header and text rows exist, because the text's line count is
 * unknown. Binding the text row posts MeasureTextViewLinesRunnable, which measures the text,
 * stores the line count and rebuilds the rows. When collapsed, a table caps how many images and
 * attachments are shown. The expand/collapse row flips the mode and rebuilds, while taps on other
 * rows go to OnItemNonClickEventListener with the comment.
 */
package com.pelvara.app.oa.comment;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.AtUtils;
import com.lanritor.file.model.CommonFileModel;

import java.util.ArrayList;
import java.util.List;

public class CommentReferenceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements View.OnClickListener {

    private static final String TAG = CommentReferenceAdapter.class.getSimpleName();
    private Context context;
    private Comment comment;
    private View.OnClickListener clickListener;
    private OnItemNonClickEventListener itemNonClickListener;
    /**
     * Created once and only cleared and refilled afterwards, so references handed out by getItems
     * stay current.
     */
    private List<Pair<Integer, Object>> items;
    // 可能有三种显示状态
    private int measuredLineCount = -1;
    private int displayMode = MODE_COLLAPSE;

    public CommentReferenceAdapter(Context context, Comment comment) {
        super();
        this.context = context;
        this.comment = comment;
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemNonClickListener != null) {
                    // Every row except the expand/collapse row reports taps here with the whole
                    // comment, not the row's own data.
                    itemNonClickListener.onItemNonClick(v, CommentReferenceAdapter.this.comment);
                }
            }
        };
        initItems();
    }

    private void initItems() {
        if (items == null) items = new ArrayList<>();
        // Empty text needs no measuring, so the count is set to 0 and the full layout is built at
        // once.
        if (TextUtils.isEmpty(comment.content)) {
            measuredLineCount = 0;
            buildItems();
        } else {
            buildItems();
        }
    }

    public void setOnItemNonClickEventListener(OnItemNonClickEventListener itemNonClickEventListener) {
        itemNonClickListener = itemNonClickEventListener;
    }

    private void buildItems() {
        // Before measuring, images and attachments are left out; the header and text rows alone
        // are shown until the line count arrives.
        if (measuredLineCount < 0) {
            items.clear();
            items.add(Pair.create(ITEM_NAME_TIME, UserMetaUtils.getUserName(comment.createdByIdInfo)));
            items.add(Pair.create(ITEM_CONTENT, comment.content));
        } else {
            items.clear();
            items.add(Pair.create(ITEM_NAME_TIME, UserMetaUtils.getUserName(comment.createdByIdInfo)));
            // 计算该展示行数
            int contentLevel = measuredLineCount == 0 ? 0 : (measuredLineCount <= 2 ? 1 : 2);
            // 计算该展示多少组件
            int attachLevel = CollectionUtils.sizeOf(comment.attachments) == 0 ? 0 : (CollectionUtils.sizeOf(comment.attachments) <= 5 ? 1 : 2);
            // Same bucketing for file attachments, with a limit of 2 instead of the 5 used for
            // images. For example, 4 lines, 3 images and 1 attachment index LAYOUT_TABLE[2][1][1].
            int newAttachLevel = CollectionUtils.sizeOf(comment.newAttachments) == 0 ? 0 : (CollectionUtils.sizeOf(comment.newAttachments) <= 2 ? 1 : 2);
            // Bits 4–7 of the entry give the collapsed image cap and bits 0–3 the attachment cap;
            // the masks ignore any higher bits. For example, an entry of 0x21 would allow 2 images
            // and 1 attachment.
            int lookUp = LAYOUT_TABLE[contentLevel][attachLevel][newAttachLevel];
            int wholeAttachSize = (lookUp & 0xf0) >> 4;
            int wholeNewAttachSize = lookUp & 0xf;
            boolean hasContent = !TextUtils.isEmpty(comment.content);
            int attachSize;
            int newAttachSize;
            if (displayMode == MODE_EXPAND) {
                attachSize = CollectionUtils.sizeOf(comment.attachments);
                newAttachSize = CollectionUtils.sizeOf(comment.newAttachments);
            } else {
                // When collapsed, each list is cut to the smaller of the table cap and its real
                // size. For example, a cap of 2 with 3 images shows 2.
                attachSize = Math.min(wholeAttachSize, CollectionUtils.sizeOf(comment.attachments));
                newAttachSize = Math.min(wholeNewAttachSize, CollectionUtils.sizeOf(comment.newAttachments));
            }
            if (hasContent) {
                items.add(Pair.create(ITEM_CONTENT, comment.content));
            }
            for (int i = 0; i < attachSize; i++) {
                items.add(Pair.create(ITEM_IMAGE, comment.attachments.get(i)));
            }
            for (int i = 0; i < newAttachSize; i++) {
                items.add(Pair.create(ITEM_ATTACHMENT, comment.newAttachments.get(i)));
            }
            // The toggle row appears only when something is cut off: text past two lines, more
            // than 5 images or more than 2 attachments.
            if ((measuredLineCount > 2 || CollectionUtils.sizeOf(comment.attachments) > 5 || CollectionUtils.sizeOf(comment.newAttachments) > 2)) {
                Pair pair = items.get(items.size() - 1);
                if ((int)pair.first == ITEM_VIEW_ALL) {
                    items.remove(pair);
                }
                // In collapsed mode the label offers to show everything; in expanded mode it
                // offers to fold back.
                if (displayMode == MODE_COLLAPSE) {
                    items.add(Pair.create(ITEM_VIEW_ALL, "查看全部"));
                } else {
                    items.add(Pair.create(ITEM_VIEW_ALL, "收起"));
                }
            }
        }
    }

    /**
     * 在 {@link #MODE_EXPAND} 与 {@link #MODE_COLLAPSE} 之间切换
     */
    private synchronized void toggleDisplayMode() {
        // Any value other than the two modes is logged and reset to collapsed, so the adapter
        // always ends in a known mode.
        if (displayMode == MODE_COLLAPSE) {
            displayMode = MODE_EXPAND;
        } else if (displayMode == MODE_EXPAND) {
            displayMode = MODE_COLLAPSE;
        } else {
            PelvaraLog.error(TAG, ("display mode can only be set to MODE_EXPAND or MODE_COLLAPSE. Please check your parameter"));
            displayMode = MODE_COLLAPSE;
        }
        // The rows must be rebuilt before notifying, because the number of rows changes between
        // modes.
        buildItems();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_NAME_TIME) {
            View view = LayoutInflater.from(context).inflate(R.layout.comment_item_reference_name_time, parent, false);
            return new NameTimeViewHolder(view);
        } else if (viewType == ITEM_CONTENT) {
            View view = LayoutInflater.from(context).inflate(R.layout.comment_item_reference_content, parent, false);
            return new ContentViewHolder(view);
        } else if (viewType == ITEM_IMAGE) {
            View view = LayoutInflater.from(context).inflate(R.layout.comment_item_reference_image, parent, false);
            return new ImageViewHolder(view);
        } else if (viewType == ITEM_ATTACHMENT) {
            View view = LayoutInflater.from(context).inflate(R.layout.comment_item_reference_attachment, parent, false);
            return new AttachmentViewHolder(view);
        } else if (viewType == ITEM_VIEW_ALL) {
            View view = LayoutInflater.from(context).inflate(R.layout.comment_item_reference_view_all, parent, false);
            return new ViewAllViewHolder(view);
        }
        // Unknown view types get no holder; onBindViewHolder skips a null holder.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) return;
        PelvaraLog.debug(TAG, "pos: %d", position);
        int viewType = getItemViewType(position);
        switch (viewType) {
            case ITEM_NAME_TIME:
                NameTimeViewHolder nameTimeViewHolder = (NameTimeViewHolder) holder;
                nameTimeViewHolder.nameView.setText(UserMetaUtils.getUserName(comment.createdByIdInfo));
                nameTimeViewHolder.timeView.setText(DateUtils.formatDateTime(comment.createdAt));
                nameTimeViewHolder.itemView.setOnClickListener(clickListener);
                break;
            case ITEM_CONTENT:
                ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
                TextView textView = contentViewHolder.textView;
                // Measuring is posted instead of done now because it reads textView.getWidth(),
                // which is zero until the view is laid out. Once a count is stored, later binds no
                // longer post.
                if (measuredLineCount < 0) {
                    textView.post(new MeasureTextViewLinesRunnable(textView));
                }
                if (displayMode == MODE_COLLAPSE) {
                    // Two lines with an ellipsis, the same threshold at which buildItems adds the
                    // toggle row.
                    contentViewHolder.textView.setMaxLines(2);
                    contentViewHolder.textView.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    contentViewHolder.textView.setMaxLines(Integer.MAX_VALUE);
                }
                AtUtils.setHighlightedText(
                        context,
                        contentViewHolder.textView,
                        context.getResources().getColor(R.color.replay_to_color),
                        comment.content,
                        comment.atUserInfo,
                        comment.atGroupInfo
                );
                contentViewHolder.itemView.setOnClickListener(clickListener);
                break;
            case ITEM_IMAGE:
                final Pair<Integer, Object> item = items.get(position);
                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                SimpleDraweeView imageView = imageViewHolder.imageView;
                // Loads the small variant of the image URL, decoded at a square size of 13.3% of
                // the screen width.
                Uri uri = Uri.parse(ImageUtil.buildUrl(item.second.toString(), ImageUtil.ImageType.IAMGAE_SMALL));
                int width = (int) (Utils.getScreenWidth(context) * 0.133);
                ImageRequest imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(width, width))
                        .build();
                PipelineDraweeController simpleDraweeController = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                        .setOldController(imageView.getController())
                        .setImageRequest(imageRequest)
                        .build();
                imageView.setController(simpleDraweeController);
                imageView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // The preview receives every image of the comment, including ones hidden
                        // while collapsed, opened at this image's index.
                        List<String> photoList = new ArrayList<>(comment.attachments);
                        ScanImagesActivity.ActionForPreview(context, photoList, photoList.indexOf(item.second.toString()));
                    }
                });
                break;
            case ITEM_ATTACHMENT:
                Pair<Integer, Object> attachmentItem = items.get(position);
                AttachmentViewHolder attachmentViewHolder = (AttachmentViewHolder) holder;
                // Attachment rows carry CommonFileModel objects, while image rows carry URL
                // strings.
                CommonFileModel commonFileModel = (CommonFileModel) attachmentItem.second;
                attachmentViewHolder.textView.setText(commonFileModel.name);
                attachmentViewHolder.itemView.setOnClickListener(clickListener);
                break;
            case ITEM_VIEW_ALL:
                Pair<Integer, Object> viewAllPair = items.get(position);
                ViewAllViewHolder viewAllViewHolder = (ViewAllViewHolder) holder;
                viewAllViewHolder.textView.setText(viewAllPair.second.toString());
                // The adapter itself is the click handler for the toggle row, which leads to
                // toggleDisplayMode.
                viewAllViewHolder.textView.setOnClickListener(this);
                break;
        }
    }

    @Override
    public int getItemCount() {
        PelvaraLog.verbose(TAG, "item size: " + CollectionUtils.sizeOf(items));
        return CollectionUtils.sizeOf(items);
    }

    @Override
    public int getItemViewType(int position) {
        // The row's type tag doubles as the RecyclerView view type, so each kind gets its own
        // holder class.
        return items.get(position).first;
    }

    public List<Pair<Integer, Object>> getItems() {
        // Returns the live list, not a copy; the span lookup reads it on every layout pass.
        return items;
    }

    @Override
    public void onClick(View v) {
        toggleDisplayMode();
    }

    public interface OnItemNonClickEventListener {
        void onItemNonClick(View view, Comment comment);
    }

    private static class NameTimeViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView timeView;

        NameTimeViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_comment_ref_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_comment_ref_time);
        }
    }

    private static class ContentViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        ContentViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_comment_ref_content);
        }
    }

    private static class ImageViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView imageView;

        ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_comment_ref_image);
        }
    }

    private static class AttachmentViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        AttachmentViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_comment_ref_attachment);
        }
    }

    private static class ViewAllViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        ViewAllViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_comment_ref_display_all);
        }
    }

    /**
     * Measures comment.content with the TextView's paint and current width, using no extra line
     * spacing. It stores the resulting line count, rebuilds the rows with it and redraws.
     */
    private class MeasureTextViewLinesRunnable implements Runnable {
        private TextView textView;

        MeasureTextViewLinesRunnable(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void run() {
            TextPaint paint = textView.getPaint();
            StaticLayout staticLayout = new StaticLayout(
                    comment.content, paint, textView.getWidth(),
                    Layout.Alignment.ALIGN_NORMAL, 1.0f,
                    0.0f, false);
            int valueOfLines = staticLayout.getLineCount();
            PelvaraLog.verbose(TAG, "static layout: " + valueOfLines);
            measuredLineCount = valueOfLines;
            buildItems();
            notifyDataSetChanged();
        }
    }


    /**
     * Row type tags, used both as view types and as keys in CommentReferenceSpanSizeLookUp.
     */
    static final int ITEM_NAME_TIME = 1;
    static final int ITEM_CONTENT = 2;
    static final int ITEM_IMAGE = 4;
    static final int ITEM_ATTACHMENT = 8;
    static final int ITEM_VIEW_ALL = 16;

    private static final int MODE_EXPAND = 1;
    private static final int MODE_COLLAPSE = 0;

    /**
     * 下标依次为 内容行数级别、图片数量级别、附件数量级别（0 无，1 未超上限，2 超上限）。
     * 收起时可显示的图片数取 4-7 位，附件数取 0-3 位。
     */
    private static final int[][][] LAYOUT_TABLE = {
            {{0, 15, 2}, {240, 255, 241}, {80, 80, 80}},
            {{3840, 3855, 3842}, {4080, 4095, 4080}, {3920, 3920, 3920}},
            {{512, 513, 512}, {512, 512, 512}, {512, 512, 512}}
    };


}
