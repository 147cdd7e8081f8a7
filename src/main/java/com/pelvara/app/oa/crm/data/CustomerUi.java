/*
 * Callback through which CustomerRepository hands over each newly set customer list.
 */
package com.pelvara.app.oa.crm.data;

import com.pelvara.app.oa.crm.model.CustomerModel;

import java.util.List;

public interface CustomerUi {

    /**
     * @param customers 客户列表的拷贝
     */
    void attainCustomers(List<CustomerModel> customers);
}
