/*
 * Lets the user pick a project, and then a task board inside it, and posts the result on EventBus.
 * The int extra "type" sets the mode. Project mode shows a placeholder row and then "recent" and
 * "projects" sections, loaded from the server, under a pinned header. Board mode lists the boards
 * of the project passed in through App.stashObject. listItems and sectionPositions drive the
 * adapter. A click posts selectedModel, and every registered instance of this screen finishes on
 * that post, so the board screen and the project screen beneath it close together.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.SelectProjectModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.listviewfilter.IPinnedHeader;
import com.pelvara.design.widget.listviewfilter.ui.PinnedHeaderListView;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskSelectProjectActivity extends BaseActivity {
    @BindView(R.id.mListView)
    PinnedHeaderListView mListView;
    protected LayoutInflater inflater;
    /**
     * Holds the listItems indexes of the String section headers, in ascending order. addSection
     * appends each index just before adding its header, so both lists must change together or
     * isEnabled and the header lookups go wrong.
     */
    protected ArrayList<Integer> sectionPositions = new ArrayList<>();
    /**
     * Holds String section titles, SelectProjectModel projects and SelectProjectModel.Board
     * boards; getItemViewType picks the row layout from the runtime type.
     */
    protected ArrayList<Object> listItems = new ArrayList<>();
    private TaskSelectProjectAdapter adapter;
    /**
     * Starts as the model handed in. Row clicks replace it or set its board, and publishSelection
     * posts it.
     */
    private SelectProjectModel selectedModel;

    /**
     * This value of the "type" extra opens board mode; any other value, including the default 0,
     * gives project mode.
     */
    public static final int TYPE_BOARD = 1;

    /**
     * The model is passed through App.stashObject under "model", not through the Intent, and
     * onCreate reads it back with App.takeObject.
     */
    public static void actionStart(Context context, SelectProjectModel model){
        Intent intent = new Intent(context, TaskSelectProjectActivity.class);
        App.stashObject("model", model);
        context.startActivity(intent);
    }

    /**
     * Also puts the mode into the "type" extra; getItemView calls this with TYPE_BOARD to open
     * board mode.
     */
    public static void actionStart(Context context, SelectProjectModel model, int type){
        Intent intent = new Intent(context, TaskSelectProjectActivity.class);
        App.stashObject("model", model);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_select_project_layout);
        ButterKnife.bind(this);
        initToolbar();
        // Stays registered until onDestroy, so this screen still gets posted selections while
        // another screen is on top of it.
        EventBus.getDefault().register(this);
        inflater = getLayoutInflater();
        adapter = new TaskSelectProjectAdapter();
        mListView.setAdapter(adapter);
        selectedModel = (SelectProjectModel) App.takeObject("model");
        int type = getIntent().getIntExtra("type", 0);
        // Board mode uses the boards already on the model when there are any and loads them
        // otherwise; with no model the list stays empty.
        if(type == TYPE_BOARD){
            setTitle(R.string.task_project_taskboard);
            if (selectedModel != null) {
                if (selectedModel.boards != null){
                    listItems.addAll(selectedModel.boards);
                    adapter.notifyDataSetChanged();
                } else {
                    loadBoards(selectedModel.id);
                }
            }
        } else {
            setTitle(R.string.task_project);
            // The placeholder takes index 0 before any section, so the first header lands at index
            // 1 and position 0 never gets a pinned header.
            addNoProjectItem();
            View sectionView = inflater.inflate(R.layout.project_select_group_item, mListView, false);
            mListView.setPinnedHeaderView(sectionView);
            // The adapter both supplies rows and receives scroll events for the pinned header.
            mListView.setOnScrollListener(adapter);
            loadProjectChoices();
        }

    }

    private void loadProjectChoices(){
        showDialog();
        PelvaraRestClient.get(this, "project/projects/tasks/choices", null, new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onObject(String url, JSONObject obj) {
                dismissDialog();
                // A null body leaves only the placeholder row.
                if(obj == null){
                    return;
                }
                ArrayList<SelectProjectModel> recentSet = new ArrayList<>();
                parseProjects(obj.optJSONArray("recent"), recentSet);
                // Recent comes first so its header follows the placeholder. For example, 3 recent
                // and 5 other projects give sectionPositions [1, 5] and 11 entries in listItems.
                ensureSelectedInList(recentSet);
                addSection(getString(R.string.task_recent_project), recentSet);
                ArrayList<SelectProjectModel> projectSet = new ArrayList<>();
                parseProjects(obj.optJSONArray("projects"), projectSet);
                addSection(getString(R.string.task_projects), projectSet);
                refreshList();
            }
        }, new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context context, int errorCode, String url, String msg) {
                dismissDialog();
                App.showToast(msg);
            }
        });
    }

    //确认已有已选项目在选择列表
    private  void ensureSelectedInList(ArrayList<SelectProjectModel> recentSet){
        // Acts only when the current choice names a board. A match needs both the project id and
        // the board id, so the same project with a different board counts as missing and is
        // inserted at the top of the recent list with bgSmallUrl cleared.
        if(selectedModel == null || selectedModel.board == null)
            return;
        boolean shouldClean = false;
        for(SelectProjectModel model : recentSet){
            if(model.id == selectedModel.id && model.board.id == selectedModel.board.id){
                shouldClean = true;
                break;
            }
        }
        if(!shouldClean){
            selectedModel.bgSmallUrl = null;
            recentSet.add(0,selectedModel);
        }
    }

    //添加解除关联项目
    private void addNoProjectItem(){
        // Clearing first keeps the placeholder at index 0.
        listItems.clear();
        // The placeholder carries only a title; selecting it posts a model without a board.
        SelectProjectModel noProjectItem = new SelectProjectModel();
        noProjectItem.title = "不关联至项目";
        listItems.add(noProjectItem);
    }

    private void refreshList(){
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    private void parseProjects(JSONArray jsonArray, ArrayList<SelectProjectModel> projects){
        // A null or empty array leaves projects untouched.
        if(jsonArray == null || jsonArray.length() <= 0){
            return;
        }
        int length = jsonArray.length();
        // A JSONException stops the loop: entries parsed before the bad one are kept and the rest
        // are dropped.
        try {
            for (int i = 0; i < length; i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                SelectProjectModel model = Convert.fromJson(jsonObject.toString(), SelectProjectModel.class);
                projects.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addSection(String sectionName, ArrayList<SelectProjectModel> projects){
        // An empty section adds neither a header nor an index.
        if(projects.isEmpty()){
            return;
        }
        // The index is taken before the header is appended, so it equals the header's position in
        // listItems.
        sectionPositions.add(listItems.size());
        listItems.add(sectionName);
        listItems.addAll(projects);
    }


    private void loadBoards(long projectId){
        showDialog();
        // The project id goes into both the path and the query parameter.
        PelvaraRestClient.getRequest("project/projects/tasks/taskBoards/" + projectId)
                .addParam("projectId", String.valueOf(projectId))
                .enqueue(new WbgResponseCallback<WbgResponse<List<SelectProjectModel.Board>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<SelectProjectModel.Board>> bodyModel) {
                        dismissDialog();
                        // Boards are appended after any existing rows; null data leaves the list
                        // as it was.
                        if(bodyModel.data != null){
                            listItems.addAll(bodyModel.data);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(String code, String msg) {
                        dismissDialog();
                        App.showToast(msg);
                    }
                });
    }

    private void publishSelection(){
        // Clears the boards list on the model before posting, so subscribers get the project and
        // its chosen board without the list.
        selectedModel.boards = null;
        EventBus.getDefault().post(selectedModel);
    }

    /**
     * Every registered instance, the posting one included, finishes on a non-null post; choosing a
     * board therefore closes the board screen and the project screen under it.
     */
    public void onEventMainThread(SelectProjectModel selectedModel){
        if(selectedModel != null){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private class TaskSelectProjectAdapter extends BaseAdapter implements AbsListView.OnScrollListener,  IPinnedHeader{
        /**
         * These hold the result of the last lookup; both pinned-header callbacks recompute them
         * before use.
         */
        protected int currentSection=0, nextSection=0;


        /**
         * Returns 0 when there are no rows or at position 0, 2 on the row just before the next
         * header, and 1 otherwise. With sectionPositions [1, 5], position 4 finds header 1 and
         * next header 5, and 4 == 5 - 1 gives 2, while position 3 gives 1. In the last section the
         * next header is the section itself, which is never position + 1. With no sections the
         * next header is -1, so the result is 1.
         */
        @Override
        public int getPinnedHeaderState(int position) {
            final int count = getCount();
            if (count == 0 || position <= 0) {
                return 0;

            }
            currentSection = findSectionHeader(position);
            nextSection = findNextSectionHeader(currentSection);
            if (nextSection != -1 && position == nextSection - 1) {
                return 2;
            }
            return 1;
        }

        @Override
        public void configurePinnedHeader(View v, int position) {
            // The range check skips the case where findSectionHeader returns -1, which happens
            // when no header lies at or above the position.
            TextView header = (TextView) v.findViewById(R.id.group_title);
            currentSection = findSectionHeader(position);
            if (currentSection >= 0 && currentSection < listItems.size()) {
                header.setText((String)listItems.get(currentSection));
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Every scroll passes the first visible position to the pinned-header list.
            if(view instanceof PinnedHeaderListView){
                ((PinnedHeaderListView)view).configureHeaderView(firstVisibleItem);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        /**
         * Walks back from itemPosition to the nearest header index at or above it, or returns -1
         * when there is none.
         */
        public int findSectionHeader(int itemPosition) {
            for (int i=itemPosition; i>=0; i--) {
                if (sectionPositions.contains(i)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Returns the header after the given one, or the given index itself for the last header.
         * For an index that is not a header, indexOf gives -1, so the first header is returned
         * when one exists.
         */
        public int findNextSectionHeader(int sectionHeaderPosition) {
            int idx = sectionPositions.indexOf(sectionHeaderPosition);
            if (idx+1<sectionPositions.size()) {
                return sectionPositions.get(idx+1);
            }
            else {
                return sectionHeaderPosition;
            }
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows cannot be clicked; because areAllItemsEnabled returns false, ListView
            // asks this for each row.
            return !sectionPositions.contains(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }


        @Override
        public int getCount() {
            return listItems.size();
        }

        @Override
        public Object getItem(int position) {
            return listItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id comes from the item's hashCode, so it depends on each item class's hashCode.
            return listItems.get(position).hashCode();
        }

        @Override
        public int getViewTypeCount() {
            // Three types match the 0, 1 and 2 returned below; ListView recycles a convertView
            // only within its type, which keeps the getTag casts in the row builders valid.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = listItems.get(position);
            if (item instanceof SelectProjectModel) {
                return 0;
            } else if (item instanceof SelectProjectModel.Board) {
                return 1;
            } else {
                return 2;//section title
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (type == 0) {
                return getItemView(position, convertView, parent);
            } else if (type == 1) {
                return getBoardView(position, convertView, parent);
            } else if (type == 2){
                return getSectionView(position, convertView, parent);
            } else {
                return convertView;
            }
        }
    }

    /**
     * Reuses the holder tagged on a recycled view, or inflates and tags a new one; the String cast
     * holds because only section titles map to this type.
     */
    View getSectionView(int position, View convertView, ViewGroup parent) {
        SectionHolder sectionHolder;
        if (convertView != null) {
            sectionHolder = (SectionHolder)convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.project_select_group_item, parent, false);
            sectionHolder = new SectionHolder(convertView);
            convertView.setTag(sectionHolder);
        }
        sectionHolder.rowTitle.setText((String)listItems.get(position));
        return convertView;
    }

    View getItemView(final int position, View convertView, ViewGroup parent) {
        final ItemViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_item_project_list, parent, false);
            viewHolder = new ItemViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder)convertView.getTag();
        }
        final SelectProjectModel model = (SelectProjectModel) listItems.get(position);
        viewHolder.tvName.setText(model.title);
        if(model.board != null){
            viewHolder.taskBoard.setVisibility(View.VISIBLE);
            viewHolder.taskBoard.setText(model.board.title);
        } else {
            viewHolder.taskBoard.setVisibility(View.GONE);
        }
        viewHolder.arrow.setVisibility(View.GONE);
        // A row with id 0 hides its line but keeps the line's space.
        viewHolder.line.setVisibility(model.id != 0 ? View.VISIBLE : View.INVISIBLE);
        // Without a real current project only the placeholder at position 0 is ticked; otherwise a
        // row is ticked only when both its project id and its board id equal the current ones.
        if (selectedModel == null || selectedModel.id == 0) {
            viewHolder.right.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        } else {
            viewHolder.right.setVisibility(model.id == selectedModel.id && model.board != null && selectedModel.board != null && model.board.id == selectedModel.board.id? View.VISIBLE : View.INVISIBLE);
        }
        // Any row except the placeholder that has no board opens the board picker instead of
        // selecting. For example, a row at position 6 with board null shows the arrow and is never
        // ticked.
        boolean boardPicker = position != 0 && model.board == null;
        if(boardPicker){
            viewHolder.right.setVisibility(View.INVISIBLE);
            viewHolder.arrow.setVisibility(View.VISIBLE);
        }
        convertView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // The placeholder and rows that already name a board become the choice and are
                // posted at once.
                if(!boardPicker) {
                    selectedModel = model;
                    adapter.notifyDataSetChanged();
                    publishSelection();
                } else {
                    // Copying the current board onto the model lets the board screen tick it,
                    // since getBoardView compares against selectedModel.board.
                    if(selectedModel != null && selectedModel.id == model.id) {
                        model.board = selectedModel.board;
                    }
                    actionStart(TaskSelectProjectActivity.this, model, TYPE_BOARD);
                }
            }
        });
        return convertView;
    }

    View getBoardView(final int position, View convertView, ViewGroup parent) {
        final BoardItemViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.project_single_item, parent, false);
            viewHolder = new BoardItemViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BoardItemViewHolder) convertView.getTag();
        }
        final SelectProjectModel.Board item = (SelectProjectModel.Board) listItems.get(position);
        viewHolder.tv_title.setText(item.title);

        // selectedModel is non-null here because onCreate adds board rows, directly or through
        // loadBoards, only when a model was passed in.
        if(selectedModel.board == null){
            viewHolder.img_select.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.img_select.setVisibility(item.id == selectedModel.board.id ? View.VISIBLE : View.INVISIBLE);
        }

        // The last row hides its divider.
        viewHolder.divider.setVisibility((position == listItems.size() - 1) ? View.GONE : View.VISIBLE);
        convertView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Sets the board on the current project and posts it, and onEventMainThread then
                // finishes this screen.
                selectedModel.board = item;
                adapter.notifyDataSetChanged();
                publishSelection();
            }
        });
        return convertView;
    }

    /**
     * Holds the views of one project row; ButterKnife.bind fills them from the inflated row.
     */
    public static class ItemViewHolder {
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.task_board)
        TextView taskBoard;
        @BindView(R.id.right)
        ImageView right;
        @BindView(R.id.arrow)
        ImageView arrow;
        @BindView(R.id.line)
        View line;

        ItemViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public static class BoardItemViewHolder {
        @BindView(R.id.img_select)
        ImageView img_select;
        @BindView(R.id.tv_title)
        TextView tv_title;
        @BindView(R.id.divider)
        View divider;

        BoardItemViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public static class SectionHolder {
        @BindView(R.id.group_title)
        TextView rowTitle;

        SectionHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public SelectProjectModel.Board getB(int index){
        SelectProjectModel.Board model=new SelectProjectModel.Board();
        model.id=(10+index);
        model.title="test "+index+"  board"+index+"1";
        return model;
    }

    public ArrayList<SelectProjectModel.Board> getBoard(long id){
        ArrayList<SelectProjectModel.Board> list=new ArrayList<>();
        for(int i=0;i<20;i++){
            SelectProjectModel.Board model=new SelectProjectModel.Board();
            model.id=(10+i);
            model.title="test "+id+"  board"+i+"1";
            list.add(model);
        }
        return list;
    }
}
