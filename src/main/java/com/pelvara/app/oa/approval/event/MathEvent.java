/*
 * Carries numeric calculation messages between form elements in two kinds: a create event with the
 * number elements and the keys that take part, and a calculate event naming the element that
 * triggered it. Each kind is built only through its static builder.
 */
package com.pelvara.app.oa.approval.event;

import com.pelvara.app.oa.approval.core.IElement;

import java.util.List;

public class MathEvent {
    private static final int MATH_EVENT_TYPE_CREATE = 0;
    private static final int MATH_EVENT_TYPE_CALCULATE = 1;
    /**
     * Holds MATH_EVENT_TYPE_CREATE or MATH_EVENT_TYPE_CALCULATE; the private constructor leaves
     * setting it to the builders.
     */
    private int _status;
    private String _key = "";

    // 控件创建消息
    public List<IElement> numList;
    public List<String> mMathElementKeys;

    private MathEvent(int type) {
        this._status = type;
    }

    // 是否时创建事件
    public boolean isCreate(){
        return _status == MATH_EVENT_TYPE_CREATE ? true : false;
    }

    // 该事件体的控件在列表中可加法计算
    public boolean isSelfMsg(String key){
        // Returns false whenever the key list is null, as it is on every calculate event.
        return mMathElementKeys != null && mMathElementKeys.contains(key) ? true : false;
    }

    // 触发事件的控件 key
    public String getKey(){
        // Stays an empty string on create events, since only buildCalculate sets it.
        return _key;
    }

    public static MathEvent buildCreate(List<IElement> numList, List<String> selfKeys){
        MathEvent event = new MathEvent(MATH_EVENT_TYPE_CREATE);
        event.numList = numList;
        event.mMathElementKeys = selfKeys;
        return event;
    }

    public static MathEvent buildCalculate(String msgKey){
        MathEvent event = new MathEvent(MATH_EVENT_TYPE_CALCULATE);
        event._key = msgKey;
        return event;
    }
}
