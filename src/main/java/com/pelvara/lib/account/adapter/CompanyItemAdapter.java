/*
 * Shows companies from profile data as rows labelled with each organization's full name, with a
 * different background when a company's status is 2. The constructor copies the given entries into
 * its own list, so later changes to the caller's list are not seen, and a null list yields zero
 * rows.
 */
package com.pelvara.lib.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Profile;

import java.util.ArrayList;

public class CompanyItemAdapter extends BaseAdapter{
    private LayoutInflater mInflater;
    private ArrayList<Profile.CompanyBean> companyList = new ArrayList<>();

    public CompanyItemAdapter (Context context, ArrayList<Profile.CompanyBean> companyList) {
        mInflater = LayoutInflater.from(context);
        if(companyList != null) {
            this.companyList.addAll(companyList);
        }
    }

    @Override
    public int getCount() {
        return companyList.size();
    }

    @Override
    public Object getItem(int position) {
        return companyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.company_item, parent, false);
        }
        Profile.CompanyBean companyBean = companyList.get(position);
        Profile.OrganizationBean organizationBean = companyBean.organization;
        // The row's tag holds its position, so a listener on the row can tell which company was
        // picked.
        convertView.setTag(position);
        TextView tvName = (TextView) convertView.findViewById(R.id.btnCompany);
        // Status 2 gets a plain color fill and every other status gets the drawable; both branches
        // are needed because a recycled row keeps its last background.
        if(companyBean.status == 2){
            tvName.setBackgroundColor(convertView.getResources().getColor(R.color.color_e6e6e6));
          }else{
            tvName.setBackgroundResource(R.drawable.bg_company_item);
          }
        tvName.setText(organizationBean.fullname);
        return convertView;
    }

}
