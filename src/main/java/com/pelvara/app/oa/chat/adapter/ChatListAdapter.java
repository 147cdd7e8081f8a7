/*
 * Fills each row of the conversation list: avatar or fallback, name, status tag, draft or last
 * message, time, unread badge, mute icon and pin icon. It also sets up tap and long press on each
 * row. A tap opens ChatMessageActivity for that chat. A long press offers a delete item, which
 * sends a PUT with status "1" to chats/<targetId>; on success the row is removed and the chat is
 * saved through ChatListManager. The draft from ChatPreferences is used both as the row text and
 * for the "[草稿]" status tag.
 */
package com.pelvara.app.oa.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.ChatMessageActivity;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.chat.model.ChatData;
import com.pelvara.app.oa.chat.util.ChatPreferences;
import com.pelvara.app.oa.core.adapter.ImageListCacheAdapter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天列表adapter
 */
public class ChatListAdapter extends ImageListCacheAdapter {

	protected LayoutInflater layoutInflater;
	private Activity mContext;
	/**
	 * Owned by the caller and used as it is, so deleteChat removes entries from the caller's list.
	 */
	private List<ChatData> chatList;

	public ChatListAdapter(Activity context, List<ChatData> rows) {
		super(context);
		this.chatList = rows;
		init(context);
	}

	private void init(Activity context) {
		this.mContext = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return (chatList != null) ? chatList.size() : 0;
	}

