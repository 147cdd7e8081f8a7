/*
 * A dialog that pops up from the bottom and lists options for one of three task-list settings:
 * state, sort order or screening, chosen by dialogType 1, 2 or 3. buildItems creates the rows for
 * a type, each carrying an integer state code. selectedStates keeps the current code for each
 * setting, and the adapter marks any row whose code matches one of them. Tapping a row saves its
 * code in the slot for the current type, passes the row to the listener and dismisses. showForType
 * switches the type, rebuilds the rows and shows the dialog; the builder-style setters must run
 * before the first show.
 */
package com.pelvara.app.oa.projects.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.BottomDialogModel;

import java.util.ArrayList;
import java.util.List;

public class TaskBottomDialog extends Dialog {


	public Context context;
	public Window window;
	public List<BottomDialogModel> items;
	public OnPopItemClickListener itemClickListener;
	private TextView titleView;
	private MyAdapter adapter;
	/**
	 * Slot 0 holds the state code (1–2), slot 1 the sort code (3–7) and slot 2 the screening code
	 * (8–10). Because these ranges never overlap, one check against all three slots marks only the
	 * right row.
	 */
	private int[] selectedStates = {2, 3, 8};
	private int dialogType = 1;// 1 任务状态  2 排序规则  3筛选规则
	private boolean showTitle = true;
	/**
	 * A width or height of 0 means use the default size; both are read only in onCreate.
	 */
	private int customWidth = 0;
	private int customHeight = 0;

