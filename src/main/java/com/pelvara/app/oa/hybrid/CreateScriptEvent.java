/*
 * Wraps one script string, set at construction and read back through getScript.
 */
package com.pelvara.app.oa.hybrid;

/**
 * 创建js脚本的事件
 */
public class CreateScriptEvent {

    String script;

    public CreateScriptEvent(String script) {
        this.script = script;
    }

    public String getScript() {
        return script;
    }
}
