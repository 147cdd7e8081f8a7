/*
 * Pager adapter that shows one page per NewFeatureInfo record, filling its title, description and
 * image. The pager calls instantiateItem to inflate and attach a page. The returned view doubles
 * as the page key, which is why isViewFromObject compares by identity. destroyItem detaches the
 * page again. Pages are never reused, so each call inflates a fresh layout. A null list counts as
 * zero pages.
 */
package com.pelvara.design.widget.guide;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.lib.design.R;

import java.util.List;

public class NewFeatureAdapter extends PagerAdapter {

    private List<NewFeatureInfo> infos;
    private Context context;

    public NewFeatureAdapter(Context context, List<NewFeatureInfo> infos) {
        this.context = context;
        this.infos = infos;
    }

    @Override
    public int getCount() {
        // Null-tolerant count; at zero the pager requests no pages, so instantiateItem never reads
        // a null list.
        return infos == null ? 0 : infos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false so the view is attached exactly once, by the explicit
        // container.addView below.
        View convertView = inflater.inflate(R.layout.new_feature_layout, container, false);
        ViewHolder viewHolder = new ViewHolder(convertView);
        convertView.setTag(viewHolder);
        NewFeatureInfo info = infos.get(position);
        viewHolder.title.setText(info.title);
        viewHolder.description.setText(info.description);
        // SimpleDraweeView takes a URI and loads the image itself, so no bitmap handling is needed
        // here.
        viewHolder.image.setImageURI(info.imageUri);
        container.addView(convertView);
        return convertView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Caches the three child views found by id in the page layout so they are looked up once per
     * inflated page.
     */
    private class ViewHolder {
        View itemView;
        TextView title;
        TextView description;
        SimpleDraweeView image;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            title = (TextView) itemView.findViewById(R.id.title);
            description = (TextView) itemView.findViewById(R.id.description);
            image = (SimpleDraweeView) itemView.findViewById(R.id.image);
        }
    }
}
