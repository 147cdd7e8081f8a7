/*
 * Runs a paged keyword search for reports and shows the hits as checkable rows in a
 * pull-to-refresh list. search sends the query with a fixed type and page size. A first page
 * (offset 0) replaces the results and tells the host whether anything was found; later pages are
 * appended. Pull-to-refresh re-runs the last keyword from offset 0, and load-more continues from
 * the current result count. The host activity must implement both SearchListener and
 * ReportSelectAdapter.ItemCheckListener, because it is cast to each when the view is created.
 */
package com.pelvara.app.oa.report.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.data.SelectDataWrapper;
import com.pelvara.app.oa.search.model.SearchResultGroupModel;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.App;

import java.util.ArrayList;
import java.util.List;

public class ReportSearchFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {


    /**
     * Holds the last keyword searched, which refresh and load-more reuse. It stays null until
     * search is first called.
     */
    protected String keyword;
    /**
     * The same list instance is handed to selectAdapter. Adding here and then notifying that
     * adapter is how new rows appear.
     */
    protected List<SelectDataWrapper> results = new ArrayList<>();
    protected ReportSelectAdapter selectAdapter;
    protected SearchListener searchListener;
    private CustomSwipeRefreshView refreshView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.list_fragment_layout, container, false);
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        refreshView = (CustomSwipeRefreshView) root.findViewById(R.id.swipe_layout);
        refreshView.setOnRefreshListener(this);
        refreshView.setOnLoadListener(this);

        // The adapter is wrapped in HeaderAndFooterRecyclerViewAdapter for the RecyclerView, but
        // change notifications in search go to this inner adapter.
        selectAdapter = new ReportSelectAdapter(results);
        selectAdapter.setCheckListener((ReportSelectAdapter.ItemCheckListener) getActivity());
        HeaderAndFooterRecyclerViewAdapter adapter = new HeaderAndFooterRecyclerViewAdapter(selectAdapter);
        recyclerView.setAdapter(adapter);
        searchListener = (SearchListener) getActivity();
        return root;
    }


    /**
     * offset is the number of results already loaded; the page size is fixed at 15 below.
     */
    public void search(final String keyword, final int offset) {
        this.keyword = keyword;
        GetRequest request = (GetRequest) PelvaraRestClient.getRequest("search/type")
                .setTag(this).addParam("query", keyword)
                .addParam("type", String.valueOf(1))
                .addParam("offset", String.valueOf(offset))
                .addParam("limit", "15");
        request.enqueue(new WbgResponseCallback<WbgResponse<SearchResultGroupModel>>() {
            @Override
            public void onSuccess(WbgResponse<SearchResultGroupModel> response) {
                // A missing or empty page reports "nothing found" only when it is the first page.
                // For later pages the existing results stay and the host is not told.
                if (response.data == null) {
                    if (offset == 0 && searchListener != null) {
                        searchListener.onResultArrived(false);
                    }
                    return;
                }
                List temp = response.data.elements;
                if (temp == null || temp.isEmpty()) {
                    if (offset == 0 && searchListener != null) {
                        searchListener.onResultArrived(false);
                    }
                    return;
                }
                if (offset == 0 && searchListener != null) {
                    searchListener.onResultArrived(true);
                }
                // Clearing happens only after a non-empty first page arrives, so a refresh that
                // finds nothing leaves the previous results on screen.
                if (offset == 0) {
                    results.clear();
                }
                // Raw elements are converted to SelectDataWrapper so the adapter can read type,
                // title, creator and id from one shape.
                List<SelectDataWrapper> selectResults = SelectDataWrapper.wrapSearchElements(temp);
                results.addAll(selectResults);
                selectAdapter.notifyDataSetChanged();
            }


            @Override
            public void onError(String code, String message) {
                super.onError(code, message);
                App.showToast(message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshView.setRefreshing(false);
                refreshView.setState(2);
            }

        });

    }

    @Override
    public void onRefresh() {
        refreshView.showLoading();
        search(keyword, 0);
    }

    @Override
    public void onLoad() {
        // The next offset is the number of rows held. For example, after two pages of 15 the
        // request asks for offset 30.
        int offset = results.size();
        search(keyword, offset);
    }

    /**
     * Called only for first pages: true when at least one element came back, false when the
     * response had no data or no elements.
     */
    public interface SearchListener {

        void onResultArrived(boolean exists);

    }
}
