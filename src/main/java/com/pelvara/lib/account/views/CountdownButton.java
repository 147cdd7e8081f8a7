package com.pelvara.lib.account.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.pelvara.lib.account.R;

/**
 * A button that, once started, counts down from 60 once a second while disabled, then re-enables
 * itself with the resend text. startCountDown posts to the private handler, which re-posts every
 * 1000 ms, decrements mDefaultCounts and updates the text and buttonStatus; getButtonStatus
 * exposes that state.
 */
public class CountdownButton extends AppCompatButton {

    private int buttonStatus;           //0表示可点击发送，1表示倒计时中
    private final int FLAG_START_COUNTDOWN = 0;
    private int mMaxCounts = 60;
    /**
     * Declared after mMaxCounts so it starts at 60; it is reset to mMaxCounts when a countdown
     * ends.
     */
    private int mDefaultCounts = mMaxCounts;

    public CountdownButton(Context context) {
        super(context);
        buttonStatus = 0;
    }

    public CountdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        buttonStatus = 0;
    }

    public CountdownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buttonStatus = 0;
    }

    /**
     * 开始倒计时
     */
    public void startCountDown(){
        mHandler.sendEmptyMessage(FLAG_START_COUNTDOWN);
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == FLAG_START_COUNTDOWN){
                // Tracing from 60: the first message shows 59, later ones show 58 down to 0 a
                // second apart, and the message after 0 resets the button, about 60 s after
                // starting.
                if (mDefaultCounts > 0){
                    mDefaultCounts --;
                    setText(String.format(getResources().getString(R.string.countdown), String.valueOf(mDefaultCounts)));
                    setEnabled(false);
                    buttonStatus = 1;
                    sendEmptyMessageDelayed(FLAG_START_COUNTDOWN, 1000);
                }else{
                    mDefaultCounts = mMaxCounts;
                    setEnabled(true);
                    setText(R.string.reSend);
                    buttonStatus = 0;
                }
            }
        }
    };

    public int getButtonStatus(){
        return buttonStatus;
    }
}
