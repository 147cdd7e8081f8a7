/*
 * Wraps one integer type code, fixed at construction and read through getType.
 */
package com.pelvara.app.oa.projects.event;

/**项目详情页面的合同事件
 *
 */

public class onProjectOrContractEvent {

    private int type=0;

    public onProjectOrContractEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

}
