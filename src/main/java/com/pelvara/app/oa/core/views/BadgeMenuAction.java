/*
 * Holds a menu item's view and controls a badge overlay on it. Badge calls made before bindView do
 * nothing, because itemView is still null. A click listener set earlier is kept and attached when
 * bindView runs.
 */
package com.pelvara.app.oa.core.views;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.internal.DoNotStrip;
import com.pelvara.app.oa.R;

@DoNotStrip
public class BadgeMenuAction {
    private View itemView;
    private ImageView iconView;
    private TextView badgeText;
    private FrameLayout badgeLayout;
    private View.OnClickListener clickListener;

    public void bindView(View view) {
        itemView = view;
        iconView = (ImageView) view.findViewById(R.id.iv_icon);
        badgeText = (TextView) view.findViewById(R.id.tv_badge);
        badgeLayout = (FrameLayout) view.findViewById(R.id.badge_layout);

        // Each bind starts with the badge hidden until a setter shows it.
        badgeLayout.setVisibility(View.GONE);
        if(clickListener != null){
            view.setOnClickListener(clickListener);
        }
    }

    public void setOnClickListener(View.OnClickListener listener){
        clickListener = listener;
        if(itemView!=null){
            itemView.setOnClickListener(listener);
        }
    }

    /**
     * The badge is shown before the text is set, so once the view is bound any number, zero
     * included, makes it visible; only hideBadge or a new bindView hides it again.
     */
    public void setBadgeNumber(int number){
        if(itemView!=null){
            showBadge();
            badgeText.setText(String.valueOf(number));
        }
    }

    public void setBadgeText(String text){
        if(itemView!=null){
            showBadge();
            badgeText.setText(text);
        }
    }

    public void showBadge(){
        if(itemView!=null){
            badgeLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideBadge(){
        if(itemView!=null){
            badgeLayout.setVisibility(View.GONE);
        }
    }
}
