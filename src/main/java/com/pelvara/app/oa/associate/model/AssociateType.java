/*
 * Base for each kind of relatable record. It holds the type key, the list of AssociateData, a row
 * View created once, and an int control value. Subclasses supply icons, titles and click
 * behaviour. generateDetailView builds the row and routes both the row tap and the right-icon tap
 * to onClick, while updateDetailView re-binds an existing row. Equality uses the class and the
 * type key only.
 */
package com.pelvara.app.oa.associate.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 关联的类型
 */
public abstract class AssociateType implements Serializable{

    /**
     * A single character, so getDetailTitle implementations can drop the trailing one with
     * length() - 1.
     */
    public static final String SPIT = "、";

    /**
     * Key for AssociateProcessor's map and for equals; it must be non-null, since equals and
     * hashCode call methods on it.
     */
    public String type;
    public String title;

    /**
     * Starts as an empty list; AssociateProcessor may swap this reference for another type's list.
     */
    public List<AssociateData> data;
    /**
     * Set by AssociateProcessor the first time the row is drawn, then reused.
     */
    public View detailView;

    public int controlType;

    public AssociateType(String type) {
        this.type = type;
        data = new ArrayList<>();
    }

    public abstract int getDetailResId();

    public abstract String getDetailTitle();

    public abstract void onClick(Context context, AssociateType associateType, boolean enabled);

    /**
     * By default the right icon does the same as a tap on the row.
     */
    public void onRightIconClick(Context context, AssociateType associateType, boolean enabled) {
        onClick(context, associateType, enabled);
    }

    public int getRightIcon(boolean enabled) {
        if (enabled) {
            return R.drawable.right_arrow_approval;
        } else {
            return R.drawable.right_arrow_approval;
        }
    }

    public int getControlType() {
        return controlType;
    }

    public void setControlType(int controlType) {
        this.controlType = controlType;
    }

    public abstract int getSelectResId();
    public abstract String getSelectTitle();

    public List<AssociateData> getData() {
        return data;
    }

    /**
     * Replaces the contents with one entry; null leaves the list empty.
     */
    public void setData(AssociateData associateData) {
        clearData();
        if (associateData == null) {
            return;
        }
        this.data.add(associateData);
    }

    /**
     * Null or empty input leaves the list empty; otherwise the same list object takes all the
     * elements.
     */
    public void setDataList(List<AssociateData> datas){
        clearData();
        if(null==datas || datas.size()==0){
            return;
        }
        this.data.addAll(datas);
    }

    public void clearData() {
        this.data.clear();
    }

    public View generateDetailView(final Context context, final boolean enabled) {
        // Inflated without a parent, so the caller has to attach the returned view.
        View detailView = View.inflate(context, R.layout.attach_list_item,
                null);

        TextView tvTitle = (TextView) detailView.findViewById(R.id.item_info_name);
        tvTitle.setText(getDetailTitle());

        ImageView iconType = (ImageView) detailView.findViewById(R.id.item_type_icon);

        ImageView iconRight = (ImageView) detailView.findViewById(R.id.item_enter_icon);

        iconType.setImageResource(getDetailResId());
        iconRight.setImageResource(getRightIcon(enabled));
        // Both listeners capture enabled as it was when the row was built; updateDetailView
        // re-binds them with a new value.
        iconRight.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onRightIconClick(context, AssociateType.this, enabled);
            }
        });
        detailView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                AssociateType.this.onClick(context, AssociateType.this, enabled);
            }
        });

        return detailView;
    }

    public void updateDetailView(final Context context, final AssociateType associateType, final boolean enabled) {
        // Uses the given type's stored view, which must already exist, so generateDetailView has
        // to run first.
        final View detailView = associateType.detailView;

        TextView tvTitle = (TextView) detailView.findViewById(R.id.item_info_name);
        tvTitle.setText(associateType.getDetailTitle());

        ImageView iconRight = (ImageView) detailView.findViewById(R.id.item_enter_icon);

        // Only the title and the right icon are refreshed; the left type icon keeps what
        // generateDetailView set.
        iconRight.setImageResource(associateType.getRightIcon(enabled));
        iconRight.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                associateType.onRightIconClick(context, associateType, enabled);
            }
        });
        detailView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                associateType.onClick(context, associateType, enabled);
            }
        });
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Instances of different subclasses are unequal even when their keys match.
        if (obj == null || getClass() != obj.getClass()) return false;

        AssociateType that = (AssociateType) obj;

        return type.equals(that.type);

    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }
}
