/*
 * Hosts either the all-staff track list or the user's own track list in one container.
 * Field-location admins opened with showMyTrack get a title selector with two categories that
 * swaps between the fragments. Admins opened without it see only all tracks, and other users see
 * only their own. setupFragments reuses a fragment already in the container, so a recreated
 * activity does not add a second one. onCategoryChanged replaces the container only when the
 * chosen fragment is not the current one.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.all.AllFieldFragment;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.field.FieldLocationFragment;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.lib.account.model.Account;

import java.util.ArrayList;
import java.util.List;

public class ODFieldLocationActivity extends BaseOrientationActivity {

    @BindView(R.id.custom_title)
    TextView mCustomTitle;

    private AllFieldFragment allFragment; //全员
    private FieldLocationFragment fieldFragment; //我的外出

    private Fragment currentFragment;
    private boolean showMyTrack;

    /**
     * Opens with showMyTrack set to false.
     */
    public static void runActivity(Context context) {
       runActivity(context, false);
    }

    public static void runActivity(Context context, boolean isShowMyTrack) {
        if(context == null){
            return;
        }
        Intent intent = new Intent(context, ODFieldLocationActivity.class);
        // Stored under bundle_key and read back in onCreate.
        intent.putExtra("bundle_key",isShowMyTrack);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If inflating the layout throws, the stack trace is printed and the activity is finished.
        try{
            setContentView(R.layout.od_field_location_activity);
        }catch (Exception e){
            e.printStackTrace();
            finish();
        }
        ButterKnife.bind(this);
        // Defaults to true only when the intent has no bundle_key, such as one not built by
        // runActivity.
        showMyTrack = getIntent().getBooleanExtra("bundle_key",true);
        setupFragments();
    }

    private void setupFragments() {
        initToolbar();
        // Fresh instances are made first, and a fragment found in the container replaces only the
        // field of its own type.
        allFragment = new AllFieldFragment();
        fieldFragment = new FieldLocationFragment();
        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.container);
        if (existing instanceof AllFieldFragment) {
            allFragment = (AllFieldFragment) existing;
        } else if (existing instanceof FieldLocationFragment) {
            fieldFragment = (FieldLocationFragment) existing;
        }

        //外勤管理员
        if(Account.getInstance().isFieldLocationAdmin()){
            if(showMyTrack){
                setTitle("");
                // Category ids 0 and 1 from buildCategoryItems reach onCategoryChanged through
                // this listener, after the title text is set.
                new CategorySelector(this, mCustomTitle, buildCategoryItems(), new CategorySelector.OnTypeChangedListener() {
                    @Override
                    public void onTypeChanged(int categoryId, String typeName) {
                        mCustomTitle.setText(typeName);
                        onCategoryChanged(categoryId, typeName);
                    }
                });
                mCustomTitle.setVisibility(View.VISIBLE);
                mCustomTitle.setText("我的轨迹");
                // Uses the restored fragment whatever its type, otherwise the own-track fragment,
                // and adds it only when the container was empty.
                currentFragment = existing != null ? existing : fieldFragment;
                if (existing == null) {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.container, currentFragment)
                            .commit();
                }
            }else{
                setTitle("全部轨迹");
                currentFragment = existing != null ? existing : allFragment;
                if (existing == null) {
                    getSupportFragmentManager().beginTransaction().add(R.id.container, currentFragment).commit();
                }
            }
        } else {
            setTitle("我的轨迹");

            currentFragment = existing != null ? existing : fieldFragment;
            if (existing == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.container, currentFragment).commit();
            }
        }

    }

    /**
     * Ids here must be 0 or 1, the only values onCategoryChanged accepts.
     */
    protected List<CategorySelector.CategoryItem> buildCategoryItems() {
        List<CategorySelector.CategoryItem> categoryItems = new ArrayList<>();
        categoryItems.add(new CategorySelector.CategoryItem(0, "全部轨迹"));
        categoryItems.add(new CategorySelector.CategoryItem(1, "我的轨迹"));
        return categoryItems;
    }

    protected void onCategoryChanged(int categoryId, String typeName) {

        mCustomTitle.setText(typeName);
        switch (categoryId) {
            case 0:

                // Compared by reference, so choosing the category already shown runs no
                // transaction.
                if (currentFragment != allFragment) {
                    currentFragment = allFragment;
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, allFragment).commit();
                }
                break;
            case 1:

                if (currentFragment != fieldFragment) {
                    currentFragment = fieldFragment;
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, fieldFragment).commit();
                }
                break;
            default:
                // Any id other than 0 or 1 throws.
                throw new IllegalArgumentException();
        }
    }
}
