/*
 * Centered dialog that puts one customer into an open sea picked from a passed-in list of
 * resources. The list adapter tracks the selected position. Each time it draws the selected row,
 * it stores that resource in selectedResource, which the confirm button reads. Confirm calls
 * OpenSeaApiController.putCustomerToOpenSea with the customer id and the resource id, reports
 * success or failure to the optional callback, and closes the dialog either way. A success with a
 * callback set also posts OnPutCustomerToOpenseaEvent on EventBus through App.runAfterShortDelay.
 */
package com.pelvara.app.oa.crm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.controller.OpenSeaApiController;
import com.pelvara.app.oa.crm.event.OnPutCustomerToOpenseaEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.CustomerResourceModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MoveCustomerDialog extends Dialog {

    private CustomerModel customer;
    private List<CustomerResourceModel> resources;
    private Context context;
    private MoveCustomerCallback callback;
    /**
     * Assigned only while getView draws the selected row, so it stays null until the list has
     * drawn that row. With the default position 0, it becomes the first resource once the list is
     * laid out.
     */
    private CustomerResourceModel selectedResource;

    public interface MoveCustomerCallback {
        public void onSuccess();

        public void onFailure();
    }

    /**
     * resources must be non-null; its order fixes the row positions, and index 0 starts out
     * selected.
     */
    public MoveCustomerDialog(Context context, CustomerModel customer,
                              List<CustomerResourceModel> resources) {
        super(context, R.style.CustomerDialog);
        this.context = context;
        this.customer = customer;
        this.resources = resources;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated without a parent, so the window attributes set below decide the dialog's size.
        setContentView(LayoutInflater.from(context).inflate(R.layout.layout_crm_move_customer, null));
        Window window = getWindow();
        window.setWindowAnimations(0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Dims the content behind the dialog at 0.4 on the 0 (none) to 1 (black) scale.
        attributes.dimAmount = 0.4f;
        attributes.gravity = Gravity.CENTER;
        // A 1080-pixel-wide screen gives 1080 × 0.85 = 918 pixels.
        attributes.width = (int) (Utils.getScreenWidth(getContext()) * 0.85d);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);

        ((TextView) findViewById(R.id.remove_customer_title)).setText("将客户「" + customer.getName()
                + "」放到公海");

        findViewById(R.id.btn_dialog_cancel).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });

        ListView listView = (ListView) findViewById(R.id.opensea_choice_listview);
        listView.setAdapter(new OpenSeaChoiceAdapter());

        findViewById(R.id.btn_dialog_confirm).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Null when no row has been drawn as selected; a toast then asks the user to pick
                // an open sea, nothing is sent, and the dialog stays open.
                if (selectedResource != null) {
                    OpenSeaApiController.putCustomerToOpenSea(context, customer.getId(),
                            selectedResource.getId(), new CrmApiCallback() {
                                @Override
                                public void onSuccess(Object... args) {
                                    // The delayed OnPutCustomerToOpenseaEvent is queued only when
                                    // a callback is set.
                                    if (callback != null) {
                                        callback.onSuccess();
                                        App.runAfterShortDelay(new Runnable() {
                                            @Override
                                            public void run() {
                                                EventBus.getDefault().post(new OnPutCustomerToOpenseaEvent());
                                            }
                                        });
                                    }
                                    // Closes on every success, with or without a callback.
                                    dismiss();
                                }

                                @Override
                                public void onFailure(String response) {
                                    // Shows the failure response text as given.
                                    Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
                                    if (callback != null) {
                                        callback.onFailure();
                                    }
                                    dismiss();
                                }
                            });
                } else {
                    Toast.makeText(context, "请选择一个公海", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Read when the request finishes, so a callback set after show but before the result arrives
     * still takes effect.
     */
    public void setCallback(MoveCustomerCallback callback) {
        this.callback = callback;
    }

    private class OpenSeaChoiceAdapter extends BaseAdapter {

        /**
         * Starts at 0, so the first resource is preselected.
         */
        private int selectedPosition = 0;

        @Override
        public int getCount() {
            // An empty list shows no rows, which leaves selectedResource null.
            return resources.size();
        }

        @Override
        public Object getItem(int position) {
            return getResource(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public CustomerResourceModel getResource(int position) {
            return resources.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.opensea_choice_listview_item,
                        null);
                holder.nameView = (TextView) view.findViewById(R.id.customer_resource_name);
                holder.checkBox = (CheckBox) view.findViewById(R.id.opensea_choice_btn);
                // Gives the row list-item layout params, because it was inflated without a parent.
                view.setLayoutParams(new AbsListView.LayoutParams(
                        (ViewGroup.LayoutParams.MATCH_PARENT),
                        (ViewGroup.LayoutParams.WRAP_CONTENT)));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.nameView.setText(getResource(position).getName());
            // Runs on every bind. Tapping row 2 sets selectedPosition to 2; notifyDataSetChanged
            // redraws, and the bind of row 2 checks its box and stores resources.get(2) as
            // selectedResource. The else branch clears a stale check on recycled rows.
            if (position == selectedPosition) {
                holder.checkBox.setChecked(true);
                selectedResource = getResource(position);
            } else {
                holder.checkBox.setChecked(false);
            }
            // A clickable CheckBox consumes its own taps, so it needs the same handler as the row.
            // Its self-toggle is overwritten when the redraw binds it again.
            holder.checkBox.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
            view.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
            return view;
        }

        class ViewHolder {
            TextView nameView;
            CheckBox checkBox;
        }

    }

}
