/*
 * Shows a list of projects that the user can pick from, search, prune or just view, and posts the
 * final choice to other screens over EventBus. Intent extras fill selectedProjects and its id
 * index selectedById, and choose one of three modes held in activityType, which drives the menu,
 * the row binding and the back key. loadProjects sends a paged JSON request; its success callback
 * passes the page to handleProjectsResult and fillProjectItems, which wrap each project into
 * displayItems and mark rows already chosen. Browse pages are also kept in allProjects, so
 * showAllProjects can rebuild the list from memory after a search or after delete mode.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.ProjectAssociateType;
import com.pelvara.app.oa.core.views.recyclerview.animator.SlideInOutLeftItemAnimator;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Desc: 项目选择界面
 */
public class ProjectAssociateSelectActivity extends BaseActivity
		implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

	/**
	 * Keys for the intent extras read in initSelectedData: the first carries a Serializable List
	 * of ProjectModel, the second one of the ACTIVITY_TYPE values.
	 */
	public static final String INTENT_SELECTED_DATA_LIST = "_intent_selected_data_list";
	public static final String INTENT_ACTIVITY_TYPE = "_intent_activity_type";
	/**
	 * Select mode toggles checkboxes and shows search and confirm, delete mode lists only the
	 * current selection with removal controls, and detail mode lists the selection read-only.
	 */
	public static final int ACTIVITY_TYPE_SELECT = 1;
	public static final int ACTIVITY_TYPE_DELETE = 2;
	public static final int ACTIVITY_TYPE_DETAIL = 3;

	/**
	 * 全部项目
	 */
	public static final int TYPE_ALL = 0;
	/**
	 * 我的项目
	 */
	public static final int TYPE_MINE = 1;
	/**
	 * 公开项目
	 */
	public static final int TYPE_PUBLIC = 2;
	/**
	 * 归档项目
	 */
	public static final int TYPE_ARCHIVE = 3;


	/**
	 * 项目筛选类型
	 */
	private int filterType = TYPE_ALL;
	/**
	 * Set when the category changes, and cleared only by a successful load made while queryText is
	 * empty. While it is set, collapsing search reloads from the server instead of showing the
	 * cached allProjects.
	 */
	private boolean reloadPending = false;
	/**
	 * Count of items already received for the current list. It is sent as the request offset and
	 * grows by each page's size.
	 */
	private int offset = 0;
	/**
	 * An empty value means browsing. Any other value sends the request to the all endpoint with
	 * queryStr and keeps the results out of allProjects.
	 */
	private String queryText = "";

	/**
	 * Rows the adapter shows, read by position; rebuilt on each mode switch and on each list
	 * replacement.
	 */
	private List<AssociateItemWrapper> displayItems = new ArrayList<>();
	/**
	 * Browse results from every page loaded since the last reload, never search results.
	 * showAllProjects rebuilds the list from here without a request.
	 */
	private List<ProjectModel> allProjects = new ArrayList<>();

	/**
	 * Ordered selection reported on confirm. selectedById indexes the same models by id, so that
	 * server copies (a different instance with the same id) can be marked as chosen. Click toggles
	 * update both, and confirming a delete rebuilds the index.
	 */
	private List<ProjectModel> selectedProjects = new ArrayList<>();
	private Map<Long, ProjectModel> selectedById = new HashMap<>();
	/**
	 * Projects removed in delete mode. They reach selectedProjects only when ok is pressed; back
	 * discards them, and setActivityType clears the list.
	 */
	private List<ProjectModel> removedProjects = new ArrayList<>();

	@BindView(R.id.custom_title) TextView mTitleView;
	@BindView(R.id.swipe_layout) protected CustomSwipeRefreshView swipeRefreshView;
	@BindView(R.id.pull_refresh_list) protected RecyclerView mListView;
	@BindView(R.id.sum_select) protected TextView sumSelect;
	@BindView(R.id.sum_layout) protected RelativeLayout sumLayout;
	@BindView(R.id.empty_view) protected RelativeLayout emptyView;
	@BindView(R.id.empty_image) protected ImageView emptyImage;
	@BindView(R.id.tv_empty_title) protected TextView emptyTitle;
	@BindView(R.id.tv_empty_hint) protected TextView emptyHint;

	protected Context context;
	protected LayoutInflater inflater;
	protected int activityType = ACTIVITY_TYPE_SELECT;
	protected SearchView searchView;

	private int selectedIndex = -1;

	private int lastIndex = -1;

	/**
	 * Searches run only on submit. An empty submit stores the empty query without loading.
	 * Returning false from onQueryTextChange leaves typing to the SearchView's default handling.
	 */
	protected SearchView.OnQueryTextListener queryListener =
			new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String newText) {
					queryText = newText;
					if (!TextUtils.isEmpty(queryText)) {
						offset = 0;
						loadProjects(true);
					}
					return true;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					return false;
				}
			};

	/**
	 * Converts the associate data into a ProjectModel list sent as a Serializable extra.
	 * isfromSelect true opens select mode, false opens detail mode.
	 */
	public static void runActivity(Context context, ProjectAssociateType projectAssociateType,
								   boolean isfromSelect) {
		Intent intent = new Intent(context, ProjectAssociateSelectActivity.class);
		intent.putExtra(INTENT_SELECTED_DATA_LIST,
				(Serializable) ProjectModel.convertAssociate2(projectAssociateType.data));
		intent.putExtra(INTENT_ACTIVITY_TYPE,
				isfromSelect ? ACTIVITY_TYPE_SELECT : ACTIVITY_TYPE_DETAIL);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before ButterKnife.bind so the bound views exist, and inflater
		// must be set before any adapter binds rows. initViews must run before initSelectedData,
		// because loading uses swipeRefreshView and the list adapter.
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.activity_project_select_layout);
		initToolbar();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ButterKnife.bind(this);
		initViews();
		initSelectedData();
	}

	/**
	 * The category selector on the title view calls setFilterType. Tapping the summary bar
	 * switches to delete mode.
	 */
	private void initViews() {
		setTitle("");
		ArrayList<CategorySelector.CategoryItem> options = new ArrayList<>();
		options.add(new CategorySelector.CategoryItem(TYPE_ALL, "全部项目"));
		options.add(new CategorySelector.CategoryItem(TYPE_MINE, "我的项目"));
		options.add(new CategorySelector.CategoryItem(TYPE_PUBLIC, "公开项目"));
		options.add(new CategorySelector.CategoryItem(TYPE_ARCHIVE, "归档项目"));
		CategorySelector selector = new CategorySelector(this, mTitleView,
				options, new CategorySelector.OnTypeChangedListener() {

			@Override
			public void onTypeChanged(int selectedId, String name) {
				mTitleView.setText(name);
				setFilterType(selectedId);
			}
		});
		mTitleView.setVisibility(View.VISIBLE);
		mTitleView.setText(selector.getSelectedName());
		mListView.setLayoutManager(new LinearLayoutManager(this));
		swipeRefreshView.setOnRefreshListener(this);
		swipeRefreshView.setOnLoadListener(this);
		// The pull gesture is turned off. Loads come from the category change, search, the onLoad
		// paging callback and mode changes.
		swipeRefreshView.setEnabled(false);
		// The list adapter is wrapped in HeaderAndFooterRecyclerViewAdapter; each mode switch
		// installs a fresh wrapper the same way.
		mListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(new AssociateListAdapter()));
		sumLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				emptyView.setVisibility(View.GONE);
				setActivityType(ACTIVITY_TYPE_DELETE);
			}
		});
		emptyImage.setImageResource(R.drawable.empty_project);
		emptyTitle.setText("暂无项目");
		emptyHint.setVisibility(View.INVISIBLE);
	}

	/**
	 * Picking the current category again does nothing, so no request is repeated. reloadPending
	 * marks allProjects as stale, in case a search is active and the load below goes to the search
	 * endpoint instead.
	 */
	private void setFilterType(int filterType) {
		if (this.filterType == filterType) {
			return;
		}
		this.reloadPending = true;
		this.filterType = filterType;
		loadProjects(true);
	}

	/**
	 * Used for delete and detail modes. It lists only selectedProjects, each wrapped as selected.
	 * The slide animator makes removals animate, and the summary bar is hidden until
	 * updateSelectionSummary shows it again.
	 */
	protected void setActivityType(int activityType) {
		this.activityType = activityType;
		invalidateOptionsMenu();
		mListView.setItemAnimator(new SlideInOutLeftItemAnimator(mListView));
		sumLayout.setVisibility(View.GONE);
		displayItems.clear();
		removedProjects.clear();
		for (ProjectModel p : selectedProjects) {
			displayItems.add(new AssociateItemWrapper(p, true));
		}
		if (displayItems.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		}
		// A new adapter is installed, and the data refresh is fired when the associate_delete
		// animation starts, so rows redraw as the list animates in.
		mListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(new AssociateListAdapter()));
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.associate_delete);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mListView.getAdapter().notifyDataSetChanged();
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		mListView.startAnimation(anim);
	}

	/**
	 * The extra is used only when it is a List; the cast to ProjectModel is unchecked. Select mode
	 * loads the first page and detail mode shows the passed selection. Any other value, including
	 * delete, starts with no rows loaded.
	 */
	private void initSelectedData() {
		if (getIntent().hasExtra(INTENT_SELECTED_DATA_LIST)) {
			Serializable selectedData = getIntent().getSerializableExtra(INTENT_SELECTED_DATA_LIST);
			if (selectedData instanceof List) {
				List<ProjectModel> selectedDataList = (List<ProjectModel>) selectedData;
				selectedProjects.addAll(selectedDataList);
				indexSelectedProjects();
			}
		}
		this.activityType = getIntent().getIntExtra(INTENT_ACTIVITY_TYPE, ACTIVITY_TYPE_SELECT);
		if (ACTIVITY_TYPE_SELECT == activityType) {
			loadProjects(true);
		} else if (ACTIVITY_TYPE_DETAIL == activityType) {
			setActivityType(ACTIVITY_TYPE_DETAIL);
		}
	}

	/**
	 * Only adds entries: with duplicate ids the later model wins. Callers that rebuild the index
	 * must clear it first.
	 */
	private void indexSelectedProjects() {
		for (ProjectModel item : selectedProjects) {
			selectedById.put(item.id, item);
		}
	}

	/**
	 * updateList true restarts at offset 0 and replaces the shown rows; false appends the next
	 * page at the current offset. Pages hold up to 100 items, so after two full pages offset is
	 * 200.
	 */
	private void loadProjects(final boolean updateList) {
		swipeRefreshView.showLoading();
		if (updateList) {
			offset = 0;
		}
		String url;
		if (filterType == TYPE_MINE) {
			url = "project/main/mine";
		} else if (filterType == TYPE_PUBLIC) {
			url = "project/main/public";
		} else if (filterType == TYPE_ARCHIVE) {
			url = "project/main/archive";
		} else {
			url = "project/main/all";
		}

		JsonObject jo = new JsonObject();
		// type and sort are sent as strings, while offset, limit and onlyType are numbers;
		// onlyType is added only for the mine category.
		jo.addProperty("type", "-1");
		jo.addProperty("sort", "0");
		jo.addProperty("offset", offset);
		jo.addProperty("limit", 100);
		if (filterType == TYPE_MINE) {
			jo.addProperty("onlyType", 0);
		}
		// A search always uses the all endpoint. If the category is mine, onlyType is still sent
		// along with queryStr.
		if (!queryText.isEmpty()) {
			url = "project/main/all";
			jo.addProperty("queryStr", queryText);
		}
		// Both the dialog and the swipe loading indicator are dismissed in onSuccess and in
		// onError.
		showDialog();
		PelvaraRestClient.postRequest(url)
				.setJsonBody(jo.toString())
				.enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ProjectModel>>>() {
					@Override
					public void onSuccess(WbgResponse<WbgListModel<ProjectModel>> wbgResponse) {
						dismissDialog();
						swipeRefreshView.dissmissLoading();

						// 重载时清空全部项目，搜索时不影响全部项目
						if ((updateList || reloadPending) && queryText.isEmpty()) {
							allProjects.clear();
						}
						if (queryText.isEmpty()) {
							reloadPending = false;
						}

						// The page is shown before offset is advanced, and before the page is
						// added to the cache cleared above.
						List<ProjectModel> projects = wbgResponse.data.items;
						handleProjectsResult(projects, updateList);

						// Example: a search whose first page (offset reset to 0) returns 0 items
						// leaves offset at 0, so the no-results toast shows. A later empty page
						// leaves offset above 0, so no toast appears.
						offset += projects.size();

						if (!queryText.isEmpty()) {
							if (offset == 0) {
								App.showToast("暂无搜索结果");
							}
						} else {
							// Browse pages add up: a page of 100 then a page of 40 leaves
							// allProjects at 140 items and offset at 140.
							allProjects.addAll(projects);
						}
					}

					// Offset and the lists are left unchanged, so the next load asks for the same
					// page again.
					@Override
					public void onError(String code, String message) {
						App.showToast(message);
						dismissDialog();
						swipeRefreshView.dissmissLoading();
					}
				});
	}

	/**
	 * setState gets 1 when the list was replaced or the page had items, and 2 only when an
	 * appended page came back empty.
	 */
	private void handleProjectsResult(List<ProjectModel> projects, boolean updateList) {
		fillProjectItems(projects, updateList);
		if (updateList || (projects != null && !projects.isEmpty())) {
			swipeRefreshView.setState(1);
		} else {
			swipeRefreshView.setState(2);
		}

		// 更新已选项目数量
		updateSelectionSummary();
	}

	/**
	 * For each project, the selected copy with the same id gives its isFromControl and isCanDelete
	 * flags to the server copy, so the row keeps the disabled state of the passed-in selection.
	 * When no rows remain, the list is hidden and the empty view is shown instead; the adapter is
	 * notified only when rows exist.
	 */
	private void fillProjectItems(List<ProjectModel> projects, boolean updateList) {
		if (updateList) {
			displayItems.clear();
		}
		for (ProjectModel item : projects) {
			ProjectModel selectedItem = selectedById.get(item.id);
			boolean isFromControl = false;
			if (selectedItem != null) {
				isFromControl = true;
				item.isFromControl = selectedItem.isFromControl;
				item.isCanDelete = selectedItem.isCanDelete;
			}
			displayItems.add(new AssociateItemWrapper(item, isFromControl));
		}
		if (displayItems == null || displayItems.isEmpty()) {
			swipeRefreshView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			swipeRefreshView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			mListView.getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public void onLoad() {
		// Only select mode pages.
		if (activityType == ACTIVITY_TYPE_SELECT) {
			// Delete and detail modes list the selection, not server pages, so paging there would
			// mix in unrelated rows.
			loadProjects(false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.approval_associate_list_menu, menu);
		MenuItem menuItem = menu.findItem(R.id.ok);
		menuItem.setIcon(R.drawable.ic_check_black);
		MenuItem menuItemSearch = menu.findItem(R.id.action_search);
		menuItemSearch.setIcon(R.drawable.ic_search_black);
		MenuItemCompat.OnActionExpandListener onActionExpandListener = new MenuItemCompat.OnActionExpandListener() {

			// Expanding search is always allowed.
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Collapsing the search view returns to the cached browse list without a request,
				// unless the filter changed during the search.
				queryText = "";
				if (reloadPending) {
					loadProjects(true);
					return true;
				}
				// Offset is set to the cache size so paging continues after the cached rows. For
				// example, with 140 cached items the next onLoad requests offset 140.
				offset = allProjects.size();
				// false skips the slide-in animation and only notifies the adapter.
				showAllProjects(false);
				return true;
			}
		};
		MenuItemCompat.setOnActionExpandListener(menuItemSearch, onActionExpandListener);
		searchView = (SearchView) MenuItemCompat.getActionView(menuItemSearch);
		SearchView.SearchAutoComplete mSearchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
		mSearchAutoComplete.setHint("搜索...");
		searchView.setOnQueryTextListener(queryListener);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Detail mode sets no visibility here, so its items keep what the menu resource declares.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (ACTIVITY_TYPE_SELECT == activityType) {
			menu.findItem(R.id.action_search).setVisible(true);
			menu.findItem(R.id.ok).setVisible(true);
		} else if (ACTIVITY_TYPE_DELETE == activityType) {
			menu.findItem(R.id.ok).setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// In delete mode, ok applies the removals and returns to the cached browse list. In select
		// mode, it sends the selection to listeners of AssociateEvent and closes the screen.
		if (item.getItemId() == R.id.ok) {
			if (ACTIVITY_TYPE_DELETE == activityType) {
				activityType = ACTIVITY_TYPE_SELECT;
				selectedProjects.removeAll(removedProjects);
				// The index is cleared first, because indexSelectedProjects only adds and the
				// removed ids would otherwise stay marked.
				selectedById.clear();
				indexSelectedProjects();
				showAllProjects(true);
				invalidateOptionsMenu();
			} else if (ACTIVITY_TYPE_SELECT == activityType) {
				ProjectAssociateType bean = new ProjectAssociateType();
				bean.setDataList(ProjectModel.convertAssociate(selectedProjects));
				AssociateEvent associateEvent = new AssociateEvent(bean);
				EventBus.getDefault().post(associateEvent);
				PelvaraLog.debug(getClass(), String.format(Locale.getDefault(),
						"select %d data", selectedProjects.size()));
				finish();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * In delete mode, back returns to the browse list without applying removedProjects, which
	 * discards the removals. Select and detail modes close the screen.
	 */
	@Override
	public void onBackPressed() {
		if (ACTIVITY_TYPE_SELECT == activityType) {
			finish();
		} else {
			if (ACTIVITY_TYPE_DELETE == activityType) {
				activityType = ACTIVITY_TYPE_SELECT;
				showAllProjects(true);
				invalidateOptionsMenu();
			} else if (ACTIVITY_TYPE_DETAIL == activityType) {
				finish();
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * The swipe spinner stops at once; loadProjects shows its own loading indicator and reloads
	 * from offset 0.
	 */
	@Override
	public void onRefresh() {
		swipeRefreshView.setRefreshing(false);
		loadProjects(true);
	}

	/**
	 * Shows the bar again after setActivityType hid it; the count comes from selectedProjects.
	 */
	private void updateSelectionSummary() {
		if (sumLayout.getVisibility() == View.GONE) {
			sumLayout.setVisibility(View.VISIBLE);
		}
		sumSelect.setText(String.format(Locale.getDefault(),
				"已经选择%d个项目", selectedProjects.size()));
	}

	/**
	 * Rebuilds rows from allProjects with the same id lookup and flag copy as fillProjectItems,
	 * then installs a fresh adapter in place of the delete or detail list. With updateAnimation,
	 * the refresh fires as the associate_select animation starts.
	 */
	protected void showAllProjects(boolean updateAnimation) {
		emptyView.setVisibility(View.GONE);
		displayItems.clear();
		for (ProjectModel item : allProjects) {
			ProjectModel selectedItem = selectedById.get(item.id);
			boolean isFromControl = false;
			if (selectedItem != null) {
				isFromControl = true;
				item.isFromControl = selectedItem.isFromControl;
				item.isCanDelete = selectedItem.isCanDelete;
			}
			AssociateItemWrapper associateItem =
					new AssociateItemWrapper(item, isFromControl);
			displayItems.add(associateItem);
		}
		if (displayItems.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		}
		mListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(new AssociateListAdapter()));

		if (updateAnimation) {
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.associate_select);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					mListView.getAdapter().notifyDataSetChanged();
				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			mListView.startAnimation(anim);
		} else {
			mListView.getAdapter().notifyDataSetChanged();
		}
		updateSelectionSummary();
	}

	/**
	 * selected drives the checkbox in select mode and is flipped by the row click together with
	 * the selection lists.
	 */
	protected class AssociateItemWrapper {
		public ProjectModel project;
		public boolean selected;

		public AssociateItemWrapper(ProjectModel project, boolean selected) {
			this.project = project;
			this.selected = selected;
		}
	}

	static class ProjectAssociateViewHolder extends RecyclerView.ViewHolder {
		public View checkContainer;
		public TextView titleView;
		public TextView headerView;
		public CheckBox checkBox;

		public ProjectAssociateViewHolder(View itemView) {
			super(itemView);
			checkContainer = itemView.findViewById(R.id.check);
			titleView = (TextView) itemView.findViewById(R.id.title);
			headerView = (TextView) itemView.findViewById(R.id.project_header);
			checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
		}
	}

	/**
	 * Reads displayItems and activityType from the activity directly, so changing either needs a
	 * notify call or a new adapter.
	 */
	protected class AssociateListAdapter extends BaseRecyclerAdapter {

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			bindItem((ProjectAssociateViewHolder) viewHolder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createItemViewHolder(parent, viewType);
		}

		public ProjectAssociateViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
			return new ProjectAssociateViewHolder(
					inflater.inflate(R.layout.associate_project_item_layout, parent, false));
		}

		public void bindItem(final ProjectAssociateViewHolder holder, int position) {
			final AssociateItemWrapper wrapper = displayItems.get(position);
			final ProjectModel model = wrapper.project;
			holder.headerView.setVisibility(View.GONE);
			// The title is passed through StringUtils.emToFontTag before Html.fromHtml renders it.
			holder.titleView.setText(Html.fromHtml(StringUtils.emToFontTag(model.title)));
			if (ACTIVITY_TYPE_DELETE == activityType) {
				holder.checkBox.setVisibility(View.GONE);
				holder.headerView.setVisibility(View.GONE);
				holder.checkContainer.setVisibility(View.VISIBLE);
				// Rows with isFromControl get no removal control, so they cannot be removed from
				// the selection.
				if (model.isFromControl) {
					holder.checkContainer.setVisibility(View.GONE);
				}
				holder.checkContainer.setOnClickListener(new OnSingleClickListener() {
					@Override
					public void onSingleClick(View v) {
						// Only the shown row is removed; the model is queued in removedProjects
						// until ok. getAdapterPosition is read at click time because earlier
						// removals shift positions. The range notify rebinds the rows below so
						// their stored positions stay current.
						displayItems.remove(wrapper);
						removedProjects.add(model);
						if (displayItems.isEmpty()) {
							emptyView.setVisibility(View.VISIBLE);
						}
						mListView.getAdapter().notifyItemRemoved(holder.getAdapterPosition());
						mListView.getAdapter().notifyItemRangeChanged(
								holder.getAdapterPosition(), getItemCount());
					}
				});
			} else if (ACTIVITY_TYPE_SELECT == activityType) {
				holder.checkBox.setVisibility(View.VISIBLE);
				// Rows with isFromControl are disabled, and the click handler also returns early
				// for them.
				holder.itemView.setEnabled(!model.isFromControl);
				holder.checkContainer.setVisibility(View.GONE);
				holder.checkBox.setChecked(wrapper.selected);
			} else if (ACTIVITY_TYPE_DETAIL == activityType) {
				holder.checkBox.setVisibility(View.GONE);
				holder.checkContainer.setVisibility(View.GONE);
			}

			// In select mode, a click toggles the model in selectedProjects, selectedById and
			// wrapper.selected together, then refreshes the count. In delete and detail modes it
			// opens the project detail by id.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ACTIVITY_TYPE_SELECT == activityType) {
						if (model.isFromControl) {
							return;
						}
						if (selectedProjects.contains(model)) {
							holder.checkBox.setChecked(false);
							wrapper.selected = false;
							selectedProjects.remove(model);
							selectedById.remove(model.id);
						} else {
							holder.checkBox.setChecked(true);
							wrapper.selected = true;
							selectedProjects.add(model);
							selectedById.put(model.id, model);
						}
						updateSelectionSummary();
					} else {
						ProjectInvokeHelper.openProjectDetail(String.valueOf(model.id));
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			return displayItems.size();
		}
	}
}
