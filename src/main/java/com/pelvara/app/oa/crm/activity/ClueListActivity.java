/*
 * Shows a paged list of clues filtered by a city and an industry, plus a contact count shown above
 * the list. At creation it starts four independent requests: the saved filter condition, the
 * province and city tree, the industry list and the count. It also posts a first list refresh.
 * Picking a city or an industry sends the new ids to the server with setCondition, and only on
 * success refreshes the list, whose paging is driven by pageOffset. EventBus events update the
 * count and mark a matching clue as called.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.ClueAdapter;
import com.pelvara.app.oa.crm.controller.TextTwoLinkageController;
import com.pelvara.app.oa.crm.controller.TourcApiController;
import com.pelvara.app.oa.crm.event.OnContactClueEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.ClueCityModel;
import com.pelvara.app.oa.crm.model.ClueIndustryModel;
import com.pelvara.app.oa.crm.model.ClueModel;
import com.pelvara.app.oa.crm.model.ClueProvinceModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.view.OneLinkagePopupWindow;
import com.pelvara.app.oa.crm.view.RefreshRecyclerView.RefreshRecyclerView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The RecyclerView calls onRefresh and onLoadMore on this class, and each item tap comes back
 * through onItemClick with the adapter position.
 */
public class ClueListActivity extends RootActivity implements RecyclerViewOnItemClickListener,
        RefreshRecyclerView.RecyclerViewRefreshListener {

    @BindView(R.id.tv_contact_count)
    TextView mTvContactCount;
    @BindView(R.id.layout_nearby)
    View mLayoutNearby;
    @BindView(R.id.layout_city)
    View mLayoutCity;
    @BindView(R.id.tv_city)
    TextView mTvCity;
    @BindView(R.id.layout_industry)
    View mLayoutIndustry;
    @BindView(R.id.tv_industry)
    TextView mTvIndustry;
    @BindView(R.id.rv_list)
    RefreshRecyclerView mRecyclerView;
    @BindView(R.id.cover_layout)
    View mCoverLayout;

    /**
     * Filled by loadProvinces, kept in server order, so the province and city indices reported by
     * the picker index straight into this list.
     */
    private List<ClueProvinceModel> provinces = new ArrayList<>();
    /**
     * Filled by loadIndustries, in the same order as the popup's names, so a popup position is
     * also an index here.
     */
    private List<ClueIndustryModel> industries = new ArrayList<>();
    /**
     * Passed to the adapter at construction; every change to it is followed by an adapter
     * notification.
     */
    private List<ClueModel> clues = new ArrayList<>();

    /**
     * Stays null until the province list arrives; the click handler ignores the city tab until
     * then.
     */
    private TextTwoLinkageController linkageController;
    /**
     * Stays null until the industry list arrives; the industry tab is ignored until then.
     */
    private OneLinkagePopupWindow industryPopup;

    private Drawable upArrowDrawable;
    private Drawable downArrowDrawable;
    /**
     * Offset of the next page request. It is reset to 0 on refresh and set to clues.size() after
     * each successful load, for example 40 after two full pages of 20.
     */
    private int pageOffset;

    /**
     * Set only by the city picker, never by the default condition, so it is null until the user
     * picks a city.
     */
    private String selectedProvince;
    private String selectedCity;
    private String selectedIndustry;

    /**
     * The two ids sent to setCondition; they come first from the saved condition and are replaced
     * by picker choices.
     */
    private String cityId;
    private String industryId;

    private ClueAdapter adapter;

    public static Intent getIntent(Context context) {
        return new Intent(context, ClueListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clue_list);
        ButterKnife.bind(this);

        // Lets onEvent receive OnContactClueEvent; it is balanced by the unregister in onDestroy.
        EventBus.getDefault().register(this);

        initViews();

        // The adapter must exist before loadData, because loadData posts a refresh whose results
        // go into clues and the adapter.
        setupRecyclerView();

        loadData();

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews() {
        initToolbar();
        setTitle("线索库");

        mLayoutNearby.setOnClickListener(clickListener);
        mLayoutCity.setOnClickListener(clickListener);
        mLayoutIndustry.setOnClickListener(clickListener);

        // setCompoundDrawables uses the drawable's own bounds, so both arrows are given a 16dp
        // square here before use.
        upArrowDrawable = getResources().getDrawable(R.drawable.icon_up_arrow);
        upArrowDrawable.setBounds(0, 0, Utils.dpToPx(16.0F), Utils.dpToPx(16.0F));

        downArrowDrawable = getResources().getDrawable(R.drawable.icon_down_arrow);
        downArrowDrawable.setBounds(0, 0, Utils.dpToPx(16.0F), Utils.dpToPx(16.0F));
    }

    private void setupRecyclerView() {
        mRecyclerView.setCanRefresh();
        mRecyclerView.setCanLoad();
        mRecyclerView.setRefreshListener(this);
        adapter = new ClueAdapter(this, clues);
        adapter.setViewType(10);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setOnItemClickListener(this);

        PelvaraAgent.trackEvent("M10284");
    }

    /**
     * Builds the province names and a province-to-city-names map in the same order as provinces.
     * If two provinces share a name, the later city list replaces the earlier one in the map.
     */
    private void initCityPicker() {
        List<String> cityNames = new ArrayList<>();
        Map<String, List<String>> map = new HashMap<>();
        for (ClueProvinceModel provinceModel : provinces) {
            cityNames.add(provinceModel.provinceName);
            List<String> cities = new ArrayList<>();
            if (ArrayUtils.isNotEmpty(provinceModel.cityList)) {
                for (ClueCityModel cityModel : provinceModel.cityList) {
                    cities.add(cityModel.cityName);
                }
            }
            map.put(provinceModel.provinceName, cities);
        }

        linkageController = new TextTwoLinkageController(this, cityNames, map);
        linkageController.setCallback(new TextTwoLinkageController.TwoLinkageCallback() {
            @Override
            public void onSelected(String provinceName, int provinceIndex,
                                   String cityName, int cityIndex) {

                // A province without cities is ignored: the label, the ids and the filter stay
                // unchanged.
                if (!ArrayUtils.isNotEmpty(provinces.get(provinceIndex).cityList)) {
                    return;
                }
                selectedProvince = provinceName;
                selectedCity = cityName;
                mTvCity.setText(selectedCity);
                // cityIndex indexes this province's cityList, which is the same order the names
                // were added in above.
                cityId = provinces.get(provinceIndex).cityList.get(cityIndex).cityId;

                filterClues();

            }
        });
        linkageController.setDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mTvCity.setCompoundDrawables(null, null, downArrowDrawable, null);
                mCoverLayout.setVisibility(View.GONE);
                // On every dismiss the controller is handed the last committed province and city.
                // Either may still be null before any pick.
                linkageController.select(selectedProvince, selectedCity);
            }
        });
    }

    private void initIndustryPicker() {
        List<String> names = new ArrayList<>();
        for (ClueIndustryModel industryModel : industries) {
            names.add(industryModel.industryName);
        }
        // Opens with selectedIndustry as the current item; that is null if the saved condition has
        // not arrived yet, which is handled in loadDefaultSelection.
        industryPopup = new OneLinkagePopupWindow(this, names, selectedIndustry,
                new OneLinkagePopupWindow.OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        // Dismissed first so that its dismiss listener resets the arrow and hides
                        // the cover.
                        industryPopup.dismiss();
                        selectedIndustry = text;
                        industryId = industries.get(position).industryId;
                        mTvIndustry.setText(selectedIndustry);
                        filterClues();
                    }
                });
        industryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mTvIndustry.setCompoundDrawables(null, null, downArrowDrawable, null);
                mCoverLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The four requests run independently and their responses can arrive in any order, so each
     * callback guards against the others not having finished.
     */
    private void loadData() {
        loadDefaultSelection();
        loadProvinces();
        loadIndustries();
        loadContactCount();
        // Posting delays the first refresh until after onCreate returns and the view is in the
        // message loop.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.refresh();
            }
        });
    }

    private void loadDefaultSelection() {
        showLoading();
        TourcApiController.getCondition(this, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... models) {
                dismissLoading();
                // The callback's values come in a fixed order: city name, industry name, city id,
                // industry id.
                selectedCity = (String) models[0];
                selectedIndustry = (String) models[1];
                cityId = (String) models[2];
                industryId = (String) models[3];
                mTvCity.setText(selectedCity);
                mTvIndustry.setText(selectedIndustry);
                mTvCity.setCompoundDrawables(null, null, downArrowDrawable, null);
                mTvIndustry.setCompoundDrawables(null, null, downArrowDrawable, null);

                // Only needed when the industry list answered first and the popup already exists.
                // Otherwise initIndustryPicker reads selectedIndustry itself.
                if (industryPopup != null) {
                    industryPopup.setCurrentSelection(selectedIndustry);
                }
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(ClueListActivity.this, message, Toast.LENGTH_SHORT).show();
                dismissLoading();
            }
        });
    }

    private void loadProvinces() {
        showLoading();
        TourcApiController.getCityList(this, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... models) {
                dismissLoading();
                List<ClueProvinceModel> list = (List<ClueProvinceModel>) models[0];
                provinces.clear();
                provinces.addAll(list);
                // Rebuilds the controller on every successful load, replacing any earlier one.
                initCityPicker();
            }

            @Override
            public void onFailure(String message) {
                dismissLoading();
                Toast.makeText(ClueListActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadIndustries() {
        showLoading();
        TourcApiController.getIndustryList(this, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... models) {
                dismissLoading();
                List<ClueIndustryModel> list = (List<ClueIndustryModel>) models[0];
                industries.clear();
                industries.addAll(list);
                initIndustryPicker();
            }

            @Override
            public void onFailure(String message) {
                dismissLoading();
                Toast.makeText(ClueListActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * getClueList is not passed the ids, so a new filter takes effect only by storing it with
     * setCondition and then refreshing.
     */
    private void filterClues() {
        showLoading();
        TourcApiController.setCondition(this, cityId, industryId, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... models) {
                dismissLoading();
                mRecyclerView.refresh();
            }

            @Override
            public void onFailure(String message) {
                dismissLoading();
                Toast.makeText(ClueListActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void refreshClues() {
        pageOffset = 0;
        loadClues(true);
    }

    private void loadClues(boolean isRefresh) {
        // Requests 20 clues from pageOffset; isRefresh is true only for a pull-to-refresh.
        TourcApiController.getClueList(this, pageOffset, 20, isRefresh, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... models) {
                mRecyclerView.stopRefresh(true);
                List<ClueModel> list = (List<ClueModel>) models[0];
                // pageOffset is read when the response arrives; 0 means a first page, which
                // replaces the old list.
                if (pageOffset == 0) {
                    clues.clear();
                }
                // Example: the first page returns 20 and the next returns 5, giving 25 items. An
                // empty reply after that ends load-more with false. An empty first page hits
                // neither branch, so stopLoadMore is not called.
                if (ArrayUtils.isNotEmpty(list)) {
                    clues.addAll(list);
                    mRecyclerView.stopLoadMore(true);
                } else if (!ArrayUtils.isNotEmpty(list) && !clues.isEmpty()) { // 请求到
                    // 为空数据并且列表中
                    // 已经有数据，则是没有更多数据的情况
                    mRecyclerView.stopLoadMore(false);
                }
                adapter.notifyDataSetChanged();
                // The next request continues after the items already shown.
                pageOffset = clues.size();
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(ClueListActivity.this, message, Toast.LENGTH_SHORT).show();
                // Both indicators are stopped because the failed call may have been either a
                // refresh or a load-more.
                mRecyclerView.stopRefresh(false);
                mRecyclerView.stopLoadMore(false);
            }
        });
    }

    private void loadContactCount() {
        showLoading();
        TourcApiController.getLeftTime(this, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... models) {
                dismissLoading();
                // The count arrives boxed in models[0] and is unboxed to int.
                int count = (int) models[0];
                mTvContactCount.setText(String.valueOf(count));
            }

            @Override
            public void onFailure(String message) {
                // On failure the label keeps its previous text and no message is shown.
                dismissLoading();
            }
        });
    }

    @Override
    public void onRefresh() {
        refreshClues();
    }

    @Override
    public void onLoadMore() {
        loadClues(false);
    }

    @Override
    public void onItemClick(View view, int position) {
        startActivity(ClueDetailActivity.getIntent(this, clues.get(position).clueId, 0));
    }

    /**
     * Called by EventBus on the posting thread. Any event updates the count; only flag 2 also
     * marks the first clue with a matching id as called and redraws that single row.
     */
    public void onEvent(OnContactClueEvent event) {
        mTvContactCount.setText(String.valueOf(event.contactCount));
        if (event.flag == 2) {
            for (int i = 0, size = clues.size(); i < size; i++) {
                ClueModel model = clues.get(i);
                if (TextUtils.equals(event.mClueId, model.clueId)) {
                    model.called = 1;
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * The city and industry cases open their popups only after those have been built, show the
     * cover and flip the arrow to up; the dismiss listeners undo this.
     */
    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            switch (view.getId()) {
                case R.id.layout_nearby:
                    startActivity(NearbyClueListActivity.buildIntent(ClueListActivity.this, null));
                    break;
                case R.id.layout_city:
                    if (null != linkageController) {
                        mCoverLayout.setVisibility(View.VISIBLE);
                        mTvCity.setCompoundDrawables(null, null, upArrowDrawable, null);
                        // Both popups hang below the divider view.
                        linkageController.show(findViewById(R.id.divider));
                    }
                    break;
                case R.id.layout_industry:
                    if (null != industryPopup) {
                        mCoverLayout.setVisibility(View.VISIBLE);
                        mTvIndustry.setCompoundDrawables(null, null, upArrowDrawable, null);
                        industryPopup.showAsDropDown(findViewById(R.id.divider));
                    }
            }
        }
    };
}
