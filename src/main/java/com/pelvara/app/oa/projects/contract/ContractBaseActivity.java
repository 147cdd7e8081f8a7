/*
 * Base activity that gives subclasses one shared click route and two small view helpers. Views
 * passed to bindClickListener share a single OnSingleClickListener, whose onSingleClick forwards
 * to onViewClicked so subclasses can override it.
 */
package com.pelvara.app.oa.projects.contract;

import android.graphics.Color;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.pelvara.app.oa.projects.contract.view.GeneralSingleItemView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;

import java.lang.reflect.Field;

public class ContractBaseActivity extends BaseActivity {
    private View.OnClickListener singleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            onViewClicked(view);
        }
    };

    /**
     * Sets the title and makes the item read-only.
     */
    protected void setupSingleItem(GeneralSingleItemView view, String name) {
        view.setTvTitle(name);
        view.setEditable(false);
    }

    /**
     * A null view is ignored.
     */
    protected void bindClickListener(View view) {
        if (view != null) {
            view.setOnClickListener(singleClickListener);
        }
    }

    /**
     * Empty by default, so bound views do nothing unless a subclass overrides this.
     */
    protected void onViewClicked(View view) {

    }

    protected void hideSearchPlateBackground(SearchView searchView) {
        //反射获得mSearchPlate属性
        if (searchView != null) {
            try {
                // Reads the private mSearchPlate field by reflection. Any failure, such as the
                // field being absent or null, is printed and ignored, and the background stays
                // unchanged.
                Field field = searchView.getClass().getDeclaredField("mSearchPlate");
                field.setAccessible(true);
                View plateEditText = (View) field.get(searchView);
                plateEditText.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
