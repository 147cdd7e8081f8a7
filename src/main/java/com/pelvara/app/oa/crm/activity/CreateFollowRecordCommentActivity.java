/*
 * Reply screen for a follow-up record comment that reuses CommentActivity and changes only how the
 * comment is sent. getIntent builds the parent's intent and points it at this class. getApi packs
 * the input into a Comment, posts it through FollowupApiController and closes with RESULT_OK on
 * success.
 */
package com.pelvara.app.oa.crm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pelvara.app.oa.comment.activity.CommentActivity;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.crm.controller.FollowupApiController;
import com.pelvara.app.oa.crm.event.OnCrmCommentChangeEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.lib.sdk.net.http.RequestBuilder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CreateFollowRecordCommentActivity extends CommentActivity {

	public static Intent getIntent(Context context, Comment follower, String replyToId) {
		Intent intent = CommentActivity.getIntent(context, follower, replyToId, 407);
		intent.setClass(context, CreateFollowRecordCommentActivity.class);
		return intent;
	}

	@Override
	protected RequestBuilder getApi() {
		Comment sandBox = new Comment();
		sandBox.objectId = objectId;
		sandBox.objectType = String.valueOf(CreateFollowRecordCommentActivity.this.flag);
		// When replying to an existing comment, its id and author become the reply target; without
		// one, the content is posted against objectId only.
		if (comment != null) {
			sandBox.replyToIdInfo = comment.createdByIdInfo;
			sandBox.commentToId = comment.id;
		}
		sandBox.content = inputEditText.getText().toString();
		// The delegate's lists are copied into new ArrayLists, so later changes to them don't
		// alter the posted comment.
		sandBox.attachments = new ArrayList<>(createDelegate.getImagePaths());
		sandBox.newAttachments = new ArrayList<>(createDelegate.getFileModels());
		showDialog();
		FollowupApiController.postComment(this, sandBox, new CrmApiCallback() {
			@Override
			public void onSuccess(Object... results) {
				dismissDialog();
				Toast.makeText(CreateFollowRecordCommentActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
				// Subscribers are told that comments changed before the screen returns RESULT_OK
				// and closes.
				EventBus.getDefault().post(new OnCrmCommentChangeEvent());
				setResult(Activity.RESULT_OK, null);
				finish();
			}

			@Override
			public void onFailure(String err) {
				// On failure, the screen stays open with the input kept, so the user can retry.
				dismissDialog();
				Toast.makeText(CreateFollowRecordCommentActivity.this, err, Toast.LENGTH_SHORT).show();
			}
		});
		return null;
	}
}
