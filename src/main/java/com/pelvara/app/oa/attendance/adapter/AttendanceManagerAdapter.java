/*
 * Lists attendance WiFi networks or attendance sites and lets the user delete them. The mode picks
 * both the data source and the row behaviour: modes 1 and 2 read wifiList, and mode 3 reads
 * siteList, which the caller supplies through the setters. A delete runs through a one-item menu,
 * then a confirmation dialog. It then sends a network request authorised with the login cached
 * under "cachekey_login". On success the onDataChange listener receives a code for the kind of
 * list that changed, so the owner can reload it.
 */
package com.pelvara.app.oa.attendance.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.activity.AttendanceSiteCreateOrEditActivity;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.attendance.model.AttendanceSiteModel;
import com.pelvara.app.oa.attendance.model.AttendanceWIFIModel;
import com.pelvara.app.oa.attendance.net.AttendanceNetUtils;
import com.pelvara.app.oa.attendance.utils.AttendanceSignInUtils;
import com.pelvara.lib.sdk.net.cache.CacheManager;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.DeleteRequest;
import com.pelvara.lib.sdk.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;

public class AttendanceManagerAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private int mode;//1: WiFi列表 2: WiFi列表(隐藏MAC) 3: 考勤地点列表
    /**
     * May be null. Both delete callbacks check it before calling.
     */
    private onDataChange listener;
    private List<AttendanceWIFIModel> wifiList;
    private List<AttendanceSiteModel.SiteModel> siteList;
    /**
     * Read once in the constructor. Its access token is sent with every delete request, and
     * deleteSite also takes the company id from it.
     */
    private AttendanceLogin login;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindWifiViewHolder((KaoqinWifiViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createWifiViewHolder(parent, viewType);
    }

    public AttendanceManagerAdapter(Activity activity, onDataChange listener, int mode) {
        this.activity = activity;
        this.listener = listener;
        this.mode = mode;
        login = (AttendanceLogin) CacheManager.getInstance().getData("cachekey_login");
    }


    public KaoqinWifiViewHolder createWifiViewHolder(ViewGroup parent, int viewType) {
        View view = ((LayoutInflater) activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.kaoqin_wifilist_item, parent,
                false);
        return new KaoqinWifiViewHolder(view);
    }


    public void bindWifiViewHolder(KaoqinWifiViewHolder viewHolder, final int position) {
        // Site rows hide the MAC line and show the allowed punch distance in meters. For example,
        // allow_distance 300 shows "300米".
        if (mode == 3) {
            viewHolder.macAddress.setVisibility(View.GONE);
            viewHolder.icon.setBackgroundResource(R.drawable.kaoqin_location_icon);
            viewHolder.distanceView.setVisibility(View.VISIBLE);
            viewHolder.distance.setText(siteList.get(position).allow_distance + "米");
            viewHolder.wifiName.setText(siteList.get(position).site);
            // The listener captures the position at bind time. It returns true, so lifting the
            // finger after the long press does not also open the edit screen.
            viewHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String id = siteList.get(position).id;
                    confirmDeleteSite(id);
                    return true;
                }
            });
            // A tap opens the site edit screen in edit mode with this row's SiteModel.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AttendanceSiteCreateOrEditActivity.startAction(activity,
                            AttendanceSiteCreateOrEditActivity.KAOQIN_SITE_TYPE_EDITE, siteList.get(position));
                }
            });
        } else {
            // In mode 2, everything except the last five characters of the formatted MAC is
            // replaced by a fixed mask. The formatted MAC must therefore be at least five
            // characters long, or subSequence throws.
            String mac = AttendanceSignInUtils.formatMacAddress(wifiList.get(position).mac_address);
            String hidenMac = mac.replace(mac.subSequence(0, mac.length() - 5), "** ** ** ** ");
            viewHolder.macAddress.setText(mode == 2 ? hidenMac : mac);
            viewHolder.wifiName.setText(wifiList.get(position).name);
            // The connected-network status starts hidden on every WiFi row. Only the mode 2 check
            // below can show it.
            viewHolder.status.setVisibility(View.INVISIBLE);
            // Only mode 1 rows get a long-press delete. Mode 2 rows register no listener.
            if (mode == 1) {
                viewHolder.icon.setBackgroundResource(R.drawable.kaoqin_wifi_yes);
                viewHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View arg0) {

                        confirmDeleteWifi(wifiList.get(position));
                        return true;
                    }
                });
            }

            // Mode 2 rows start with kaoqin_wifi_no. A row switches to kaoqin_wifi_yes, with its
            // status visible, when its MAC matches the current network's BSSID.
            if (mode == 2) {
                viewHolder.icon.setBackgroundResource(R.drawable.kaoqin_wifi_no);
                //标记当前连接的WiFi
                final int networkType = NetworkUtils.getNetworkType(activity);
                // The BSSID is compared only when getNetworkType returns 1.
                if (networkType == 1) {
                    // Both sides go through formatMacAddress, so the two MACs are compared in the
                    // same form.
                    String currentMacAdress = AttendanceSignInUtils.formatMacAddress(AttendanceSignInUtils.getWifiBssid());
                    if (mac.equals(currentMacAdress)) {
                        viewHolder.status.setVisibility(View.VISIBLE);
                        viewHolder.icon.setBackgroundResource(R.drawable.kaoqin_wifi_yes);
                    }
                }
            }
        }
    }



    /**
     * Reads the list that matches the mode. The matching setter must have been given a non-null
     * list before the RecyclerView asks for the count.
     */
    @Override
    public int getItemCount() {
        if (mode == 3) {
            return siteList.size();
        } else {
            return wifiList.size();
        }

    }

    private void confirmDeleteWifi(final AttendanceWIFIModel wifi) {

        // First shows a one-item menu. Picking "删除" (delete) dismisses the menu and opens a
        // confirmation dialog, and only its positive button calls deleteWifi. Cancel and the empty
        // dismiss listener leave the list as it is.
        new MaterialDialog.Builder(activity)
                .items(new CharSequence[]{"删除"})
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which,
                                            CharSequence text) {
                        dialog.dismiss();
                        MaterialDialog materialDialog = new MaterialDialog.Builder(activity)
                                .positiveText("确定")
                                .negativeText("取消")
                                .positiveColor(activity.getResources().getColor(R.color.kaoqin_green))
                                .negativeColor(activity.getResources().getColor(R.color.color_666666))
                                .content("删除后，将不能通过此WiFi进行打卡")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog,
                                                        @NonNull DialogAction which) {
                                        deleteWifi(wifi);
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog,
                                                        @NonNull DialogAction which) {
                                    }
                                })
                                .build();
                        materialDialog.show();
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                })
                .show();

    }


    /**
     * 删除wifi
     *
     * @param wifiModel
     */
    private void deleteWifi(AttendanceWIFIModel wifiModel) {
        // Sends the company_id taken from the WiFi record itself, together with the access token
        // and wifi_id, through PelvaraRestClient.getRequest.
        HashMap params = new HashMap<>();
        params.put("company_id", wifiModel.company_id);
        params.put("access_token", login.getAccess_token());
        params.put("wifi_id", wifiModel.id);
        PelvaraRestClient.getRequest(AttendanceNetUtils.getKaoqinUrl("api/wifi/delete"))
                .addParams(params)
                .enqueue(new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onSuccess(WbgResponse<Void> responseBase) {
                        super.onSuccess(responseBase);
                        // Reports 1, the WiFi list code. On error only a "删除失败" (delete failed)
                        // toast appears, and the listener is not called.
                        if (listener != null)
                            listener.onChange(1);
                    }

                    @Override
                    public void onError(String errorMessage, String errorCode) {
                        super.onError(errorMessage, errorCode);
                        Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    private void confirmDeleteSite(final String id) {

        // Same two-step dialog as confirmDeleteWifi, keyed by the site id and ending in
        // deleteSite.
        new MaterialDialog.Builder(activity)
                .items(new CharSequence[]{"删除"})
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which,
                                            CharSequence text) {
                        dialog.dismiss();
                        MaterialDialog materialDialog = new MaterialDialog.Builder(activity)
                                .positiveText("确定")
                                .negativeText("取消")
                                .negativeColor(activity.getResources().getColor(R.color.color_666666))
                                .positiveColor(activity.getResources().getColor(R.color.kaoqin_green))
                                .content("删除后，将不能通过此地点进行打卡")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog,
                                                        @NonNull DialogAction which) {
                                        deleteSite(id);
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog,
                                                        @NonNull DialogAction which) {
                                    }
                                })
                                .build();
                        materialDialog.show();
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                })
                .show();


    }

    private void deleteSite(String id) {
        // Unlike deleteWifi, the company id here comes from the cached login rather than from the
        // item. The request is tagged with the activity.
        HashMap params = new HashMap<>();
        params.put("access_token", login.getAccess_token());
        params.put("company_id", login.getCompany_id());
        params.put("id", id);
        DeleteRequest request = (DeleteRequest) PelvaraRestClient.deleteRequest(AttendanceNetUtils.getKaoqinUrl("api/admin/site"))
                .setTag(activity);
        request.addParams(params).enqueue(new WbgResponseCallback<WbgResponse<Void>>() {
            // Reports 3, the site list code, then shows "操作成功" (operation succeeded). This
            // callback overrides only onSuccess.
            @Override
            public void onSuccess(WbgResponse<Void> mResponseBase) {
                if (listener != null)
                    listener.onChange(3);
                Toast.makeText(activity, "操作成功", Toast.LENGTH_SHORT).show();
            }


        });
    }

    /**
     * Returns true when any entry's MAC equals macAdress after both pass through formatMacAddress.
     * An empty list or an empty macAdress returns false without formatting anything.
     */
    public static boolean containsMacAddress(List<AttendanceWIFIModel> wifiList, String macAdress) {
        if (wifiList.size() > 0 && !TextUtils.isEmpty(macAdress)) {
            for (int i = 0; i < wifiList.size(); i++) {

                if (AttendanceSignInUtils.formatMacAddress(wifiList.get(i).mac_address).equals(AttendanceSignInUtils.formatMacAddress(macAdress)))
                    return true;
            }
            return false;
        } else
            return false;
    }

    /**
     * Both setters only store the reference. They do not notify the RecyclerView.
     */
    public void setSiteList(List<AttendanceSiteModel.SiteModel> siteList) {
        this.siteList = siteList;
    }

    public void setWifiList(List<AttendanceWIFIModel> wifiList) {
        this.wifiList = wifiList;
    }

    /**
     * Holder for both WiFi and site rows. rootView is the whole item view, so the click and
     * long-press listeners cover the full row.
     */
    public class KaoqinWifiViewHolder extends RecyclerView.ViewHolder {
        public TextView wifiName;
        public TextView status;
        public TextView macAddress;
        public TextView distance;
        public ImageView icon;
        public View distanceView;
        public View rootView;

        public KaoqinWifiViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            wifiName = (TextView) itemView.findViewById(R.id.tv_wifi_name);
            distance = (TextView) itemView.findViewById(R.id.tv_distance);
            status = (TextView) itemView.findViewById(R.id.tv_wifi_status);
            macAddress = (TextView) itemView.findViewById(R.id.tv_mac_adress);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            distanceView = itemView.findViewById(R.id.ll_diatance_view);
        }
    }

    /**
     * Called after a successful delete with the list code: 1 after a WiFi, 3 after a site,
     * matching the mode values.
     */
    public interface onDataChange {
        void onChange(int mode);
    }

}
