package com.pelvara.app.oa.approval.view.cascade;

/**
 * 使用观察者模式将子页面点击事件传递给主页面
 */
interface CascadeCallback {
    /**
     * 当前页面有项目被选中（可能会被点击多次，以最后一次点击为准）
     *
     * @param level 当前页面级别
     * @param selectedIndex 当前页面选中项目位置
     * @param title 当前页面标题
     * @param data 选中项目数据
     */
    void onItemSelected(int level, int selectedIndex, String title, CascadeData data);
}