	/**
	 * Returns the position itself, not the ChatData at that position.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ChatData chat = chatList.get(position);
		ViewHolder holder ;

		// A new row inflates chat_item and caches its views in a ViewHolder. A recycled row resets
		// the avatar, the initial letter and the row text, because a department row hides the
		// avatar and shows an initial, and that state would otherwise carry over to another chat.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = layoutInflater.inflate(R.layout.chat_item, parent, false);
			holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.imageview_chat_icon);
			holder.noImageText = (TextView) convertView.findViewById(R.id.no_image_show);
			holder.noRemindIcon = (ImageView) convertView.findViewById(R.id.imageview_noremind);
			holder.unreadCount = (TextView) convertView.findViewById(R.id.textview_unread);
			holder.unreadTip = (ImageView) convertView.findViewById(R.id.chat_unread_tip);
			holder.nameText = (TextView) convertView.findViewById(R.id.textiview_chat_name);
			holder.descText = (TextView) convertView.findViewById(R.id.textview_chat_desc);
			holder.statusText = (TextView) convertView.findViewById(R.id.textview_chat_status);
			holder.timeText = (TextView) convertView.findViewById(R.id.textivew_chat_time);
			holder.pinnedIcon = (ImageView) convertView.findViewById(R.id.pinnedView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.noImageText.setVisibility(View.INVISIBLE);
			holder.avatar.setVisibility(View.VISIBLE);
			holder.descText.setText("");
		}

		if (chat.pinned) {
			holder.pinnedIcon.setVisibility(View.VISIBLE);
		} else {
			holder.pinnedIcon.setVisibility(View.INVISIBLE);
		}
		
		String avatarPath = chat.getAvatar();
		// With an avatar path, the small image is loaded through getBitmap, with a tag chosen by
		// the group flag.
		if (avatarPath != null && avatarPath.length() > 0) {
			if (chat.isGroup()) {
				getBitmap(ImageUtil.buildUrl(avatarPath, ImageUtil.ImageType.IAMGAE_SMALL), holder.avatar, "avatar_group");
			} else {
				getBitmap(ImageUtil.buildUrl(avatarPath, ImageUtil.ImageType.IAMGAE_SMALL), holder.avatar, "avatar");
			}
		} else {//没有头像
			// Without an avatar, the checks run in order and each sets a fixed resource image,
			// except a department. A department hides the image view and shows the first character
			// of its trimmed name, so "Sales" shows "S".
			if (chat.isWeimi()) {
				holder.avatar.setImageURI(Uri.parse("res:///2130839509"));
			} else if (chat.isGroup()) {
				holder.avatar.setImageURI(Uri.parse("res:///2130837951"));
			}else if (chat.isUserType()) {
				holder.avatar.setImageURI(Uri.parse("res:///2130839336"));
			}else if (chat.isDepartment()) {
				holder.avatar.setVisibility(View.GONE);
				String name = chat.getFullname().trim();
				if(name.length()>0){
					holder.noImageText.setText(String.valueOf(name.charAt(0)));
				}
				holder.noImageText.setVisibility(View.VISIBLE);
			}
		}
		holder.nameText.setText(chat.getFullname());
		holder.statusText.setText(getChatStatus(chat));
		// A saved draft is shown instead of the last message.
		String msg = ChatPreferences.getChatEditText(chat.targetId);
		if (!TextUtils.isEmpty(msg)) {
			holder.descText.setText(msg.trim());
		} else {
			holder.descText.setText(chat.getLastMsg().trim());
		}
		holder.timeText.setText(DateUtils.formatSmartTime(chat.createdAt));
		
		// unread is a string, and "0" means none. With notifications on, the count is shown and
		// capped, so "150" becomes "99+". With notifications off, only the tip image is shown.
		if(!"0".equals(chat.unread)){
			if(chat.notify){
				if(StringUtils.toInt(chat.unread)>99){
					holder.unreadCount.setText("99+");
				}else{
					holder.unreadCount.setText(chat.unread);
				}
				holder.unreadCount.setVisibility(View.VISIBLE);
				holder.unreadTip.setVisibility(View.GONE);
			}else{
				holder.unreadCount.setVisibility(View.GONE);
				holder.unreadTip.setVisibility(View.VISIBLE);
			}
		}else{//未读数为0
			holder.unreadCount.setVisibility(View.GONE);
			holder.unreadTip.setVisibility(View.GONE);
		}
		
		if(!chat.notify){//关闭通知
			holder.noRemindIcon.setVisibility(View.VISIBLE);
		}else{
			holder.noRemindIcon.setVisibility(View.GONE);
		}
		
		// The dialog has a single item, so index 0 is delete; returning true consumes the long
		// press.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				new MaterialDialog.Builder(mContext)
					.title(chat.getFullname())
					.items(new CharSequence[]{mContext.getString(R.string.delete_chat)})
					.itemsCallback(new MaterialDialog.ListCallback() {
						@Override
						public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
							if(which == 0){
								deleteChat(chat);
							}							
						}
					})
					.build().show();
				return true;
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到聊天界面
				Intent intent = new Intent(mContext, ChatMessageActivity.class);
				intent.putExtra("to_id", chat.targetId);
				intent.putExtra("type", chat.getTargetType());
				// The unread count is added only when it is not "0", and is passed as an int.
				if(!"0".equals(chat.unread)){
					intent.putExtra("unread", StringUtils.toInt(chat.unread));
				}
				intent.putExtra("chat_title", chat.getFullname());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Status tag by priority: an @-mention first, then a saved draft, then lastMsgStatus 2 shown
	 * as "[失败]", otherwise an empty string.
	 */
	private String getChatStatus(ChatData chat) {
		if(chat.atMe){
			return "[有人@我]";
		}else{
			String draft = ChatPreferences.getChatEditText(chat.targetId);
			if(!TextUtils.isEmpty(draft)) {
				return "[草稿]";
			} else if(2 == chat.lastMsgStatus) {
				return "[失败]";
			}else{
				return "";
			}
		}
	}

	class ViewHolder {
		SimpleDraweeView avatar;
		TextView noImageText;
		ImageView noRemindIcon;
		TextView unreadCount;
		ImageView unreadTip;
		TextView nameText;
		TextView descText;
		TextView statusText;
		TextView timeText;
		ImageView pinnedIcon;
	}

	/**
	 * The row is removed only after the server call succeeds; on error the message is shown as a
	 * toast. The local copy gets status "1", is put back into ChatListManager and saved
	 * asynchronously by targetId.
	 */
	private void deleteChat(final ChatData chat) {

		JSONObject json = new JSONObject();
		JsonHelp.putObject(json, "status", "1");
		PelvaraRestClient.IHttpResult callback = new PelvaraRestClient.IHttpResult() {
			@Override
			public void onResult(String error, JSONObject rest, JSONArray list, String textString) {
				if (error == null) {
					chatList.remove(chat);
					ChatListAdapter.this.notifyDataSetChanged();

					// 更新本地数据库
					chat.status = "1";
					ChatListManager.getInstance().addChat(chat);
					ChatListManager.getInstance().saveChatAsync(chat.targetId);
				} else {
					App.showToast(error);
				}
			}
		};
		PelvaraRestClient.put(mContext, "chats/" + chat.targetId, null, json.toString(), callback);
	}
}
