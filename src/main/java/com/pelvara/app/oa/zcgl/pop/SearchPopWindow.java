/*
 * Shows a full-width filter panel whose rows come from the SearchEntity list given to
 * setSearchEntities. Tapping a row opens a picker activity chosen by the row's type. Picker
 * results come back either through a callback (dates, contacts) or as a RefreshZcglEvent delivered
 * to onEvent, and each result is written into the row at selectedIndex, so the index set by the
 * last tap must still be valid when the result arrives. Choosing a category reloads item names
 * from the server and blanks the item-name and model rows, and choosing an item name reloads
 * models. The confirm button hands the edited list to the CollectParams callback and closes the
 * panel.
 */
package com.pelvara.app.oa.zcgl.pop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.zcgl.SelectBatchSNActivity;
import com.pelvara.app.oa.zcgl.SelectStrucActivity;
import com.pelvara.app.oa.zcgl.ZCGLSelectDateActivity;
import com.pelvara.app.oa.zcgl.adapter.ZCGLSearchAdapter;
import com.pelvara.app.oa.zcgl.event.RefreshZcglEvent;
import com.pelvara.app.oa.zcgl.model.BatchSnEntity;
import com.pelvara.app.oa.zcgl.model.ItemStrucEntity;
import com.pelvara.app.oa.zcgl.model.LeafEntity;
import com.pelvara.app.oa.zcgl.model.SearchEntity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 筛选列表
 */
