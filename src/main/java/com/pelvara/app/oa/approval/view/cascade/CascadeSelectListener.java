package com.pelvara.app.oa.approval.view.cascade;

import java.util.List;

/**
 * 级联选择回调
 */

public interface CascadeSelectListener {
    /**
     * 级联选择完成
     *
     * @param topBean  返回最顶级数据（每个item都有children，最底层的那个children为空或者不存在）
     * @param indexes 最终结果在层级数据中各自的item位置
     */
    void onSelect(CascadeData topBean, List<Integer> indexes);
}
