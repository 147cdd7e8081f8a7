/*
 * Opens a report screen for one chat, whose id toReport passes under "chat_id" and onCreate reads
 * back. The list of reasons comes from ChatReportAdapter. Picking a reason opens
 * ChatReportDetailActivity with that chat id and the chosen reason.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.adapter.ChatReportAdapter;
import com.pelvara.design.app.BaseActivity;

public class ChatReportActivity extends BaseActivity {

    public static void toReport(Context context, String ucId) {
        Intent intent = new Intent(context, ChatReportActivity.class);
        intent.putExtra("chat_id", ucId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        initToolbar();
        setTitle("举报");

        final String chatId = getIntent().getStringExtra("chat_id");

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The lambda captures the chat id read once in onCreate and hands each chosen reason to
        // openReportDetail.
        mRecyclerView.setAdapter(new ChatReportAdapter(reason -> openReportDetail(chatId, reason)));
    }

    private void openReportDetail(final String chatId, final String reason) {
        ChatReportDetailActivity.toReportDetail(this, chatId, reason);
    }
}
