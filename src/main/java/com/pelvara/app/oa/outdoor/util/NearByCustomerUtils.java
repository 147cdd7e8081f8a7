/*
 * Handles customer locations during an outdoor visit. It asks the server whether customers exist
 * near a given point. For a plan tied to exactly one customer with no usable location, it offers
 * through a dialog to save the current point as that customer's location. Points whose mapVendor
 * is 2 or 4 are cloned and run through MapUtils.bdEncrypt, becoming vendor 1, before they are
 * sent. Results return through the CustomerCallBack given at construction: onFinish follows each
 * request, onStart precedes the save, onCustomerFound reports the nearby check, and
 * onCustomerHandled echoes the caller's customerIndex.
 */
package com.pelvara.app.oa.outdoor.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.model.PoiData;

import java.util.List;

public class NearByCustomerUtils {
    private Context context;
    private CustomerCallBack callback;

    public NearByCustomerUtils(Context context, CustomerCallBack callback) {
        this.context = context;
        this.callback = callback;
    }

    public void updateCustomerPoi(final PoiData mCurrentLocation) {

        // Returns silently, without any callback, when the location, callback or context is
        // missing.
        if (mCurrentLocation == null || callback == null || context == null) {
            return;
        }
        // Works on a clone, so the caller's location keeps its original coordinates and vendor;
        // the conversion matches convertPoiIfNeeded.
        final PoiData tempData = (PoiData) mCurrentLocation.clone();
        if (tempData != null && (tempData.mapVendor == 2 || tempData.mapVendor == 4)) {
            //转换为百度坐标
            double[] ds = MapUtils.bdEncrypt(tempData.latitude, tempData.longitude);
            tempData.latitude = ds[0];
            tempData.longitude = ds[1];
            tempData.mapVendor = 1;
        }
        // No onStart is sent for this request, but onFinish is sent on both success and error.
        CustomerApiController.getNearbyCustomers(context, tempData, 1.0, "", "ALL", 0, 1, new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onSuccess(Object... responses) {
                callback.onFinish();
                // The first response value is unboxed as the total count, and onCustomerFound
                // receives true when that count is non-zero.
                int total = (int) responses[0];
                callback.onCustomerFound(total != 0);
            }

            @Override
            public void onError(String error) {
                callback.onFinish();
            }
        });

    }


    public void markCustomerLocation(ODPlanModel planModel, final PoiData mCurrentLocation,
                                     final int customerIndex) {
        // Without a context no dialog can be shown, so the index is reported as handled at once
        // whenever a callback exists.
        if (context == null || callback == null) {
            if (callback != null) {
                callback.onCustomerHandled(customerIndex);
            }
            return;
        }
        //查找出是否有需要标记的客户
        StringBuilder builder = new StringBuilder();
        builder.append(context.getString(R.string.od_build_customer));
        CustomerModel noLocationCustomer = null;
        // Only a plan whose customer relation converts to exactly one CustomerModel is checked;
        // zero or several customers leave noLocationCustomer null.
        if (planModel != null && planModel.getRelate() != null && !planModel.getRelate().isEmpty("customer")) {
            List<CustomerModel> customerModels = CustomerModel.convertAssociate2(
                    planModel.getRelate().getData("customer"));
            if (customerModels != null && customerModels.size() == 1) {
                final CustomerModel customerModel = customerModels.get(0); //当前保留一个客户的情况
                PoiData poiData = customerModel.getPoiData();
                // A location counts as missing when there is no PoiData, no addressDetail, or
                // either coordinate equals -1. The customer's name is then inserted, space-padded,
                // between the two message strings.
                if (poiData == null || TextUtils.isEmpty(poiData.addressDetail)
                        || poiData.latitude == -1 || poiData.longitude == -1) {
                    builder.append(" ");
                    builder.append(customerModel.getName());
                    builder.append(" ");
                    noLocationCustomer = customerModel;
                }
            }
        }
        builder.append(context.getString(R.string.od_build_customer_address));
        // When no customer needs marking, no dialog appears and no callback is called, so
        // onCustomerHandled is not delivered for this index.
        if (noLocationCustomer != null) {
            //需要标记客户位置
            final CustomerModel target = noLocationCustomer;
            // Choosing save reports onCustomerHandled only after the update request ends, from
            // inside saveCustomerLocation. Declining reports it immediately.
            new MaterialDialog.Builder(context)
                    .title("标记客户位置")
                    .content(builder.toString())
                    .positiveText("保存").negativeText("不保存")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            //保存
                            saveCustomerLocation(target, mCurrentLocation, customerIndex);
                            dialog.dismiss();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            //不保存
                            callback.onCustomerHandled(customerIndex);
                            dialog.dismiss();
                        }
                    })
                    .build().show();

        }
    }

    private void saveCustomerLocation(CustomerModel customer, PoiData mPoiData, final int customerIndex) {
        // Missing input still ends with onCustomerHandled, so the caller's sequence can advance; a
        // toast tells the user the information is incomplete.
        if (customer == null || mPoiData == null || callback == null) {
            Toast.makeText(context, "信息不完整,请重新录入", Toast.LENGTH_SHORT).show();
            callback.onCustomerHandled(customerIndex);
            return;
        }
        // onStart precedes the update, and each outcome calls onFinish before onCustomerHandled,
        // so the caller sees the same order either way.
        callback.onStart();
        // The uploaded point is a converted copy; mCurrentLocation itself is not modified.
        PoiData tempData = convertPoiIfNeeded(mPoiData);
        CustomerApiController.updateCustomerLocation(context, customer, tempData, new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onSuccess(Object... responses) {
                callback.onFinish();
                callback.onCustomerHandled(customerIndex);
            }

            @Override
            public void onError(String error) {
                callback.onFinish();
                if (!TextUtils.isEmpty(error)) {
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                }
                callback.onCustomerHandled(customerIndex);
            }
        });

    }

    /**
     * Returns false only when all of these hold: there is exactly one related customer, it is
     * non-null, it lacks a place or a coordinate string, and its PoiData is missing or incomplete
     * by the same test markCustomerLocation uses. A missing context, plan, relation or customer
     * list, or any customer count other than one, counts as valid.
     */
    public boolean isCustomerLocationValid(ODPlanModel planModel) {
        if (context == null || planModel == null || planModel.getRelate() == null) {
            return true;
        }
        List<CustomerModel> customerModels = CustomerModel.convertAssociate2(
                planModel.getRelate().getData("customer"));
        if (customerModels != null && customerModels.size() == 1) {
            final CustomerModel customerModel = customerModels.get(0); //当前保留一个客户的情况
            if (customerModel == null) {
                return true;
            }
            PoiData poiData = customerModel.getPoiData();
            // Having both a place and a coordinate string is enough, and the PoiData is then not
            // inspected.
            boolean hasAddress = !(TextUtils.isEmpty(customerModel.getPlace())
                    || TextUtils.isEmpty(customerModel.getCoordinate()));
            if (!hasAddress) {
                if (poiData == null || TextUtils.isEmpty(poiData.addressDetail)
                        || poiData.latitude == -1 || poiData.longitude == -1) {
                    return false;
                }
            }
        }
        return true;
    }

    public PoiData convertPoiIfNeeded(PoiData model) {
        // Always returns a clone, converted to vendor 1 through bdEncrypt when the vendor is 2 or
        // 4 and otherwise unchanged. A null model throws NullPointerException at the clone call.
        PoiData tempData = (PoiData) model.clone();
        if (tempData != null && (tempData.mapVendor == 2 || tempData.mapVendor == 4)) {
            //转换为百度坐标
            double[] ds = MapUtils.bdEncrypt(tempData.latitude, tempData.longitude);
            tempData.latitude = ds[0];
            tempData.longitude = ds[1];
            tempData.mapVendor = 1;
        }
        return tempData;
    }

    /**
     * onCustomerFound receives the nearby-count result of updateCustomerPoi, and onCustomerHandled
     * echoes the customerIndex passed to markCustomerLocation.
     */
    public interface CustomerCallBack {
        void onStart();

        void onFinish();

        void onCustomerHandled(int index);

        void onCustomerFound(boolean hasNoLocation);
    }
}
