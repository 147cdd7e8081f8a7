/*
 * A popup menu for the chat screen with entries to start a single chat, a group chat, a QR scan,
 * and a voice or video conference. The constructor inflates the menu, makes the popup focusable
 * and closable by outside touches, and dims the host window to 0.6 alpha right away. Dismissing
 * restores full alpha, unless the activity is finishing. A click on any entry starts the matching
 * flow and then dismisses the popup.
 */
package com.pelvara.app.oa.chat.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.chat.ChatMessageActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.libzxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class ChatNavPopupWindow extends PopupWindow implements View.OnClickListener{

    private View line1;
    private View line2;
    private Activity activity;
    private boolean clicked = false;

    private TextView voiceConferenceButton;
    private TextView videoConferenceButton;

    /**
     * The dimming happens here in the constructor, not when the popup is shown.
     */
    public ChatNavPopupWindow(Activity activity){
        super(activity);
        this.activity = activity;
        initViews();
        initWindow();
    }

    private void initViews() {
        View root = LayoutInflater.from(activity).inflate(R.layout.dialog_chat_navigation, null);
        root.findViewById(R.id.start_chat).setOnClickListener(this);
        root.findViewById(R.id.start_group_chat).setOnClickListener(this);
        root.findViewById(R.id.qrcode_rich_scan).setOnClickListener(this);
        voiceConferenceButton = (TextView) root.findViewById(R.id.start_voice_conference);
        videoConferenceButton = (TextView) root.findViewById(R.id.start_video_conference);
        line1 = root.findViewById(R.id.line1);
        line2 = root.findViewById(R.id.line2);
        voiceConferenceButton.setOnClickListener(this);
        videoConferenceButton.setOnClickListener(this);
        setContentView(root);
    }

    /**
     * The two conference entries and their two divider lines are shown or hidden together.
     */
    public void setConferenceVisible(boolean flag){
        voiceConferenceButton.setVisibility(flag ? View.VISIBLE : View.GONE);
        videoConferenceButton.setVisibility(flag ? View.VISIBLE : View.GONE);
        line1.setVisibility(flag ? View.VISIBLE : View.GONE);
        line2.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    private void initWindow() {
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);

        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The alpha applies to the whole activity window, not just the area behind the popup.
        lp.alpha = 0.6f;
        activity.getWindow().setAttributes(lp);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // A finishing activity's window is left as it is.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
        // Setting a background drawable lets outside touches and the back key dismiss the popup on
        // older platform versions.
        setBackgroundDrawable(new BitmapDrawable());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.start_chat: {
                PelvaraAgent.trackEvent("M10481");
                ContactBookParam param = ContactBookParam.buildSingleUserSelectParam("发起聊天", new ContactBookParam.ISelect() {
                    @Override
                    public boolean onSelect(List<Long> selectedUserIds, int actionId) {
                        // A chat opens only when exactly one user is selected. The boolean goes
                        // back to the contact book.
                        if (selectedUserIds.size() != 1) {
                            return false;
                        }
                        ChatMessageActivity.runActivity(activity, selectedUserIds.get(0), true);
                        return true;
                    }
                });

                ContactBookActivity.runActivity(activity, param);
                break;
            }
            case R.id.start_group_chat: {
                PelvaraAgent.trackEvent("M10483");
                ContactBookParam.ISelect iSelect = new ContactBookParam.ISelect() {
                    @Override
                    public boolean onSelect(List<Long> selectedUserIds, int actionId) {
                        // The selected ids go straight to group creation. The host activity must
                        // be a BaseActivity, or this cast fails when the user confirms.
                        ContactBookActivity.createGroupChat((BaseActivity) activity, selectedUserIds, true);
                        return false;
                    }
                };

                // The current user's id is converted from its string form and listed in
                // selectedGrayIds for the group picker.
                ArrayList<Long> grayUIDList = new ArrayList<>();
                grayUIDList.add(StringUtils.toLong(Account.getInstance().getUserId()));
                ContactBookParam param = ContactBookParam.buildMultiUserSelectParam("发起群聊", iSelect);
                param.selectedGrayIds = grayUIDList;
                ContactBookActivity.runActivity(activity, param);
                break;
            }
            case R.id.qrcode_rich_scan:
                CaptureActivity.runActivity(activity);
                break;
            case R.id.start_voice_conference:
                ChannelManager.getInstance().startCall(activity,0);
                break;
            case R.id.start_video_conference:
                ChannelManager.getInstance().startCall(activity, 2);
                break;
            default:
                break;
        }

        // Runs after every click branch, including unmatched ids, so the menu closes whatever was
        // tapped.
        clicked = true;
        dismiss();

    }
}
