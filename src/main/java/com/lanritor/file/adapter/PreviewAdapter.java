/*
 * Pages a list of PreviewItem images for a ViewPager; each page is inflated fresh and shows the
 * filtered image if there is one, otherwise the original. loadImage builds a Fresco controller
 * whose listener sizes the view from the decoded image: once the final image arrives, the view's
 * aspect ratio is set from it, and images narrower than the area are given a width that lets their
 * height fit. The list is held by reference, so a caller that edits getItems() must call
 * notifyDataSetChanged, and getItemPosition's POSITION_NONE then makes the pager rebuild every
 * page. PreviewItem carries two paths, a timestamp and a selected flag through Intents as a
 * Parcelable.
 */
package com.lanritor.file.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.file.R;

import java.util.ArrayList;
import java.util.List;

public class PreviewAdapter extends PagerAdapter {
    private List<PreviewItem> items = new ArrayList<PreviewItem>();
    /**
     * Width divided by the usable height, which is the screen height less the status bar and
     * 100dp; applyImageInfo compares each image's width/height ratio against it.
     */
    protected float scale;
    private Context context;

    public PreviewAdapter(Context context) {
        this.context = context;
        scale = Utils.getScreenWidth(context) / (Utils.getScreenHeight(context) - Utils.getStatusBarHeight(context) - Utils.dpToPx(100));
    }

    public List<PreviewItem> getItems() {
        return items;
    }

    public void setItems(List<PreviewItem> list) {
        this.items = list;
    }

    @Override
    public int getCount() {
        // A null list, for example when the intent carried none, gives zero pages.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(context, R.layout.preview_item, null);
        PreviewItem item = items.get(position);
        view.setTag(item);

        final SimpleDraweeView imgView = (SimpleDraweeView) view.findViewById(R.id.img_view);
        // An empty filterPath, null or "", falls back to originPath.
        String path = TextUtils.isEmpty(item.filterPath) ? item.originPath : item.filterPath;
        loadImage(imgView,path);
        container.addView(view);
        return view;
    }

    /**
     * The listener acts only on the final image; intermediate images and failures are ignored.
     */
    public void loadImage(final SimpleDraweeView image, final String path){

        ControllerListener controllerListener = new BaseControllerListener<Object>(){
            @Override
            public void onFinalImageSet(String id, @Nullable Object imageInfo,
                                        @Nullable Animatable extra) {
                applyImageInfo(id, (ImageInfo) imageInfo, extra);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
                onIntermediateImage(id, (ImageInfo) imageInfo);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
            }

            protected void applyImageInfo(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable extra) {
                if (imageInfo == null) {
                    return;
                }

                // For example, an 800x1600 image gives a ratio of 0.5.
                float imgRatio = imageInfo.getWidth() / (float) imageInfo.getHeight();

                // An image narrower than the area gets a width of usable height times its ratio;
                // for example, a 0.5 image with 1600px of usable height becomes 800px wide.
                if (imgRatio < scale) {
                    ViewGroup.LayoutParams params = image.getLayoutParams();
                    params.width = (int) ((Utils.getScreenHeight(context) - Utils.getStatusBarHeight(context) - Utils.dpToPx(100)) * (float) imgRatio);
                }
                image.setAspectRatio(imgRatio);
            }

            protected void onIntermediateImage(String id, @Nullable ImageInfo imageInfo) {
            }
        };

        String preUrl = "";
        if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("file://")) {
            preUrl = path;
        } else if (path.startsWith("/")) {
            preUrl = "file://" + path;
        }

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(preUrl))
                .setControllerListener(controllerListener)
                .setAutoPlayAnimations(true).build();

        image.setController(controller);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged destroy and re-create all pages, so a
        // removed item disappears at once.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page object is the inflated view itself, as returned by instantiateItem.
        return arg0 == arg1;
    }

    public static class PreviewItem implements Parcelable {
        /**
         * 原图Path
         */
        public String originPath;
        /**
         * 滤镜图Path
         */
        public String filterPath;

        public long timestamp;//时间戳
        /**
         * 是否选中
         */
        public boolean selected = true;

        // 序列化
        @Override
        public void writeToParcel(Parcel dest, int flags) {

            // The write order must match createFromParcel: originPath, filterPath, selected
            // (written as 1 or 0), then timestamp.
            dest.writeString(originPath);

            dest.writeString(filterPath);

            dest.writeInt(selected ? 1 : 0);

            dest.writeLong(timestamp);

        }

        /**
         * Rebuilds items in the same field order in which writeToParcel wrote them.
         */
        public static final Parcelable.Creator<PreviewItem> CREATOR = new Creator<PreviewItem>() {

            // 反序列化
            public PreviewItem createFromParcel(Parcel source) {

                PreviewItem p = new PreviewItem();
                p.originPath = source.readString();
                p.filterPath = source.readString();
                p.selected = source.readInt() == 1;
                p.timestamp = source.readLong();
                return p;

            }

            public PreviewItem[] newArray(int size) {

                return new PreviewItem[size];

            }

        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            // timestamp is left out of this text.
            return "Item :  originPath=" + originPath + "  ,  filterPath="
                    + filterPath + " , selected=" + selected;
        }
    }
}
