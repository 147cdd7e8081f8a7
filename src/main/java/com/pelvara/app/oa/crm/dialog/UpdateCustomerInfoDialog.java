/*
 * Shows a centred dialog that sets a customer's current fax, address, URL and zip code beside
 * proposed replacements, one row per field, each with a checkbox that starts ticked. On confirm,
 * the listener registered through setOnValueChoosedListener gets one value per field: the
 * replacement if its box is ticked, or the customer's existing value if not. The dialog then
 * closes. Cancel closes it with no callback. Whether the fax, URL and zip code rows are shown
 * follows fieldRules.
 */
package com.pelvara.app.oa.crm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.Map;

public class UpdateCustomerInfoDialog extends Dialog{


    /**
     * Proposed replacement values, shown in each row's second line and passed to the listener for
     * ticked rows.
     */
    String fax;
    String address;
    String url;
    String zipcode;

    private CustomerModel customerModel;
    private OnValueChoosedListener listener;

    /**
     * Keyed by field name and read directly in onCreate, so it must be non-null, as the
     * constructor annotation requires.
     */
    private Map<String, FieldRule> fieldRules;

    public UpdateCustomerInfoDialog(Context context, CustomerModel customerModel, String fax, String address, String url, String zipcode, @NonNull  Map<String, FieldRule> fieldRules) {
        super(context, R.style.CustomerDialog);
        this.customerModel = customerModel;
        this.fax = fax;
        this.address = address;
        this.url = url;
        this.zipcode = zipcode;
        this.fieldRules = fieldRules;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_crm_update_customer_info, null));

        Window window = getWindow();
        // The window is fetched once here and reused at the end of onCreate for sizing.
        window.setWindowAnimations(0); // Remove animation

        findViewById(R.id.btn_dialog_cancel).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });

        final View faxLayout = findViewById(R.id.layout_fax);
        // A row is hidden only when its key is present with hidden equal to 1; a missing key or
        // any other value keeps it visible. URL and zip code follow the same rule.
        faxLayout.setVisibility(fieldRules.containsKey("fax") && (((fieldRules.get("fax")).hidden == 1)) ? View.GONE : View.VISIBLE);
        ((TextView) faxLayout.findViewById(R.id.tv_title)).setText("传真");
        ((TextView) faxLayout.findViewById(R.id.tv_old)).setText("当前："+ valueOrNone(customerModel.getFax()));
        ((TextView) faxLayout.findViewById(R.id.tv_new)).setText("替换："+valueOrNone(fax));
        final CheckBox faxCheck=(CheckBox)faxLayout.findViewById(R.id.checkbox);
        // Rows start ticked, so confirming without touching anything takes every replacement
        // value.
        faxCheck.setChecked(true);

        // The address row has no fieldRules check, so its visibility is whatever the layout gives
        // it.
        final View addressLayout = findViewById(R.id.layout_address);
        ((TextView) addressLayout.findViewById(R.id.tv_title)).setText("地址");
        ((TextView) addressLayout.findViewById(R.id.tv_old)).setText("当前："+valueOrNone(customerModel.getAddress()));
        ((TextView) addressLayout.findViewById(R.id.tv_new)).setText("替换："+valueOrNone(address));
        final CheckBox addressCheck=(CheckBox)addressLayout.findViewById(R.id.checkbox);
        addressCheck.setChecked(true);

        final View urlLayout = findViewById(R.id.layout_url);
        urlLayout.setVisibility(fieldRules.containsKey("url") && (((fieldRules.get("url")).hidden == 1)) ? View.GONE : View.VISIBLE);
        ((TextView) urlLayout.findViewById(R.id.tv_title)).setText("网址");
        ((TextView) urlLayout.findViewById(R.id.tv_old)).setText("当前："+ valueOrNone(customerModel.getUrl()));
        ((TextView) urlLayout.findViewById(R.id.tv_new)).setText("替换："+ valueOrNone(url));
        final CheckBox urlCheck=(CheckBox)urlLayout.findViewById(R.id.checkbox);
        urlCheck.setChecked(true);

        final View zipcodeLayout = findViewById(R.id.layout_zipcode);
        zipcodeLayout.setVisibility(fieldRules.containsKey("zipcode") && (((fieldRules.get("zipcode")).hidden == 1)) ? View.GONE : View.VISIBLE);

        ((TextView) zipcodeLayout.findViewById(R.id.tv_title)).setText("邮编");
        ((TextView) zipcodeLayout.findViewById(R.id.tv_old)).setText("当前："+ valueOrNone(customerModel.getZipcode()));
        ((TextView) zipcodeLayout.findViewById(R.id.tv_new)).setText("替换："+ valueOrNone(zipcode));
        final CheckBox zipcodeCheck=(CheckBox)zipcodeLayout.findViewById(R.id.checkbox);
        zipcodeCheck.setChecked(true);

        findViewById(R.id.btn_dialog_confirm).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // With no listener set, the chosen values are dropped but the dialog still closes.
                if(listener != null){
                    // A ticked box takes the replacement and an unticked one keeps the customer's
                    // current value. For example, clearing only the fax box yields the old fax
                    // with the new address, URL and zip code.
                    String faxtemp=faxCheck.isChecked()?fax:customerModel.getFax();
                    String addresstemp=addressCheck.isChecked()?address:customerModel.getAddress();
                    String urltemp=urlCheck.isChecked()?url:customerModel.getUrl();
                    String zipcodetemp=zipcodeCheck.isChecked()?zipcode:customerModel.getZipcode();
                    listener.onValueChosen(faxtemp, addresstemp, urltemp , zipcodetemp);
                }
                dismiss();
            }
        });

        // Sizing is applied after the content view is set. Width is 70% of the screen: a 1080 px
        // screen gives 756 px, truncated by the int cast. Height is a fixed 370 dp converted to
        // pixels.
        final WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        int screenWidth = (int) Utils.getScreenWidth(getContext());
        int width = (int) (screenWidth*0.7);
        params.width = width;
        params.height = Utils.dpToPx(370.0F);
        window.setAttributes(params);
    }


    /**
     * Swaps null or empty strings, as judged by TextUtils.isEmpty, for a placeholder text, so a
     * row never shows a blank value after its prefix.
     */
    private String valueOrNone(String value) {
        return TextUtils.isEmpty(value) ? "无":value;
    }


    /**
     * The confirm handler reads this field at click time, so the listener only has to be set
     * before the user confirms.
     */
    public void setOnValueChoosedListener(OnValueChoosedListener listener) {
        this.listener = listener;
    }


    /**
     * Receives the four final values in fax, address, URL, zip code order.
     */
    public interface OnValueChoosedListener {
        void onValueChosen(String fax, String address,String url,String zipcode);
    }

}
