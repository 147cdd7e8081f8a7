/*
 * Inflates the voice assistant layout into a vertical LinearLayout and switches it between a
 * listening state and an idle state. The listening state shows a hint label and a list of sample
 * phrases on the voice background. The idle state hides both over a transparent background.
 * ButterKnife binds the tip list only once the view is attached to a window, so showListeningView
 * expects to run after attachment. initTips supplies the phrases and prefers stored ones over the
 * built-in defaults.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.util.ChatPreferences;

import java.util.ArrayList;
import java.util.List;

public class VoiceAssistantView extends LinearLayout {

    private Context mContext;

    @BindView(R.id.lv_voice_tips)
    ListView voiceTips;

    ArrayAdapter<String> adapter;
    /**
     * Refilled with the four default phrases on each showListeningView call; afterwards the field
     * may point at the stored list instead.
     */
    List<String> tipList = new ArrayList<>();

    public VoiceAssistantView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.voice_assistant, this, true);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ButterKnife.bind(this);
    }

    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup)getParent()).removeView(this);
        }
    }

    public void showListeningView() {
        setBackgroundColor(getResources().getColor(R.color.voice_bg));
        showView(R.id.tv_voice_you_can_say);
        showView(R.id.lv_voice_tips);
        adapter = new ArrayAdapter<>(mContext, R.layout
                .voice_assistant_tips_item, R.id.tv_tips, initTips());
        voiceTips.setAdapter(adapter);
        // Disabled so the phrases are only displayed, not selectable.
        voiceTips.setEnabled(false);
    }

    public void dismissListeningView() {
        dismissView(R.id.tv_voice_you_can_say);
        dismissView(R.id.lv_voice_tips);
        setBackgroundColor(getResources().getColor(R.color.voice_transparent_bg));
    }

    private void showView(int id) {
        View v = findViewById(id);
        if(v != null) {
            v.setVisibility(VISIBLE);
        }
    }

    private void dismissView(int id) {
        View v = findViewById(id);
        // Only a visible view is switched to GONE, so a view that is already hidden stays as it
        // is.
        if(v != null && v.getVisibility() == VISIBLE) {
            v.setVisibility(GONE);
        }
    }

    private List<String> initTips() {
        tipList.clear();
        tipList.add(getResources().getString(R.string.voice_send_approval));
        tipList.add(getResources().getString(R.string.voice_look_at_my_customer));
        tipList.add(getResources().getString(R.string.voice_calendar));
        tipList.add(getResources().getString(R.string.voice_call_someone));

        // stored tips replace the defaults when present
        List<String> commandList = ChatPreferences.getVoiceTipList();
        // A non-empty stored list replaces all four defaults instead of being added to them; for
        // example, two stored phrases give a list of two.
        if (commandList.size() != 0) {
            tipList = commandList;
        }

        return tipList;
    }
}
