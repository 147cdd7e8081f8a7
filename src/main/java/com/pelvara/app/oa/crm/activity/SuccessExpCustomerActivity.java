/*
 * Lists one company's shared posts, narrowed by post type and ordered by post time through two
 * drop-down pickers, each shown over a fading cover. The adapter renders mSharedInfoList. Every
 * selection rebuilds that list from the untouched mCustomerModel.sharedInfo via filterAndSort, so
 * the current filter and sort always apply together. Tapping a row opens SuccessExpCommentActivity
 * in normal mode for that post.
 */
package com.pelvara.app.oa.crm.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.SuccessExpCommentAdapter;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.SharedInfoModel;
import com.pelvara.app.oa.crm.model.SuccessExpCustomerModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.TimeUtils;
import com.pelvara.app.oa.crm.view.SelectPopupWindow;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SuccessExpCustomerActivity extends RootActivity implements RecyclerViewOnItemClickListener
{
	public static final String SUCCESS_EXP_CUSTOMER_MODEL = "success_exp_customer_model";
	/**
	 * These labels are both the picker texts and the keys compared in filterAndSort, so changing
	 * one changes what matches.
	 */
	public static final String FILTER_TYPE_ALL = "全部";
	public static final String SORT_TYPE_DEFAULT = "智能排序";
	public static final String SORT_TYPE_TIME_ASC = "时间正序";
	public static final String SORT_TYPE_TIME_DESC = "时间倒序";

	@BindView(R.id.rv_comment)
	RecyclerView mRecyclerView;
	@BindView(R.id.layout_sort)
	View mLayoutSort;
	@BindView(R.id.layout_filter)
	View mLayoutFilter;
	@BindView(R.id.tv_sort)
	TextView mTvSort;
	@BindView(R.id.tv_filter)
	TextView mTvFilter;
	@BindView(R.id.cover_layout)
	View mCoverLayout;
	@BindView(R.id.divider)
	View mDivider;
	@BindView(R.id.tv_company_name)
	TextView tvCompanyName;
	@BindView(R.id.iv_back)
	ImageView ivBack;
	/**
	 * mSharedInfoList is the adapter's backing list and is changed in place; the model's own
	 * sharedInfo list stays the unfiltered source.
	 */
	private SuccessExpCustomerModel mCustomerModel;
	private List<SharedInfoModel> mSharedInfoList = new ArrayList<>();
	private SuccessExpCommentAdapter mAdapter;
	private SelectPopupWindow mSortPopup;
	private SelectPopupWindow mFilterPopup;
	/**
	 * Plain and orange variants of each header icon, swapped in while its picker is open.
	 */
	private Drawable mFilterIcon;
	private Drawable mFilterIconSelected;
	private Drawable mSortIcon;
	private Drawable mSortIconSelected;
	private String mFilterType = FILTER_TYPE_ALL;
	private String mSortType = SORT_TYPE_DEFAULT;

	public static Intent buildIntent(Context context, SuccessExpCustomerModel customerModel)
	{
		Intent intent = new Intent(context, SuccessExpCustomerActivity.class);
		intent.putExtra(SUCCESS_EXP_CUSTOMER_MODEL, customerModel);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_success_exp_customer);
		ButterKnife.bind(this);
		// Both init steps dereference mCustomerModel, so it is read from the intent first.
		mCustomerModel = (SuccessExpCustomerModel) getIntent().getSerializableExtra(SUCCESS_EXP_CUSTOMER_MODEL);
		initHeaderViews();
		initViews();
	}

	private void initHeaderViews()
	{
		ivBack.setOnClickListener(mClickListener);
		mLayoutFilter.setOnClickListener(mClickListener);
		mLayoutSort.setOnClickListener(mClickListener);
		tvCompanyName.setText(mCustomerModel.companyName);
		// setCompoundDrawables draws with the drawable's own bounds, so each icon gets explicit 16
		// dp square bounds before use.
		mFilterIcon = getResources().getDrawable(R.drawable.icon_filter);
		mFilterIcon.setBounds(0, 0, Utils.dpToPx(16.0f), Utils.dpToPx(16.0f));
		mFilterIconSelected = getResources().getDrawable(R.drawable.icon_filter_orange);
		mFilterIconSelected.setBounds(0, 0, Utils.dpToPx(16.0f), Utils.dpToPx(16.0f));
		mSortIcon = getResources().getDrawable(R.drawable.icon_sort);
		mSortIcon.setBounds(0, 0, Utils.dpToPx(16.0f), Utils.dpToPx(16.0f));
		mSortIconSelected = getResources().getDrawable(R.drawable.icon_sort_orange);
		mSortIconSelected.setBounds(0, 0, Utils.dpToPx(16.0f), Utils.dpToPx(16.0f));
	}

	private void initViews()
	{
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mAdapter = new SuccessExpCommentAdapter(this, mSharedInfoList);
		mAdapter.setOnItemClickListener(this);
		mRecyclerView.setAdapter(mAdapter);
		// The adapter already holds this list, so filling it and notifying shows the rows.
		if (ArrayUtils.isNotEmpty(mCustomerModel.sharedInfo))
		{
			mSharedInfoList.addAll(mCustomerModel.sharedInfo);
		}
		mAdapter.notifyDataSetChanged();

		List<String> sortItemList = new ArrayList<>();
		sortItemList.add(SORT_TYPE_DEFAULT);
		sortItemList.add(SORT_TYPE_TIME_ASC);
		sortItemList.add(SORT_TYPE_TIME_DESC);
		mSortPopup = new SelectPopupWindow(this, sortItemList, 0, new SelectPopupWindow.OnSelectListener()
		{
			@Override
			public void onSelect(int position, String text)
			{
				// Reselecting the current option does nothing. Otherwise the full source list is
				// filtered and sorted again with the new sort and the current filter. The shown
				// list is then emptied, notified, refilled and notified.
				if (TextUtils.equals(mSortType, text))
				{
					return;
				}
				mSortType = text;
				mTvSort.setText(text);
				List<SharedInfoModel> sharedInfoList = filterAndSort(mCustomerModel.sharedInfo);
				mSharedInfoList.clear();
				mAdapter.notifyDataSetChanged();
				mSharedInfoList.addAll(sharedInfoList);
				mAdapter.notifyDataSetChanged();
			}
		});
		// Dismissal restores the grey text and plain icon set when the picker opened, and fades
		// the cover out.
		mSortPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				hideCover();
				mTvSort.setTextColor(getResources().getColor(R.color.color_666666));
				mTvSort.setCompoundDrawables(mSortIcon, null, null, null);
			}
		});

		// Built after mSharedInfoList is filled: the all option first, then each distinct postType
		// in first-seen order. Example: types X, Y, X give all, X, Y.
		List<String> filterItemList = new ArrayList<>();
		filterItemList.add(FILTER_TYPE_ALL);
		for (SharedInfoModel sharedInfo : mSharedInfoList)
		{
			if (!filterItemList.contains(sharedInfo.postType))
			{
				filterItemList.add(sharedInfo.postType);
			}
		}
		mFilterPopup = new SelectPopupWindow(this, filterItemList, 0, new SelectPopupWindow.OnSelectListener()
		{
			@Override
			public void onSelect(int position, String text)
			{
				// Same rebuild as the sort picker, with the new filter and the current sort.
				if (TextUtils.equals(mFilterType, text))
				{
					return;
				}
				mFilterType = text;
				mTvFilter.setText(text);
				List<SharedInfoModel> sharedInfoList = filterAndSort(mCustomerModel.sharedInfo);
				mSharedInfoList.clear();
				mAdapter.notifyDataSetChanged();
				mSharedInfoList.addAll(sharedInfoList);
				mAdapter.notifyDataSetChanged();
			}
		});
		mFilterPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				hideCover();
				mTvFilter.setTextColor(getResources().getColor(R.color.color_666666));
				mTvFilter.setCompoundDrawables(mFilterIcon, null, null, null);
			}
		});
	}

	/**
	 * The cover is made visible before fading in over 300 ms; hideCover fades it out and sets it
	 * GONE only once the fade ends.
	 */
	private void showCover()
	{
		mCoverLayout.setVisibility(View.VISIBLE);
		ObjectAnimator coverShow = ObjectAnimator.ofFloat(mCoverLayout, "alpha", 0.0f, 1.0f);
		coverShow.setDuration(300);
		coverShow.start();
	}

	private void hideCover()
	{
		ObjectAnimator coverHide = ObjectAnimator.ofFloat(mCoverLayout, "alpha", 1.0f, 0.0f);
		coverHide.setDuration(300);
		coverHide.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				mCoverLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}
		});
		coverHide.start();
	}

	/**
	 * Filtering keeps posts whose postType equals mFilterType, or every post for FILTER_TYPE_ALL;
	 * an empty source gives an empty list. The default sort keeps source order.
	 */
	private List<SharedInfoModel> filterAndSort(List<SharedInfoModel> sharedInfoList)
	{
		List<SharedInfoModel> resultList = new ArrayList<>();
		if (ArrayUtils.isNotEmpty(sharedInfoList))
		{
			if (TextUtils.equals(mFilterType, FILTER_TYPE_ALL))
			{
				resultList.addAll(sharedInfoList);
			}
			else
			{
				for (SharedInfoModel sharedInfo : sharedInfoList)
				{
					if (TextUtils.equals(mFilterType, sharedInfo.postType))
					{
						resultList.add(sharedInfo);
					}
				}
			}
		}
		if (!TextUtils.equals(mSortType, SORT_TYPE_DEFAULT))
		{
			// Compares parsed post times ascending and negates for descending. Collections.sort is
			// stable, so equal times keep source order. Example: times 9:00, 8:00, 9:00 become
			// 8:00, 9:00, 9:00 ascending, and descending keeps the first 9:00 post ahead of the
			// second.
			Collections.sort(resultList, new Comparator<SharedInfoModel>()
			{
				@Override
				public int compare(SharedInfoModel leftShareInfo, SharedInfoModel rightShareInfo)
				{
					int result;
					if (TimeUtils.parseDateTime(leftShareInfo.postTime) > TimeUtils.parseDateTime(rightShareInfo.postTime))
					{
						result = 1;
					}
					else if (TimeUtils.parseDateTime(leftShareInfo.postTime) < TimeUtils.parseDateTime(rightShareInfo.postTime))
					{
						result = -1;
					}
					else
					{
						result = 0;
					}
					return TextUtils.equals(mSortType, SORT_TYPE_TIME_DESC) ? -result : result;
				}
			});
		}
		return resultList;
	}

	@Override
	public void onItemClick(View view, int position)
	{
		// position indexes the displayed, filtered and sorted list, not the model's list.
		startActivity(SuccessExpCommentActivity.buildIntent(this, mSharedInfoList.get(position)));
	}

	private OnSingleClickListener mClickListener = new OnSingleClickListener()
	{
		@Override
		public void onSingleClick(View v)
		{
			if (v.getId() == R.id.iv_back)
			{
				SuccessExpCustomerActivity.this.finish();
			}
			else if (v.getId() == R.id.layout_filter)
			{
				// Highlights the header and shows the picker below the divider; its dismiss
				// listener undoes the highlight and the cover.
				showCover();
				mTvFilter.setTextColor(getResources().getColor(R.color.crm_color_orange));
				mTvFilter.setCompoundDrawables(mFilterIconSelected, null, null, null);
				mFilterPopup.showAsDropDown(mDivider);
			}
			else if (v.getId() == R.id.layout_sort)
			{
				showCover();
				mTvSort.setTextColor(getResources().getColor(R.color.crm_color_orange));
				mTvSort.setCompoundDrawables(mSortIconSelected, null, null, null);
				mSortPopup.showAsDropDown(mDivider);
			}
		}
	};
}
