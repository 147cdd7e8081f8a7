/*
 * Shows one shared post with its type, author, time and highlighted HTML content, and lets the
 * user mark it adopted (1), not helpful (-1) or neither (0). In normal mode the post comes from
 * the intent. In select mode, the companies' posts are treated as one flattened sequence that the
 * arrows step through, fetched by customer name when no list is passed. Binding a post requests
 * its current mark. A mark press plays a bounce that previews the new mark at its peak and submits
 * it at the end.
 */
package com.pelvara.app.oa.crm.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.TourcApiController;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.SharedInfoModel;
import com.pelvara.app.oa.crm.model.SuccessExpCustomerModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SuccessExpCommentActivity extends RootActivity
{
	/**
	 * Mode values stored under MODE; only SELECT_MODE reveals the company name, arrows and
	 * list-mode link and reads the company list.
	 */
	public static final int NORMAL_MODE = 0;
	public static final int SELECT_MODE = 1;

	public static final String MODE = "mode";
	public static final String SHARED_INFO_MODEL = "shared_info_model";
	public static final String SUCCESS_EXP_COMPANY_LIST = "success_exp_company_list";
	public static final String CUSTOMER_MODEL = "customer_model";

	public static Intent buildIntent(Context context, SharedInfoModel sharedInfoModel)
	{
		Intent intent = new Intent(context, SuccessExpCommentActivity.class);
		intent.putExtra(SHARED_INFO_MODEL, sharedInfoModel);
		intent.putExtra(MODE, NORMAL_MODE);
		return intent;
	}

	/**
	 * Select-mode intent; the list is cast to Serializable, so the List passed in must itself
	 * implement Serializable or the cast throws.
	 */
	public static Intent buildIntent(Context context, List<SuccessExpCustomerModel> companyList, CustomerModel customerModel)
	{
		Intent intent = new Intent(context, SuccessExpCommentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(SUCCESS_EXP_COMPANY_LIST, (Serializable) companyList);
		bundle.putSerializable(CUSTOMER_MODEL, customerModel);
		bundle.putInt(MODE, SELECT_MODE);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Carries only a customer and a caller-chosen mode; in select mode with no company list,
	 * onCreate loads posts by the customer's name.
	 */
	public static Intent buildIntent(Context context, CustomerModel customerModel, int mode)
	{
		Intent intent = new Intent(context, SuccessExpCommentActivity.class);
		intent.putExtra(CUSTOMER_MODEL, customerModel);
		intent.putExtra(MODE, mode);
		return intent;
	}

	@BindView(R.id.iv_back)
	ImageView mIvBack;
	@BindView(R.id.btn_get)
	Button mBtnGet;//采纳
	@BindView(R.id.btn_no_help)
	Button mBtnNoHelp;//无帮助
	@BindView(R.id.iv_left)
	View mIvLeft;
	@BindView(R.id.iv_right)
	View mIvRight;
	@BindView(R.id.tv_list_mode)
	View mTvListMode;

	@BindView(R.id.tv_company_name)
	TextView mTvCompanyName;
	@BindView(R.id.tv_contact_name)
	TextView mTvContactName;
	@BindView(R.id.tv_title)
	TextView mTvTitle;
	@BindView(R.id.tv_content)
	TextView mTvContent;
	@BindView(R.id.tv_time)
	TextView mTvTime;

	/**
	 * mCurrentIndex is a position in the flattened sequence of all companies' posts, not an index
	 * into mCompanyList.
	 */
	private int mMode;
	private int mCurrentIndex = 0;
	private List<SuccessExpCustomerModel> mCompanyList;
	private SharedInfoModel mSharedInfoModel;
	private CustomerModel mCustomerModel;
	/**
	 * mCurrentStatus holds the mark confirmed by the server (0 until loaded); mPendingStatus holds
	 * the mark a button press wants to submit.
	 */
	private int mCurrentStatus;
	private int mPendingStatus;
	private AnimatorSet mGetAnimator;
	private AnimatorSet mNoHelpAnimator;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_success_exp_comment);
		ButterKnife.bind(this);
		mMode = getIntent().getIntExtra(MODE, NORMAL_MODE);
		// Only the first post is looked up here; when posts must be fetched, mSharedInfoModel
		// stays null, so the bind in initListeners does nothing and the fetch callback binds
		// later.
		if (mMode == SELECT_MODE)
		{
			mCompanyList = (List<SuccessExpCustomerModel>) getIntent().getSerializableExtra(SUCCESS_EXP_COMPANY_LIST);
			mCustomerModel = (CustomerModel) getIntent().getSerializableExtra(CUSTOMER_MODEL);
			mIvLeft.setVisibility(View.VISIBLE);
			mIvRight.setVisibility(View.VISIBLE);
			mTvCompanyName.setVisibility(View.VISIBLE);
			mTvListMode.setVisibility(View.VISIBLE);
			if (ArrayUtils.isNotEmpty(mCompanyList))
			{
				mSharedInfoModel = findSharedInfoAt(mCurrentIndex);
			}
			else if (mCustomerModel != null && !TextUtils.isEmpty(mCustomerModel.getName()))
			{
				loadSharedInfoByCustomer(mCustomerModel.getName());
			}
		}
		else
		{
			mSharedInfoModel = (SharedInfoModel) getIntent().getSerializableExtra(SHARED_INFO_MODEL);
		}
		initListeners();
	}

	/**
	 * Walks the companies in order, counting each post, so position indexes the concatenation of
	 * all sharedInfo lists. Example: company A has 2 posts and B has 3; position 3 passes A's two
	 * (counts 0, 1) and B's first (2), then returns B's second post and writes B's name into the
	 * header. A negative position, or one past the last post, shows a toast and returns null.
	 */
	private SharedInfoModel findSharedInfoAt(int position)
	{
		if (position < 0)
		{
			Toast.makeText(this, "已经是第一条啦", Toast.LENGTH_SHORT).show();
			return null;
		}
		else
		{
			int groupSize = ArrayUtils.sizeOf(mCompanyList);
			int childIndex = 0;
			for (int i = 0; i < groupSize; i++)
			{
				SuccessExpCustomerModel company = mCompanyList.get(i);
				int childSize = ArrayUtils.sizeOf(company.sharedInfo);
				for (int j = 0; j < childSize; j++)
				{
					if (childIndex == position)
					{
						mTvCompanyName.setText(company.companyName);
						return company.sharedInfo.get(j);
					}
					childIndex++;
				}
			}
			Toast.makeText(this, "已经是最后一条啦", Toast.LENGTH_SHORT).show();
			return null;
		}
	}

	private void initListeners()
	{
		mIvBack.setOnClickListener(mClickListener);
		mBtnGet.setOnClickListener(mClickListener);
		mBtnNoHelp.setOnClickListener(mClickListener);
		mIvLeft.setOnClickListener(mClickListener);
		mIvRight.setOnClickListener(mClickListener);
		mTvListMode.setOnClickListener(mClickListener);

		mGetAnimator = createBounceAnimator(mBtnGet);
		mNoHelpAnimator = createBounceAnimator(mBtnNoHelp);

		bindSharedInfo(mSharedInfoModel);
	}

	/**
	 * 绑定数据
	 */
	private void bindSharedInfo(SharedInfoModel sharedInfoModel)
	{
		// Null occurs when the select-mode list is still loading or came back empty.
		if (sharedInfoModel == null)
		{
			return;
		}
		mTvTitle.setText(sharedInfoModel.postType);
		mTvContactName.setText(sharedInfoModel.personName);
		mTvTime.setText(sharedInfoModel.postTime);
		String postContent = sharedInfoModel.postContent;
		// Html.fromHtml does not style by CSS class, so the highlight span is rewritten to a font
		// tag that it renders in colour.
		postContent = postContent.replace("<span class=\"redMark\">", "<font color=\"#FF6450\">");
		postContent = postContent.replace("</span>", "</font>");
		mTvContent.setText(Html.fromHtml(postContent));
		// loadShareStatus reads mSharedInfoModel rather than the parameter, so callers assign the
		// field before binding.
		loadShareStatus();
	}

	private OnSingleClickListener mClickListener = new OnSingleClickListener()
	{
		@Override
		public void onSingleClick(View v)
		{
			if (v.getId() == R.id.iv_back)
			{
				SuccessExpCommentActivity.this.finish();
			}
			else if (v.getId() == R.id.btn_get)
			{
				// Pressing the button whose mark is already set clears it to 0; otherwise the
				// press selects that mark. The button drawables change only when the animation
				// peaks.
				if (mCurrentStatus == 1)
				{
					mPendingStatus = 0;
				}
				else
				{
					mPendingStatus = 1;
				}
				mGetAnimator.start();
			}
			else if (v.getId() == R.id.btn_no_help)
			{
				if (mCurrentStatus == -1)
				{
					mPendingStatus = 0;
				}
				else
				{
					mPendingStatus = -1;
				}

				mNoHelpAnimator.start();
			}
			else if (v.getId() == R.id.iv_left)
			{
				// Step first, then undo the step if no post exists there, so mCurrentIndex stays
				// on the post still shown.
				mCurrentIndex = mCurrentIndex - 1;
				SharedInfoModel sharedInfo = findSharedInfoAt(mCurrentIndex);
				if (sharedInfo != null)
				{
					mSharedInfoModel = sharedInfo;
					bindSharedInfo(mSharedInfoModel);
				}
				else
				{
					mCurrentIndex = mCurrentIndex + 1;
				}
			}
			else if (v.getId() == R.id.iv_right)
			{
				mCurrentIndex = mCurrentIndex + 1;
				SharedInfoModel sharedInfo = findSharedInfoAt(mCurrentIndex);
				if (sharedInfo != null)
				{
					mSharedInfoModel = sharedInfo;
					bindSharedInfo(mSharedInfoModel);
				}
				else
				{
					mCurrentIndex = mCurrentIndex - 1;
				}
			}
			else if (v.getId() == R.id.tv_list_mode)
			{
				startActivity(TourcActivity.buildIntent(SuccessExpCommentActivity.this, mCustomerModel, 2));
			}
		}
	};

	/**
	 * Both scales run 1.0, 1.5, 1.0, 0.8, 1.0 linearly over 400 ms, so each of the four segments
	 * takes 100 ms and the peak comes at 100 ms. While the scale is above 1.4 (about 80 to 120
	 * ms), the buttons are redrawn for mPendingStatus, several times with the same drawables. At
	 * the end, the pending mark is submitted.
	 */
	private AnimatorSet createBounceAnimator(View view)
	{
		ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.5f, 1.0f, 0.8f, 1.0f);
		ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.5f, 1.0f, 0.8f, 1.0f);
		AnimatorSet bouncer = new AnimatorSet();
		bouncer.play(animatorX).with(animatorY);
		bouncer.setInterpolator(new LinearInterpolator());
		bouncer.setDuration(400L);
		animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				Float scale = (Float) animation.getAnimatedValue();
				if (scale > 1.4)
				{
					updateButtonStates(mPendingStatus);
				}
			}
		});
		bouncer.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				super.onAnimationEnd(animation);
				submitStatus(mPendingStatus);
			}
		});
		return bouncer;
	}

	/**
	 * 成交详情
	 *
	 * @param companyName 客户名称
	 */
	private void loadSharedInfoByCustomer(String companyName)
	{
		// On success the result replaces mCompanyList and the post at mCurrentIndex is bound; an
		// empty result or a failure leaves the screen unbound.
		TourcApiController.getRecommendCompanies(this, companyName, 1, new CrmApiCallback()
		{
			@Override
			public void onSuccess(Object... data)
			{
				List<SuccessExpCustomerModel> successExpCompanyList = (List<SuccessExpCustomerModel>) data[0];
				if (ArrayUtils.isNotEmpty(successExpCompanyList))
				{
					mCompanyList = new ArrayList<>(successExpCompanyList);
					mSharedInfoModel = findSharedInfoAt(mCurrentIndex);
					bindSharedInfo(mSharedInfoModel);
				}
			}

			@Override
			public void onFailure(String message)
			{
			}
		});
	}

	/**
	 * 成交经验处理
	 */
	private void loadShareStatus()
	{
		// Only the first returned status is used; an empty list leaves the buttons as they were.
		showLoading();
		List<String> postTextIdList = new ArrayList<>();
		postTextIdList.add(mSharedInfoModel.postTextId);
		TourcApiController.getLikes(this, postTextIdList, new CrmApiCallback()
		{
			@Override
			public void onSuccess(Object... data)
			{
				dismissLoading();
				List<Integer> shareStatusList = (List<Integer>) data[0];
				if (shareStatusList.size() >= 1)
				{
					mCurrentStatus = shareStatusList.get(0);
					updateButtonStates(mCurrentStatus);
				}
			}

			@Override
			public void onFailure(String message)
			{
				dismissLoading();
				Toast.makeText(SuccessExpCommentActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Statuses other than 0, 1 and -1 leave both backgrounds unchanged.
	 */
	private void updateButtonStates(int status)
	{
		switch (status)
		{
			case 0:
				mBtnGet.setBackgroundResource(R.drawable.icon_get);
				mBtnNoHelp.setBackgroundResource(R.drawable.icon_no_help);
				break;
			case 1:
				mBtnGet.setBackgroundResource(R.drawable.icon_get_press);
				mBtnNoHelp.setBackgroundResource(R.drawable.icon_no_help);
				break;
			case -1:
				mBtnGet.setBackgroundResource(R.drawable.icon_get);
				mBtnNoHelp.setBackgroundResource(R.drawable.icon_no_help_press);
				break;
		}
	}

	/**
	 * With no post bound, the preview drawn during the animation is reverted. Otherwise the server
	 * decides: success makes status the confirmed mark; failure shows the message and redraws the
	 * previously confirmed mark.
	 */
	private void submitStatus(final int status)
	{
		if (mSharedInfoModel == null)
		{
			updateButtonStates(mCurrentStatus);
			return;
		}
		showLoading();
		TourcApiController.setLike(this, mSharedInfoModel.postTextId, status, new CrmApiCallback()
		{
			@Override
			public void onSuccess(Object... data)
			{
				dismissLoading();
				mCurrentStatus = status;
				updateButtonStates(mCurrentStatus);
			}

			@Override
			public void onFailure(String message)
			{
				dismissLoading();
				Toast.makeText(SuccessExpCommentActivity.this, message, Toast.LENGTH_SHORT).show();
				updateButtonStates(mCurrentStatus);
			}
		});
	}
}
