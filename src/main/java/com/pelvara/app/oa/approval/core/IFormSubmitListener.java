package com.pelvara.app.oa.approval.core;

import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;

import java.util.Map;

public interface IFormSubmitListener<T> {
    /**
     * 表单提交监听
     * @param list 模板数据
     * @param data 其它业务数据
     */
    void onSubmit(Map<String, ApprovalOptionsModel> list, T data);
}
