/*
 * Feeds banner images to a ViewPager, turning a finite list into a virtually endless sequence when
 * looping is on. Each virtual position is folded back with a modulo to pick the BannerModel whose
 * image is loaded into a rounded image view. Tapping a banner whose link status is 1 logs an event
 * and opens its link in WebActivity.
 */
package com.pelvara.app.oa.application.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.application.model.BannerModel;
import com.pelvara.app.oa.application.view.RadiusImageView;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.fileexplorer.SimpleImageLoader;

import java.util.List;

public class BannerAdapter extends RecyclingPagerAdapter {
    private Context context;
    private List<BannerModel> banners;
    /**
     * Off by default; set through setInfiniteLoop before the adapter is attached, since getCount
     * reads it.
     */
    private boolean  infiniteLoop;
    public BannerAdapter(Context context, List<BannerModel> data) {
        this.context = context;
        this.infiniteLoop = false;
        this.banners = data;
    }

    public static <V> int safeSize(List<V> list){
        return list == null ? 0 : list.size();
    }

    @Override
    public int getCount() {
        // Zero or one banner is never looped, so a lone banner cannot be swiped onto copies of
        // itself; with two or more and looping on, the count is Integer.MAX_VALUE.
        if (banners.size() == 1 || banners.size() == 0) {
            return banners.size();
        } else {
            // Infinite loop
            return infiniteLoop ? Integer.MAX_VALUE : safeSize(banners);
        }
    }

    private int toRealPosition(int position) {
        if (banners.size() == 0) {
            return banners.size();
        } else {
            // The modulo maps virtual pages to list indices, e.g. page 61 with 3 banners gives
            // index 1; without looping the position is used unchanged, and an empty list yields 0.
            int realPosition = infiniteLoop ? position % safeSize(banners) : position;
            return realPosition;
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup container) {
        ViewHolder holder;

        // A new RadiusImageView is built with the application context and keeps its holder as its
        // tag; a reused view hands that holder back.
        if (view == null) {
            holder = new ViewHolder();
            view = new RadiusImageView(context.getApplicationContext());
            holder.image = (RadiusImageView) view;
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        final String url =banners.get(toRealPosition(position)).getImgUrl();
        holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.image.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // The banner is looked up again at click time from the captured position; only
                // link status 1 responds, and other values ignore the tap.
                if(banners.get(toRealPosition(position)).getHrefStatus()==1){
                    PelvaraAgent.trackTimedEvent(banners.get(toRealPosition(position)).getActionKey());
                    String title=banners.get(toRealPosition(position)).getHrefTitle();
                    WebActivity.Params params = new WebActivity.Params(banners.get(toRealPosition(position)).getHref());
                    // A blank link title falls back to a fixed default title.
                    params.setTitle(TextUtils.isEmpty(title)?"工程通":title);
                    WebActivity.runActivity(context, params);
                }


            }
        });

        if (!url.equals(holder.image.getTag())) {
            SimpleImageLoader.create()
                    .setPlaceholderResId(R.drawable.ic_holder_banner)
                    .setFailureResId(R.drawable.ic_holder_banner)
                    .setUri(banners.get(toRealPosition(position)).getImgUrl())
                    .setTargetView(holder.image)
                    .load();
            holder.image.setTag(R.string.data, url);
        }


        return view;
    }

    /**
     * 清除itemView
     * 即在当前位置的待清除的itemView
     * @param container viewpage
     * @param position 当前位置
     * @param object   待清除的itemView
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only removes the page; unlike the base version, it does not pass the view to the recycle
        // bin.
        container.removeView((View) object);
    }

    /**
     * Returns this so the call can be chained onto the constructor, as AppImageBannerManager does.
     */
    public BannerAdapter setInfiniteLoop(boolean mInfiniteLoop) {
        this.infiniteLoop = mInfiniteLoop;
        return this;
    }


    private static class ViewHolder {
        RadiusImageView image;
    }
}
