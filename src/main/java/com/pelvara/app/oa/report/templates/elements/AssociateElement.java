/*
 * Row that frames an AssociateProcessor's detail view for linking associated items. createView
 * inflates the common item layout once and styles the title, hint, icons and padding according to
 * the editable flag. It then embeds the processor's view; in edit mode, tapping the row asks the
 * processor to open its selection UI. Emptiness is delegated to the processor, so the processor
 * holds the data and this class only hosts it.
 */
package com.pelvara.app.oa.report.templates.elements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.AssociateProcessor;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.lib.sdk.utils.Utils;

public class AssociateElement extends AbstractElement {
    transient View view;
    AssociateProcessor processor;

    public AssociateElement(EModel model, AssociateProcessor processor) {
        super(model);
        this.processor = processor;
    }

    @Override
    public boolean isEmpty() {
        // Empty exactly when the processor reports all its data empty; toElementModel is not
        // overridden, so the base null is returned.
        return processor.isAllDataEmpty();
    }

    @Override
    public View createView(ViewGroup container) {
        // Returns the cached view without rebinding, so the processor's detail view is added to
        // the container only once.
        if (view != null) {
            return view;
        }

        Context context = container.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.layout_detail_item_common, container, false);
        TextView title = (TextView)view.findViewById(R.id.item_title);
        // Read-only rows get a grey title, and the detail hint and both icons are hidden below.
        if (!isEditable()) {
            title.setTextColor(context.getResources().getColor(R.color.color_999999));
        }
        title.setText(model.getName());
        View asteriskView = view.findViewById(R.id.tv_asterisk);
        if (model.isRequired()) {
            asteriskView.setVisibility(View.VISIBLE);
        } else {
            asteriskView.setVisibility(View.GONE);
        }
        TextView detailView = (TextView)view.findViewById(R.id.item_detail);
        if (isEditable()) {
            detailView.setHint(R.string.schedule_add_associate);
        } else {
            detailView.setVisibility(View.GONE);
        }
        ImageView image = (ImageView)view.findViewById(R.id.item_img);
        if (isEditable()) {
            image.setImageResource(R.drawable.schedule_associate);
        } else {
            image.setVisibility(View.GONE);
        }
        ImageView imageRight = (ImageView)view.findViewById(R.id.item_option_icon);
        if (isEditable()) {
            imageRight.setImageResource(R.drawable.schedule_associate_add);
        } else {
            imageRight.setVisibility(View.GONE);
        }
        FrameLayout container_view = (FrameLayout) view.findViewById(R.id.associate_container);

        if (isEditable()) {
            // Edit mode pads the embedded view 16dp on left and right; read-only keeps the
            // layout's own padding.
            int padding = Utils.dpToPx(16f);
            container_view.setPadding(padding, 0, padding, 0);
        }

        container_view.addView(processor.getDetailView().getView());
        container_view.setVisibility(View.VISIBLE);
        if (isEditable()) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processor.showSelectView();
                }
            });
        }

        return view;
    }

    @Override
    public void shake() {
        // Shakes only the items_layout region and does nothing before createView.
        if (view != null) {
            Utils.shakeView(view.findViewById(R.id.items_layout));
        }
    }
}
