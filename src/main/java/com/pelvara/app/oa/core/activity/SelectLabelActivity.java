/*
 * Screen that lists labels and, when opened with a callback, lets the user tick labels and confirm
 * the choice. runActivity stashes the preselected labels and the callback; onCreate takes them
 * back, and a callback turns on selection mode. Selection mode adds a confirm menu item, fetches
 * the label list from the "tag" endpoint and merges the preselected labels into it. Without a
 * callback the passed labels are shown read-only. Checked state is kept on the LabelModel objects,
 * toggled by the row holders and collected by getCheckedLabels at confirm time.
 */
package com.pelvara.app.oa.core.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.elements.EUtil;
import com.pelvara.app.oa.core.elements.models.LabelListResponse;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.views.recyclerview.DividerItemDecoration;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SelectLabelActivity extends BaseActivity {
    private RecyclerView.Adapter adapter;
    private EmptyView emptyView;
    /**
     * True only when a callback was supplied; it chooses the network fetch, the check icons, the
     * menu item and the divider inset.
     */
    private boolean selectable = false;
    /**
     * Rows shown by the adapter; setLabels replaces the list itself with the fetched one.
     */
    private List<LabelModel> labels = new ArrayList<>();
    /**
     * Labels passed in by the caller: they seed the list in read-only mode and are merged and
     * ticked in selection mode.
     */
    private List<LabelModel> selectedLabels = new ArrayList<>();

    public static void runActivity(Context context, List<LabelModel> labels, SelectCallBack callBack) {
        // Both objects are stashed under the same class key, labels first, and onCreate takes them
        // back in that order, so the two sides must stay in step. A null callback gives read-only
        // mode.
        Intent intent = new Intent(context, SelectLabelActivity.class);
        App.stashObject(SelectLabelActivity.class, labels);
        App.stashObject(SelectLabelActivity.class, callBack);
        context.startActivity(intent);
    }

    private SelectCallBack callBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_label);
        // Labels and callback are handed over by runActivity through App's stash
        List<LabelModel> selectedLabels = (List<LabelModel>) App.takeObject(SelectLabelActivity.class);
        if (selectedLabels != null) {
            this.selectedLabels.addAll(selectedLabels);
        }
        // Read before initViews and menu creation, since both depend on selectable.
        callBack = (SelectCallBack) App.takeObject(SelectLabelActivity.class);
        if (callBack != null) {
            selectable = true;
        }
        initToolbar();
        initViews();
        loadLabels();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The confirm item is added only in selection mode; onPrepareOptionsMenu hides item 0
        // while the empty view shows, so nothing can be confirmed when no labels are listed.
        if (selectable) {
            menu.add("确定");
            menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu.size() > 0) {
            menu.getItem(0).setVisible(!emptyView.isShowing());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With an owner tag the screen stays open until saveLabels succeeds; otherwise the
        // callback gets the checked labels at once. In read-only mode any item just closes the
        // screen.
        if (callBack != null) {
            if (!TextUtils.isEmpty(callBack.ownerTag)) {
                saveLabels();
                return true;
            } else {
                callBack.onSelected(getCheckedLabels());
            }
        }
        finish();
        return true;
    }

    private void initViews() {
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        emptyView.setImage(R.drawable.empty_label);
        emptyView.setTitle(R.string.label_no_alternative_label);
        emptyView.setMessage(R.string.label_ask_admin_to_add);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reads the labels field on each call, so a list replaced by setLabels appears
        // after notifyDataSetChanged.
        adapter = new RecyclerView.Adapter() {
            LayoutInflater inflater = getLayoutInflater();

            @Override
            public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                logDebug("onCreate " + viewType);
                View view = inflater.inflate(R.layout.layout_label_list_tem, parent, false);
                return new MViewHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindHolder((MViewHolder) holder, position);
            }

            public void bindHolder(MViewHolder holder, int position) {
                logDebug("onBind " + position);
                holder.bind(labels.get(position), selectable);
            }

            @Override
            public int getItemCount() {
                logDebug("count = " + labels.size());
                return labels.size();
            }
        };
        recyclerView.setAdapter(adapter);
        DividerItemDecoration decoration = new DividerItemDecoration(this, 1);
        // Divider inset: 44dp in selection mode, 16dp otherwise.
        decoration.setPadding(Utils.dpToPx(selectable ? 44f : 16f), 0, 0, 0);
        recyclerView.addItemDecoration(decoration);
    }

    private void showEmpty(boolean show) {
        // invalidateOptionsMenu re-runs onPrepareOptionsMenu so the confirm item's visibility
        // follows the empty view.
        emptyView.show(show);
        invalidateOptionsMenu();
    }

    private void logDebug(String text) {
        PelvaraLog.debug("===>", text);
    }

    private void loadLabels() {
        // Read-only mode shows the passed labels without a request and never calls showEmpty, so
        // an empty list shows no empty view.
        if (!selectable) {
            labels.addAll(selectedLabels);
            adapter.notifyDataSetChanged();
            return;
        }
        showDialog();
        // On success the fetched list is merged and the screen refreshed; on error the second
        // error string is toasted and the empty view shown; onFinish closes the progress dialog in
        // both cases.
        PelvaraRestClient.getRequest("tag")
                .enqueue(new WbgResponseCallback<WbgResponse<LabelListResponse>>() {
                    @Override
                    public void onSuccess(WbgResponse<LabelListResponse> response) {
                        super.onSuccess(response);
                        if (response.data != null) {
                            setLabels(response.data.items);
                        }
                        showEmpty(labels.isEmpty());
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String errP1, String errP2) {
                        super.onError(errP1, errP2);
                        showToast(errP2);
                        showEmpty(true);
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
    }

    private void saveLabels() {
        JSONObject jo = new JSONObject();
        // The ids of the checked labels are joined with "#" and sent as "tags" in a JSON body,
        // with callBack.ownerTag as the request path.
        JsonHelp.putObject(jo, "tags", EUtil.joinIds(getCheckedLabels(), "#"));
        PelvaraRestClient.putRequest(callBack.ownerTag).setJsonBody(jo.toString())
                .enqueue(new WbgResponseCallback<WbgResponse>() {
                    @Override
                    public void onSuccess(WbgResponse response) {
                        super.onSuccess(response);
                        showToast("修改成功");
                        // The callback runs and the screen closes only after a successful save; on
                        // error the screen stays open, so the user can confirm again.
                        callBack.onSelected(getCheckedLabels());
                        finish();
                    }

                    @Override
                    public void onError(String errP1, String errP2) {
                        super.onError(errP1, errP2);
                        showToast("修改失败: " + errP2);
                    }
                });
    }

    private void setLabels(List<LabelModel> labels) {
        // A null fetched list keeps the current one. Each preselected label is found with indexOf,
        // which uses LabelModel.equals: a match is ticked in the fetched list, and a label not
        // found is appended as is. Example: fetched [A, B] with preselected [B, C] gives [A, B
        // ticked, C].
        if (labels != null) {
            this.labels = labels;
        }
        if (selectedLabels == null) return;
        for (LabelModel selected : selectedLabels) {
            int index = this.labels.indexOf(selected);
            if (index == -1) {
                this.labels.add(selected);
            } else {
                LabelModel label = this.labels.get(index);
                label.setChecked(true);
            }
        }
    }

    private List<LabelModel> getCheckedLabels() {
        // Builds a new list, in display order, of the labels currently checked; it is empty when
        // none are checked.
        List<LabelModel> label = new ArrayList<>();
        for (LabelModel labelModel : labels) {
            if (labelModel.isChecked()) {
                label.add(labelModel);
            }
        }
        return label;
    }

    class MViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView labelText;
        ImageView checkedIcon;
        /**
         * The bound label is kept in a field so the click listener toggles whatever label the
         * recycled holder shows at click time.
         */
        LabelModel label;

        public MViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            labelText = (TextView) itemView.findViewById(R.id.label_text);
            checkedIcon = (ImageView) itemView.findViewById(R.id.label_checked);
            labelText.setCompoundDrawablePadding(Utils.dpToPx(6f));
        }

        public void bind(LabelModel label, boolean selectable) {
            this.label = label;
            setLabelColor(label.getColorInt());
            setLabelName(label.getName());
            if (selectable) {
                checkedIcon.setVisibility(View.VISIBLE);
                updateChecked(label.isChecked());
                rootView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // updateChecked writes the new state to the model as well as the icon, so
                        // the state survives rebinding after scrolling.
                        boolean checked = !MViewHolder.this.label.isChecked();
                        updateChecked(checked);
                    }
                });
            } else {
                checkedIcon.setVisibility(View.GONE);
            }
        }

        public void setLabelName(String name) {
            labelText.setText(name);
        }

        public void updateChecked(boolean checked) {
            label.setChecked(checked);
            if (checked) {
                checkedIcon.setImageResource(R.drawable.contacts_icon_select_pressed_yellow);
            } else {
                checkedIcon.setImageResource(R.drawable.contacts_icon_select_normal);
            }
        }

        public void setLabelColor(@ColorInt int colorInt) {
            // Draws a circle filled with the label colour, built with size argument 8, to the left
            // of the name.
            labelText.setCompoundDrawables(Utils.createCircleDrawable(8, colorInt), null, null, null);
        }
    }

    /**
     * Callback for the selection. A non-empty ownerTag makes confirm save the labels to that path
     * first; onSelected receives the checked labels.
     */
    public static abstract class SelectCallBack {
        String ownerTag;

        public void setOwnerTag(String ownerTag) {
            this.ownerTag = ownerTag;
        }

        public abstract void onSelected(List<LabelModel> labels);
    }
}