public class SearchPopWindow extends PopupWindow {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.tvReset)
    TextView tvReset;
    @BindView(R.id.tvSure)
    TextView tvSure;
    @BindView(R.id.backView)
    View backView;
    /**
     * Receives the edited rows when confirm is tapped; it may stay null, in which case confirm
     * only dismisses the panel.
     */
    private CollectParams collectCallback;
    /**
     * Invoked by the reset button; the panel clears no rows itself, so any resetting is left to
     * this callback.
     */
    private ResetParams resetCallback;

    private Context context;
    private ZCGLSearchAdapter adapter;
    private List<SearchEntity> searchEntities = new ArrayList<>();
    /**
     * Category tree filled by loadStruct; it stays null until that request succeeds.
     */
    private List<LeafEntity> structItems;
    /**
     * Item names for the chosen category, rebuilt by loadItemNames with a leading 全部 (all) entry
     * and emptied whenever the category changes.
     */
    private List<LeafEntity> itemNames = new ArrayList<>();
    private LeafEntity selectedStruc;
    private LeafEntity selectedItemName;
    /**
     * Model options for the chosen item name; the model row refuses to open while this list is
     * empty.
     */
    private List<LeafEntity> models = new ArrayList<>();
    /**
     * Built on the first tap of the need-return row and reused afterwards.
     */
    private List<LeafEntity> needReturnOptions = new ArrayList<>();
    /**
     * Batch list supplied by setBatches; onEvent looks a batch up by the position carried in the
     * event, so this list must not change between opening the batch picker and receiving its
     * result.
     */
    private List<BatchSnEntity> batches = new ArrayList<>();
    /**
     * Built on the first tap of the operation-type row and reused afterwards.
     */
    private List<LeafEntity> operationTypes = new ArrayList<>();

    public void setCollectParams(CollectParams collectParams) {
        this.collectCallback = collectParams;
    }

    public void setResetParams(ResetParams resetParams) {
        this.resetCallback = resetParams;
    }

    public void setBatches(List<BatchSnEntity> batches) {
        this.batches = batches;
    }

    public interface CollectParams {
        void collectParams(List<SearchEntity> data);
    }


    public interface ResetParams {
        void resetParams();
    }

    /**
     * Registers with the default EventBus so onEvent receives picker results, and starts loading
     * the category tree at once so it is usually ready before the category row is tapped.
     */
    public SearchPopWindow(Context context) {
        super(context);
        this.context = context;
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.PopupFromTop);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_zcgl_filter, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Binding has to come before the listener setup below, which dereferences the bound views.
        ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);

        setTouchable(true);
        setOutsideTouchable(true);
        setTouchInterceptor(SearchPopWindow.this::handleTouch);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ZCGLSearchAdapter(context, searchEntities);
        recycler.setAdapter(adapter);
        adapter.setOnItemClickListener(SearchPopWindow.this::onItemClick);

        tvReset.setOnClickListener(SearchPopWindow.this::onResetClick);
        tvSure.setOnClickListener(SearchPopWindow.this::onSureClick);
        backView.setOnClickListener(SearchPopWindow.this::onBackClick);
        loadStruct();
    }

    /**
     * Closes the popup on a touch outside its window and consumes that event; every other touch
     * returns false and goes on to normal handling.
     */
    private boolean handleTouch(View v, MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
            dismiss();
            return true;
        }
        return false;
    }

    private void onItemClick(View view, int position) {
        handleItemClick(view, position);
    }

    private void onResetClick(View view) {
        if (resetCallback != null) {
            resetCallback.resetParams();
        }
    }

    private void onSureClick(View view) {
        if (collectCallback != null) {
            // The live searchEntities list is passed, not a copy, so the receiver gets the same
            // row objects the panel keeps editing.
            collectCallback.collectParams(searchEntities);
        }
        dismiss();
    }

    private void onBackClick(View view) {
        dismiss();
    }

    /**
     * Row index of the last tapped row, -1 until the first tap; result handlers write into this
     * row, and onEvent advances it to reach the rows after the category row.
     */
    private int selectedIndex = -1;

    /**
     * Dispatches on the row type; each request code passed to SelectStrucActivity here (5, 6, 7,
     * 101, 102) matches one of the event types onEvent branches on.
     */
    private void handleItemClick(View view, int position) {
        selectedIndex = position;
        SearchEntity entity = searchEntities.get(position);
        String type = entity.getType();
        switch (type) {
            case "struc":
                SelectStrucActivity.toStruc(context, "选择分类", Convert.toJson(structItems), 5);
                break;
            case "itemName":
                // Before any item names are loaded the list is empty, so a lone 全部 entry without
                // an id is offered instead.
                if (itemNames.size() == 0) {
                    itemNames.add(new LeafEntity("全部"));
                }
                SelectStrucActivity.toStruc(context, "选择物品", Convert.toJson(itemNames), 6);
                break;
            case "model":
                // Models depend on a chosen item name, so while none are loaded a toast is shown
                // and no picker opens.
                if (models.size() == 0) {
                    App.showToast("请先选择具体物品");
                    return;
                }
                SelectStrucActivity.toStruc(context, "选择类型", Convert.toJson(models), 7);
                break;
            case "needReturn":
                if (needReturnOptions.size() == 0) {
                    needReturnOptions.add(new LeafEntity("1", "是"));
                    needReturnOptions.add(new LeafEntity("2", "否"));
                }
                SelectStrucActivity.toStruc(context, "是否归还", Convert.toJson(needReturnOptions), 101);
                break;
            case "user":
            // Both contact rows share one picker, with the row's current ids preselected.
            case "operator":
                openContactPicker(entity.getSelecteIds());
                break;
            case "date":
                openDatePicker();
                break;
            case "operationType":
                if (operationTypes.size() == 0) {
                    operationTypes.add(new LeafEntity("0", "全部"));
                    operationTypes.add(new LeafEntity("1", "入库"));
                    operationTypes.add(new LeafEntity("2", "出库"));
                    operationTypes.add(new LeafEntity("3", "归还"));
                    operationTypes.add(new LeafEntity("4", "删除"));
                }
                SelectStrucActivity.toStruc(context, "操作类型", Convert.toJson(operationTypes), 102);
                break;
            case "batch":
                SelectBatchSNActivity.toBatchSN(context, "选择批次", Convert.toJson(batches),false);
                break;
        }
    }

    /**
     * Seeds the date picker with the tapped row's current range so it opens on the existing
     * selection.
     */
    private void openDatePicker() {
        long startTime = searchEntities.get(selectedIndex).getStartTime();
        long endTime = searchEntities.get(selectedIndex).getEndTime();
        Intent intent = ZCGLSelectDateActivity.getIntent(context, "选择时间", startTime, endTime, this::onDateSelected);
        context.startActivity(intent);
    }

    /**
     * Stores the range on the row at selectedIndex, relabels it, and refreshes only that row.
     */
    private void onDateSelected(long startTime, long endTime) {
        SearchEntity entity = searchEntities.get(selectedIndex);
        entity.setStartTime(startTime);
        entity.setEndTime(endTime);
        entity.setName(formatDateRange(startTime, endTime));
        adapter.notifyItemChanged(selectedIndex);
    }

    /**
     * A zero time marks an open end: start 0 with an end gives 早于 plus the end date, end 0 gives
     * 晚于 plus the start date, both zero gives an empty label, and otherwise the label is start 至
     * end.
     */
    private String formatDateRange(long startTime, long endTime) {
        String startDate = DateUtils.formatDate(String.valueOf(startTime));
        String endDate = DateUtils.formatDate(String.valueOf(endTime));
        if (startTime == 0 && endTime == 0) {
            return "";
        }
        if (startTime == 0) {
            return "早于" + endDate;
        }
        if (endTime == 0) {
            return "晚于" + startDate;
        }
        return startDate + "至" + endDate;
    }

    /**
     * Opens a multi-select contact book; the row's ids are copied into a fresh list, so the picker
     * never holds the row's own list.
     */
    private void openContactPicker(List<Long> selectedIds) {
        ContactBookParam contactBookParam = ContactBookParam.buildDefaultParam();
        contactBookParam.title = "选择领用人";
        contactBookParam.parentId = -3;
        contactBookParam.bSelectMode = true;
        contactBookParam.bMultiSelect = true;
        List<Long> list = new ArrayList<>();
        if (selectedIds != null && selectedIds.size() != 0) {
            list.addAll(selectedIds);
        }
        contactBookParam.selectedIds = list;
        contactBookParam.selectDone = SearchPopWindow.this::onContactsSelected;
        ContactBookActivity.runActivity(context, contactBookParam);
    }

    /**
     * Joins each selected contact's full name with commas, so two ids give "A,B", then stores the
     * label and the ids on the row at selectedIndex; it returns true unconditionally.
     */
    private boolean onContactsSelected(List selected, int type) {
        // The elements must be Long ids, otherwise the loop below fails with a ClassCastException.
        List<Long> list = (List<Long>) selected;
        StringBuilder nameBuilder = new StringBuilder();
        for (Long id : list) {
            Contact contact = Contact.fromId(id);
            nameBuilder.append(contact.getFullName());
            nameBuilder.append(",");
        }
        // drop the trailing separator, if any names were appended
        String ret = nameBuilder.length() > 0
                ? nameBuilder.subSequence(0, nameBuilder.length() - 1).toString()
                : "";

        SearchEntity entity = searchEntities.get(selectedIndex);
        entity.setName(ret);
        entity.setSelecteIds(list);
        adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Copies the rows into the existing list rather than replacing it, keeping the same instance
     * that was handed to the adapter in the constructor.
     */
    public void setSearchEntities(List<SearchEntity> list) {
        searchEntities.clear();
        searchEntities.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Fetches the category tree with an empty JSON body; only success is handled, so a failed
     * request leaves structItems null.
     */
    private void loadStruct() {
        JsonObject object = new JsonObject();
        PelvaraRestClient.postRequest("asset/itemSpecific/strucGet")
                .setTag(this)
                .setJsonBody(object.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<ItemStrucEntity>>() {
                    @Override
                    public void onSuccess(WbgResponse<ItemStrucEntity> response) {
                        structItems = response.data.getItemSpecificStruc();
                    }
                });
    }

    /**
     * Needs selectedStruc to be set; on success it rebuilds itemNames from the returned strings
     * behind a 全部 entry with id 0.
     */
    private void loadItemNames() {
        JsonObject object = new JsonObject();
        object.addProperty("itemSpecificId", selectedStruc.getId());
        PelvaraRestClient.postRequest("asset/itemSpecific/nameBelongTo")
                .setTag(this)
                .setJsonBody(object.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<List<String>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<String>> response) {
                        List<String> names = response.data;
                        itemNames.clear();
                        itemNames.add(new LeafEntity("0", "全部"));
                        for (String name : names) {
                            itemNames.add(new LeafEntity(name));
                        }
                    }
                });
    }

    /**
     * Needs selectedItemName to be set; on success it fills models from the returned strings, with
     * no all entry.
     */
    private void loadModels() {
        JsonObject object = new JsonObject();
        object.addProperty("itemName", selectedItemName.getName());
        PelvaraRestClient.postRequest("asset/itemInfo/getModelOptions")
                .setTag(this)
                .setJsonBody(object.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<List<String>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<String>> response) {
                        List<String> names = response.data;
                        models.clear();
                        for (String name : names) {
                            models.add(new LeafEntity(name));
                        }
                    }
                });
    }

    /**
     * The category branch requires the two rows after the tapped one to be the item-name and model
     * rows: with the category row at index 2, rows 3 and 4 are blanked and selectedIndex ends at
     * 4.
     */
    public void onEvent(RefreshZcglEvent event) {
        if (event.type == 5) {
            //选择类目
            selectedStruc = (LeafEntity) event.item;
            // Picking the value already shown returns early, so the dependent rows keep their
            // contents and no refresh happens.
            if (applySelection(selectedStruc)) return;
            itemNames.clear();
            //物品名称和类型重置
            selectedIndex++;
            applySelection(new LeafEntity(""));
            // The request is asynchronous, so itemNames stays empty, and the item-name picker
            // falls back to a lone 全部, until the response arrives.
            loadItemNames();
            models.clear();
            selectedIndex++;
            applySelection(new LeafEntity(""));
        } else if (event.type == 6) {
            //选择物品名称
            selectedItemName = (LeafEntity) event.item;
            if (applySelection(selectedItemName)) return;
            models.clear();
            selectedIndex++;
            applySelection(new LeafEntity(""));
            // Picking 全部 skips loading, which leaves models empty and keeps the model row blocked.
            if (!"全部".equals(selectedItemName.getName())) {
                loadModels();
            }
        } else if (event.type == 7 || event.type == 101 || event.type == 102) {
            LeafEntity entity = (LeafEntity) event.item;
            if (applySelection(entity)) return;
        } else if (event.type == 0) {
            // event.position indexes into batches, and the row is labelled with that batch's
            // value.
            BatchSnEntity entity = batches.get(event.position);
            applySelection(new LeafEntity(entity.getBatch()));
        }
        // Reached only when a selection actually changed the row, or after a batch result.
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns true and changes nothing when the entity's name equals the row's current label;
     * otherwise stores the entity and its name on the row at selectedIndex. Comparison is by name
     * only, so two entries with the same name but different ids count as the same.
     */
    private boolean applySelection(LeafEntity entity) {
        SearchEntity searchEntity = searchEntities.get(selectedIndex);
        String oldName = searchEntity.getName();
        LeafEntity selectedStruc = entity;
        if (selectedStruc.getName().equals(oldName)) {
            return true;
        }
        searchEntity.setLeafEntity(selectedStruc);
        searchEntity.setName(selectedStruc.getName());
        return false;
    }
}