	public TaskBottomDialog(Context context, OnPopItemClickListener itemClickListener) {
		super(context, R.style.myalertdialog);
		this.context = context;
		// context is assigned first because buildItems reads strings through it.
		this.items = buildItems(1);
		window = getWindow();
		window.setGravity(Gravity.BOTTOM); //设置在底部弹出
		window.setWindowAnimations(R.style.PopupFromBottom);
		this.itemClickListener = itemClickListener;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_task_list_dialog);
		initViews();
		// The default height is two thirds of the display height, for example 1280 px on a 1920 px
		// display. That default casts context to Activity, so the dialog needs an Activity when no
		// custom height is set.
		window.setLayout(customWidth == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : customWidth, customHeight == 0 ? ((Activity) context).getWindowManager().getDefaultDisplay().getHeight() * 2 / 3 : customHeight);
	}

	public void initViews() {
		titleView = (TextView) this.findViewById(R.id.title);
		titleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
		if (dialogType == 1) {
			titleView.setText(context.getString(R.string.task_list_state));
		} else if (dialogType == 2) {
			titleView.setText(context.getString(R.string.task_list_sort));
		} else if (dialogType == 3) {
			titleView.setText(context.getString(R.string.task_list_screening));
		}
		// Tapping the view with id layout dismisses the dialog.
		this.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		ListView listView = (ListView) this.findViewById(R.id.mListView);
		adapter = new MyAdapter();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The code is saved only when a listener is set; the dialog is dismissed either
				// way.
				BottomDialogModel model = (BottomDialogModel) parent.getItemAtPosition(position);
				if (model != null && itemClickListener != null) {
					if (dialogType == 1) {
						selectedStates[0] = model.state;
					} else if (dialogType == 2) {
						selectedStates[1] = model.state;
					} else if (dialogType == 3) {
						selectedStates[2] = model.state;
					}
					itemClickListener.onItemPicked(model);
				}
				dismiss();
			}
		});
		listView.setAdapter(adapter);
	}


	public TaskBottomDialog setDialogGravity(int gravity) {
		if (window != null) {
			window.setGravity(gravity);
		}
		return this;
	}

	public TaskBottomDialog setWindowAnimation(int animRes) {
		if (window != null) {
			window.setWindowAnimations(animRes);
		}
		return this;
	}


	public TaskBottomDialog setCustomWidth(int customWidth) {
		this.customWidth = customWidth;
		return this;
	}

	public TaskBottomDialog setCustomHeight(int customHeight) {
		this.customHeight = customHeight;
		return this;
	}

	public TaskBottomDialog setTitleVisible(boolean visible) {
		this.showTitle = visible;
		return this;

	}

	/**
	 * Sets the state code and resets the sort and screening slots to 0, clearing their marks. With
	 * screening at 0, the sort list includes the project option again. A state of 0 is ignored.
	 */
	public TaskBottomDialog setSelectedState(int state) {
		if (state != 0) {
			selectedStates[0] = state;
			selectedStates[1] = 0;
			selectedStates[2] = 0;
		}
		return this;
	}

	/**
	 * Before the first show, titleView is null, and onCreate's initViews sets the title from
	 * dialogType instead, so dialogType must be set before show.
	 */
	public void showForType(int type) {
		dialogType = type;
		items = buildItems(dialogType);
		if (titleView != null) {
			if (type == 1) {//任务状态
				titleView.setText(context.getString(R.string.task_list_state));
			} else if (type == 2) {//排序规则
				titleView.setText(context.getString(R.string.task_list_sort));
			} else if (type == 3) {//筛选规则
				titleView.setText(context.getString(R.string.task_list_screening));
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		this.show();
	}

	/**
	 * Null or empty lists are ignored, and the next showForType replaces whatever was set here.
	 */
	public TaskBottomDialog setItems(List<BottomDialogModel> items) {
		if (items != null && items.size() > 0) {
			this.items = items;
		}
		return this;
	}

	private List<BottomDialogModel> buildItems(int type) {
		List<BottomDialogModel> items = new ArrayList<>();
		if (type == 1) {
			items.add(BottomDialogModel.newInstance(R.drawable.task_list_dialog_complete, context.getString(R.string.task_list_completed), 1));
			items.add(BottomDialogModel.newInstance(R.drawable.task_list_dialog_doing, context.getString(R.string.task_list_ongoing), 2));
		} else if (type == 2) {
			items.add(BottomDialogModel.newInstance(R.drawable.task_list_dialog_defsort, context.getString(R.string.task_list_sort_default), 3));
			items.add(BottomDialogModel.newInstance(R.drawable.task_list_dialog_createtime, context.getString(R.string.task_list_ref_cdate), 4));
			items.add(BottomDialogModel.newInstance(R.drawable.task_list_dialog_endtime, context.getString(R.string.task_list_ref_edate), 5));
			items.add(BottomDialogModel.newInstance(R.drawable.task_list_dialog_priority, context.getString(R.string.task_list_ref_priority), 6));
			// The project sort (code 7) is offered only when screening is not 9. If sort was 7 and
			// screening is 9, the sort code falls back to 3, so a valid row stays marked.
			if (selectedStates[2] != 9) { // 如果不是普通任务，添加项目排序
				items.add(BottomDialogModel.newInstance(R.drawable.task_list_dialog_project, context.getString(R.string.task_list_ref_project), 7));
			} else {
				if (selectedStates[1] == 7) {//如果现在是项目排序，且为普通任务，顺序为默认排序
					selectedStates[1] = 3;
				}
			}
		} else if (type == 3) {
			items.add(BottomDialogModel.newInstance(R.drawable.task_list_dialog_alltask, context.getString(R.string.task_list_screening_all), 8));
			items.add(BottomDialogModel.newInstance(R.drawable.task_list_dialog_showtask, context.getString(R.string.task_list_screening_ordinary), 9));
			items.add(BottomDialogModel.newInstance(R.drawable.task_list_dialog_protask, context.getString(R.string.task_list_screening_project), 10));
		}
		return items;
	}

	public interface OnPopItemClickListener {
		void onItemPicked(BottomDialogModel type);
	}


	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.my_task_list_dialog_item, parent, false);
				holder.iconView = (ImageView) convertView.findViewById(R.id.item_icon);
				holder.stateIcon = (ImageView) convertView.findViewById(R.id.item_state_icon);
				holder.titleView = (TextView) convertView.findViewById(R.id.item_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BottomDialogModel model = items.get(position);
			if (model != null) {

				// A non-positive image id hides the icon instead of loading a drawable.
				if (model.imgId > 0) {
					holder.iconView.setImageDrawable(context.getResources().getDrawable(model.imgId));
					holder.iconView.setVisibility(View.VISIBLE);
				} else {
					holder.iconView.setVisibility(View.GONE);
				}

				holder.titleView.setText(model.title);
				// The row is marked if its code matches any slot, which works because the code
				// ranges of the three types never overlap.
				if (model.state == selectedStates[0] || model.state == selectedStates[1] || model.state == selectedStates[2]) {
					holder.stateIcon.setVisibility(View.VISIBLE);
				} else {
					holder.stateIcon.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}


	static class ViewHolder {

		ImageView stateIcon;
		ImageView iconView;
		TextView titleView;

	}


}
