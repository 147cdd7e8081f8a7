/*
 * Searches the messages of one chat by keyword, with optional sender and date-range filters, and
 * pages the results from the "searchmsg" endpoint into a pull-up list. Each edit of the search box
 * calls searchMessages, which cancels requests tagged with this activity, rebuilds queryParams
 * through fillQueryParams at offset 0, and swaps the list over to the search adapter when results
 * arrive. Pulling up calls loadMoreMessages, which uses the number of rows already loaded as the
 * next offset. The filter controls write startTime, endTime and selectedUserIds; fillQueryParams
 * reads them on the next search, and hasActiveFilters reads them to restyle the filter buttons.
 * EventBus registration in onCreate is paired with unregistration in onDestroy, and ChatHandler
 * prepends message lists to the detail adapter on the main looper.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.chat.model.ChatMessageSearchModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.widget.refreshable.PullToRefreshBase;
import com.pelvara.design.widget.refreshable.RefreshableListView;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.GroupObj;
import com.lanritor.contact.OnContactBookChanged;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as its own click listener for every filter control and as the pull-to-refresh listener
 * for the result list.
 */
public class ChatMessageSearchActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	public static final String INTENT_TARGET_ID = "_intent_target_id";
	public static final String INTENT_TYPE = "_intent_type";
	public static final String INTNET_IS_GROUP = "_intent_is_group";
	public static final String INTENT_NAME = "_intent_name";

	private RefreshableListView refreshList;
	private View emptyView;
	private View searchWaitingBar;
	private ClearEditText searchView;
	private LinearLayout filterLayout;
	private TextView filterSwitch;
	private TextView filterUserText;//过滤人
	private TextView startTimeText;
	private TextView endTimeText;
	private TextView filterButton;

	private ChatDetailAdapter detailAdapter;
	private ChatMessageSearchAdapter searchAdapter;

	/**
	 * Backs detailAdapter, the adapter shown before any search; only ChatHandler adds to it,
	 * prepending at index 0.
	 */
	private List<ChatMessage> chatMessages = new ArrayList<>();
	/**
	 * Backs searchAdapter; a new search clears it and a load-more appends to it, so its size is
	 * always the offset of the next page.
	 */
	private List<ChatMessageSearchModel.Elements> searchResults = new ArrayList<>();

	/**
	 * A single map reused by every request; fillQueryParams clears it first, so filters removed
	 * since the last request are not sent again.
	 */
	private HashMap<String, String> queryParams = new HashMap<>();
	/**
	 * The year the start and end pickers last committed; it sets the second year-range argument
	 * and is reset to the current year on clear or on an invalid range.
	 */
	int startYear = Calendar.getInstance().get(Calendar.YEAR);
	int endYear = Calendar.getInstance().get(Calendar.YEAR);

	/**
	 * The picker callback keeps at most one id here, and fillQueryParams sends fromId only when
	 * exactly one is present.
	 */
	private List<Long> selectedUserIds = new ArrayList<>();

	private ChatHandler handler = new ChatHandler(this);

	private String targetId;
	private String type;
	private boolean isGroup;
	private String name;
	/**
	 * Epoch milliseconds, where 0 means unset; fillQueryParams adds start and end only when the
	 * value is above 0.
	 */
	private long startTime;
	private long endTime;
	private String keyword;
	/**
	 * Row count of searchResults as a string, passed on as the offset for the next page; it stays
	 * null until the first successful search.
	 */
	private String totalCount;

	public static void navChatMessageSearchActivity(Context context, String targetId, String type,String name, boolean isGroup) {
		// Returns after a short toast when targetId or type is empty, so the activity is never
		// started without both.
		if (TextUtils.isEmpty(targetId) || TextUtils.isEmpty(type)) {
			Toast.makeText(context,"暂无聊天记录~",Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(context, ChatMessageSearchActivity.class);
		intent.putExtra(INTENT_TARGET_ID, targetId);
		intent.putExtra(INTENT_TYPE, type);
		intent.putExtra(INTNET_IS_GROUP, isGroup);
		intent.putExtra(INTENT_NAME, name);
		context.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Matches the register call at the end of onCreate; without it the bus would keep
		// delivering events to a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatmessage_search_layout);

		// Each extra is read only when present; otherwise the field keeps its default of null or
		// false.
		if (getIntent().hasExtra(INTENT_TARGET_ID))
			targetId = getIntent().getStringExtra(INTENT_TARGET_ID);
		if (getIntent().hasExtra(INTENT_TYPE))
			type = getIntent().getStringExtra(INTENT_TYPE);
		if (getIntent().hasExtra(INTNET_IS_GROUP))
			isGroup = getIntent().getBooleanExtra(INTNET_IS_GROUP, false);
		if (getIntent().hasExtra(INTENT_NAME))
			name = getIntent().getStringExtra(INTENT_NAME);

		// initViews must run before initAdapters, which calls setAdapter on refreshList, the list
		// that initViews looks up.
		initToolbar();
		initViews();
		initAdapters();

		enableTouchHideKeyboard();
		EventBus.getDefault().register(this);
	}

	private void initViews() {
		refreshList = (RefreshableListView) findViewById(R.id.pull_refresh_list);
		// Pulling stays off until the first search that returns rows switches the list to pull-up
		// mode.
		refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
		searchWaitingBar = findViewById(R.id.search_waiting_bar);
		emptyView = findViewById(R.id.empty_view);
		searchView = (ClearEditText) findViewById(R.id.search_view);
		filterLayout=(LinearLayout)findViewById(R.id.filter_layout);
		filterSwitch = (TextView) findViewById(R.id.filter_switch);
		filterUserText = (TextView) findViewById(R.id.filter_user_et);
		startTimeText = (TextView) findViewById(R.id.start_time_et);
		endTimeText = (TextView) findViewById(R.id.end_time_et);
		filterButton = (TextView) findViewById(R.id.filter_btn);

		filterLayout.setOnClickListener(this);
		filterSwitch.setOnClickListener(this);
		findViewById(R.id.filter_by_user_btn).setOnClickListener(this);
		findViewById(R.id.start_time_layaout).setOnClickListener(this);
		findViewById(R.id.end_time_layout).setOnClickListener(this);
		findViewById(R.id.filter_clear_btn).setOnClickListener(this);
		filterButton.setOnClickListener(this);

		refreshList.setOnRefreshListener(this);

		//自动弹起输入框
		searchView.requestFocus();
		searchView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Fires on every edit, clearing included, so each change of text starts a fresh
				// search and the previous request is cancelled inside searchMessages.
				searchMessages(editable.toString());
			}
		});

		searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				// Consumes only the IME search action; the search itself is already driven by the
				// text watcher, so the key just swallows the action.
				return actionId == EditorInfo.IME_ACTION_SEARCH;
			}
		});

		refreshList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returns false so the list still scrolls and handles the touch after the keyboard
				// is hidden.
				hideSoftInput(refreshList);
				return false;
			}
		});

		// Runs 100 ms later on the main looper, after onCreate has returned and focus has been
		// requested.
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleSoftInput();
            }
        }, 100);

	}

	private void searchMessages(String s) {
		// Cancels in-flight requests tagged with this activity, so a slow response for an older
		// keyword cannot overwrite the newer results.
		PelvaraRestClient.cancelRequests(this);
		keyword = s;
		searchWaitingBar.setVisibility(View.VISIBLE);
		// A new keyword or filter always starts again from the first page.
		fillQueryParams("0");
		PelvaraRestClient.get(this, "searchmsg", queryParams, new WbgResponseCallback<WbgResponse<ChatMessageSearchModel>>() {
			@Override
			public void onSuccess(WbgResponse<ChatMessageSearchModel> resp) {
				// Clears before adding, so the list is replaced rather than appended; for example,
				// 20 returned rows set totalCount to "20" for the next pull-up.
				searchResults.clear();
				searchWaitingBar.setVisibility(View.GONE);
				if (resp.data != null)
					searchResults.addAll(resp.data.elements);
				totalCount=String.valueOf(searchResults.size());
				if (searchResults.size() > 0) {
					showResultList();
					searchAdapter.setKeyword(keyword);
					// mnTotalCount comes from the server's numFound, not from the rows loaded so
					// far.
					searchAdapter.mnTotalCount=StringUtils.toInt(resp.data.numFound);
					// Replaces detailAdapter, the adapter from initAdapters, with the search
					// adapter and only then enables pull-up paging.
					refreshList.setAdapter(searchAdapter);
					refreshList.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
				} else {
					// Hides the list but leaves its pull mode and adapter as they were.
					showEmptyView();
				}
			}

			@Override
			public void onFinish() {
				searchWaitingBar.setVisibility(View.GONE);
			}
		});
	}

	private void fillQueryParams(String offset) {
		queryParams.clear();
		queryParams.put("query", keyword);
		queryParams.put("type", type);
		queryParams.put("targetId", targetId);
		queryParams.put("offset", offset);
		// Page size is fixed at 20, and offset grows by the rows actually loaded.
		queryParams.put("limit", "20");
		if (startTime > 0)
			queryParams.put("start", "" + startTime);
		if (endTime > 0)
			queryParams.put("end", "" + endTime);
		// Zero or several selected ids send no sender filter at all.
		if (selectedUserIds.size() == 1)
			queryParams.put("fromId", "" + String.valueOf(selectedUserIds.get(0)));
	}

	@Override
	public void onClick(View view) {
		// The current year, read on each click and used for the picker year range and for
		// resetting startYear or endYear.
		final int toDate = Calendar.getInstance().get(Calendar.YEAR);

		switch (view.getId()) {
			case R.id.filter_switch:
				filterLayout.setVisibility(View.VISIBLE);
				break;

			case R.id.filter_layout:
				filterLayout.setVisibility(View.GONE);
				break;

			case R.id.filter_by_user_btn:
				ContactBookParam param = ContactBookParam.buildSingleUserSelectParam("选择员工", new ContactBookParam.ISelect() {
					@Override
					public boolean onSelect(List<Long> selectedItems, int type) {
						// Returning false rejects any selection that is not exactly one user.
						if (selectedItems.size() != 1) {
							return false;
						}
						selectedUserIds.clear();
						selectedUserIds.addAll(selectedItems);
						filterUserText.setText(Contact.buildIdsString(selectedUserIds));
						// Restyles here because this callback runs after onClick has already
						// restyled.
						updateFilterStyle(hasActiveFilters());
						return true;
					}
				});
				param.bGlobalSearch = false ;
				param.selectedIds = selectedUserIds ;
				// In a group the choice is limited to its members; in a one-to-one chat it is
				// limited to the peer and the current user.
				if (isGroup) {
					GroupObj groupObj = GroupObj.fromGroupId(targetId);
					ArrayList<Long> memberIds = groupObj.getMembers();
					param.sourceItems = ContactDoc.getInstance().getContactsByIds(memberIds);
				} else {
					Contact contact = ContactDoc.getInstance().getContact(StringUtils.toLong(targetId));
					Contact isslef= ContactDoc.getInstance().getContact(StringUtils.toLong(Account.getInstance().getUserId()));
					param.sourceItems = new ArrayList<Contact>() ;
					param.sourceItems.add(contact);
					param.sourceItems.add(isslef);
				}
				// 埋点
				PelvaraAgent.trackTimedEvent("M10599");
				ContactBookActivity. runActivity(this,param);
				break;

			case R.id.start_time_layaout:
				PelvaraAgent.trackTimedEvent("M10600");
				// An unset start defaults to now, so the picker opens on today; this alone makes
				// hasActiveFilters true once the style update at the end of onClick runs.
				if(startTime>0){
					startTimeText.setText(DateUtils.formatDate(String.valueOf(startTime)));
				}else{
					startTime=System.currentTimeMillis();
					startTimeText.setText(DateUtils.formatDate(String.valueOf(System.currentTimeMillis())));
				}
				// The second year-range argument is how many years startYear lies before the
				// current year, which is 0 until a past year is committed.
				TimePickerDialog timePickerDialog = new TimePickerDialog.Builder(this)
						.addFlags(7)
						.setCurrentDate(startTime)
						.setYearRange(toDate - 2000, toDate - startYear)
						.setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {
							@Override
							public void onDateSet(int year, int month, int day, int Hour, int minute, int second, int AmOrPm) {
								// Hour, minute and second are passed as 0, so the stored start is
								// midnight of the picked day.
								startTime = TimePickerDialog.toMillis(year, month, day, 0, 0, 0);
								startTimeText.setText(DateUtils.formatDate(String.valueOf(startTime)));
							}
						})
						.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
							@Override
							public void onClick(View v, int year, int month, int day, int Hour, int minute, int second, int AmOrPm) {
								hideSoftInput(v);
								// Checks only when an end is set; an invalid range clears the
								// start and puts startYear back to the current year.
								if (startTime > endTime && endTime > 0) {
									Toast.makeText(ChatMessageSearchActivity.this, R.string.start_time_error, Toast.LENGTH_SHORT).show();
									startTimeText.setText("");
									startTime = 0;
									startYear = toDate;
								} else {
									startYear = year;
								}
							}
						})
						.setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
							@Override
							public void onClick(View v, int year, int month, int day, int Hour, int minute, int second, int AmOrPm) {
								// The negative button still commits the shown date, then applies
								// the same range check without a toast.
								startTime = TimePickerDialog.toMillis(year, month, day, 0, 0, 0);
								startTimeText.setText(DateUtils.formatDate(String.valueOf(startTime)));
								if (startTime > endTime && endTime > 0) {
									startTimeText.setText("");
									startTime = 0;
									startYear = toDate;
								}
							}
						})
						.setCancelCallback(new TimePickerDialog.CancelCallback() {
							@Override
							public void onCancel(DialogInterface dialog, int year, int month, int day, int Hour, int minute, int second, int AmOrPm) {
								// Cancelling also commits the shown date; unlike the negative
								// button, it records startYear when the range is valid.
								startTime = TimePickerDialog.toMillis(year, month, day, 0, 0, 0);
								startTimeText.setText(DateUtils.formatDate(String.valueOf(startTime)));
								if (startTime > endTime && endTime > 0) {
									startTimeText.setText("");
									startTime = 0;
									startYear = toDate;
								}else{
									startYear=year;
								}
							}
						}).build();
				timePickerDialog.show();
				break;
			case R.id.end_time_layout:
				PelvaraAgent.trackTimedEvent("M10600");
				// Like the start picker, an unset end defaults to now before the picker opens.
				if(endTime>0){
					endTimeText.setText(DateUtils.formatDate(String.valueOf(endTime)));
				}else{
					endTime=System.currentTimeMillis();
					endTimeText.setText(DateUtils.formatDate(String.valueOf(System.currentTimeMillis())));
				}
				TimePickerDialog endTimePickerDialog = new TimePickerDialog.Builder(this)
						.addFlags(7)
						.setCurrentDate(endTime)
						.setYearRange(toDate - 2000, toDate - endYear)
						.setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {
							@Override
							public void onDateSet(int year, int month, int day, int Hour, int minute, int second, int AmOrPm) {
								endTime = TimePickerDialog.toMillis(year, month, day, 0, 0, 0);
								endTimeText.setText(DateUtils.formatDate(String.valueOf(endTime)));
							}
						})
						.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
							@Override
							public void onClick(View v, int year, int month, int day, int Hour, int minute, int second, int AmOrPm) {
								hideSoftInput(v);
								// With no start set, startTime is 0 and never exceeds a positive
								// end, so the end is always accepted.
								if (startTime > endTime) {
									Toast.makeText(ChatMessageSearchActivity.this, R.string.end_time_error, Toast.LENGTH_SHORT).show();
									endTimeText.setText("");
									endTime = 0;
									endYear = toDate;
								} else {
									endYear = year;
								}
							}
						})
						.setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
							@Override
							public void onClick(View v, int year, int month, int day, int Hour, int minute, int second, int AmOrPm) {
								endTime = TimePickerDialog.toMillis(year, month, day, 0, 0, 0);
								endTimeText.setText(DateUtils.formatDate(String.valueOf(endTime)));
								if (startTime > endTime) {
									endTimeText.setText("");
									endTime = 0;
									endYear = toDate;
								}
							}
						})
						.setCancelCallback(new TimePickerDialog.CancelCallback() {
							@Override
							public void onCancel(DialogInterface dialog, int year, int month, int day, int Hour, int minute, int second, int AmOrPm) {
								endTime = TimePickerDialog.toMillis(year, month, day, 0, 0, 0);
								endTimeText.setText(DateUtils.formatDate(String.valueOf(endTime)));
								if (startTime > endTime) {
									// Passes null where the other branches pass an empty string;
									// both leave the field blank.
									endTimeText.setText(null);
									endTime = 0;
									endYear = toDate;
								}else{
									endYear=year;
								}
							}
						}).build();
				endTimePickerDialog.show();
				break;
			case R.id.filter_btn:
				filterLayout.setVisibility(View.GONE);
				PelvaraRestClient.cancelRequests(this);
				// Applies the filters by rerunning the search with the current text, which cancels
				// any pending request again.
				searchMessages(searchView.getText().toString());
				break;
			case R.id.filter_clear_btn:
				// Resets every filter but does not search; the next search omits them because
				// fillQueryParams clears the map.
				selectedUserIds.clear();
				filterUserText.setText("");
				startTime = 0;
				startTimeText.setText("");
				endTime = 0;
				endTimeText.setText("");
				startYear = Calendar.getInstance().get(Calendar.YEAR);
				endYear = Calendar.getInstance().get(Calendar.YEAR);
				break;

		}
		// Runs after every click, so the buttons reflect the filter fields as this click left
		// them.
		updateFilterStyle(hasActiveFilters());
	}

	/**
	 * Called by EventBus on the main thread, so contact changes refresh the detail rows.
	 */
	public void onEventMainThread(OnContactBookChanged event) {
		detailAdapter.notifyDataSetChanged();
	}

	private void initAdapters() {
		// detailAdapter is the first adapter shown; searchMessages later swaps in searchAdapter.
		detailAdapter = new ChatDetailAdapter(this, null, chatMessages, false,true);
		detailAdapter.targetId = targetId;
		searchAdapter = new ChatMessageSearchAdapter(this, searchResults, targetId,name, isGroup);
		refreshList.setAdapter(detailAdapter);
	}

	protected boolean hasActiveFilters() {
		// A zero time or an empty id list counts as no filter.
		return selectedUserIds.size() != 0 || startTime != 0 || endTime != 0;
	}

	protected void updateFilterStyle(boolean status) {
		if (!status) {
			filterSwitch.setBackgroundResource(R.drawable.filter_btn_no_params_selector);
			filterButton.setBackgroundResource(R.drawable.approval_button_blue_disable);
			filterSwitch.setTextColor(getResources().getColorStateList(R.color.color_white));
		} else {
			filterSwitch.setBackgroundResource(R.drawable.filter_btn_have_params_selector);
			filterButton.setBackgroundResource(R.drawable.aproval_button_blue_bg);
			filterSwitch.setTextColor(getResources().getColorStateList(R.color.filter_text_have_color_selector));
		}
	}

	private void showEmptyView() {
		refreshList.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}

	private void showResultList() {
		refreshList.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
	}

	private void loadMoreMessages(final String s, String total) {
		// The loaded row count becomes the offset, for example "20" for the second page.
		fillQueryParams(total);
		GetRequest request = PelvaraRestClient.getRequest("searchmsg");
		// Tagged with this activity, so a new search's cancelRequests call also drops a pending
		// page.
		request.setTag(this).addParams(queryParams).enqueue(new WbgResponseCallback<WbgResponse<ChatMessageSearchModel>>() {
			@Override
			public void onSuccess(WbgResponse<ChatMessageSearchModel> response) {
				ChatMessageSearchModel chatMessageSearchModel = response.data;
				if (chatMessageSearchModel != null)
					searchResults.addAll(chatMessageSearchModel.elements);
				// Counts the rows after appending, for example 20 plus 20 gives "40" for the next
				// page.
				totalCount=String.valueOf(searchResults.size());
				searchAdapter.setKeyword(s);
				searchAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFinish() {
				// Ends the pull animation in onFinish, so the list does not stay in its refreshing
				// state.
				refreshList.onRefreshComplete();
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Both directions load the next page, though only pull-up is ever enabled by this
		// activity.
		loadMoreMessages(keyword,totalCount);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMoreMessages(keyword,totalCount);
	}

	/**
	 * Holds the activity through a WeakReference, so queued messages do not keep a destroyed
	 * activity reachable.
	 */
	static class ChatHandler extends Handler {

		private WeakReference<ChatMessageSearchActivity> activityRef;

		public ChatHandler(ChatMessageSearchActivity activity) {
			super(Looper.getMainLooper());
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Drops the message when the activity has already been collected.
			if (activityRef.get() == null) return;

			switch (msg.what) {
				case 1:
					// Message what 1 carries an ArrayList of ChatMessage in its data bundle under
					// "_bundle_message".
					ArrayList<ChatMessage> msgList = (ArrayList<ChatMessage>) msg.getData().get("_bundle_message");
					if (msgList != null) {
						activityRef.get().chatMessages.addAll(0, msgList);
					}
					// Notifies the adapter even when no list came with the message, then scrolls
					// to the last row at index size minus 1.
					activityRef.get().detailAdapter.notifyDataSetChanged();
					((ListView) activityRef.get().refreshList.getRefreshableView()).setSelection(activityRef.get().chatMessages.size() -1);
					break;
			}
		}
	}
}
