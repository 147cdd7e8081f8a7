/*
 * A share sheet with three grid options for a link: send it to a WeChat chat, post it to WeChat
 * Moments, or copy it to the clipboard. actionStart puts the title, URL and description into the
 * intent, and onCreate reads them back and builds the grid. Choosing any option, or tapping
 * cancel, closes the screen. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy.
 */
package com.pelvara.app.oa.comment.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.event.WeiXinEvent;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.wxapi.WXUtil;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXForwardActivity extends BaseActivity {

  @BindView(R.id.gridView)
  GridView gridView;
  @BindView(R.id.btnCancel)
  Button btnCancel;

  /**
   * Indexed together with labels: position i in the grid shows iconResIds[i] and labels[i], and
   * shareTo uses the same position to choose the action.
   */
  private int[] iconResIds = new int[] {
      R.drawable.ic_forward_weixin,
      R.drawable.ic_forward_weixin_friend,
      R.drawable.ic_forward_copy,
  };

  /**
   * The labels read WeChat friends, Moments and Copy link, matching positions 0, 1 and 2 in
   * shareTo.
   */
  private String[] labels = new String[] {
      "微信好友",
      "朋友圈",
      "复制链接",
  };

  private String forwardUrl = "";
  private String forwardTitle = "";
  private String forwardDesc = "";

  private Bitmap shareIcon;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_wx_forward);
    ButterKnife.bind(this);

    // getStringExtra returns null for a missing key, replacing the empty defaults above.
    forwardTitle = getIntent().getStringExtra("forwardTitle");
    forwardUrl = getIntent().getStringExtra("forwardUrl");
    // The key is "forwardDec", which must match the key used in actionStart.
    forwardDesc = getIntent().getStringExtra("forwardDec");

    // Decoded once and reused as the thumbnail for both WeChat share options.
    shareIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);

    // Paired with the isRegistered check in onDestroy.
    EventBus.getDefault().register(this);

    setupGrid();
  }

  private void setupGrid() {
    List<Map<String, Object>> data_list = new ArrayList<>();

    for(int i=0; i<iconResIds.length; i++) {

      Map<String, Object> map = new HashMap<>();
      map.put("ItemImage", iconResIds[i]);
      map.put("ItemText", labels[i]);
      data_list.add(map);

    }

    // The two keys map the image and text in each row map to imageView1 and textView1 in the item
    // layout.
    SimpleAdapter adapter = new SimpleAdapter(this, data_list, R.layout.item_forward, new String[]{"ItemImage", "ItemText"}, new int[]{R.id.imageView1, R.id.textView1});
    gridView.setAdapter(adapter);
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        shareTo(position);
      }
    });

  }

  private void shareTo(int position) {

    switch (position) {

      case 0:
        // Both WeChat options send the same URL, title, description and icon, and differ only in
        // the target scene.
        WXUtil.getInstance().shareWebpage(forwardUrl, forwardTitle, forwardDesc, shareIcon, WXUtil.SCENE.SESSION);
        // A WeiXinEvent is posted after each WeChat share, but not after copying the link.
        EventBus.getDefault().post(new WeiXinEvent());
        finish();
        break;

      case 1:
        WXUtil.getInstance().shareWebpage(forwardUrl, forwardTitle, forwardDesc, shareIcon, WXUtil.SCENE.TIMELINE);
        EventBus.getDefault().post(new WeiXinEvent());
        finish();
        break;

      case 2:
        Utils.copyToClipboard(forwardUrl);
        finish();
        break;

    }

  }

  @OnClick(R.id.btnCancel)
  void onClick(View view) {
    switch (view.getId()) {

      case R.id.btnCancel:
        finish();
        break;

    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Checks registration first, because unregistering an object that is not registered makes
    // EventBus log a warning.
    if(EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }

  /**
   * EventBus 2 makes register fail for an object that has no onEvent method, so this handler lets
   * the register call in onCreate succeed.
   */
  public void onEvent(WeiXinEvent weiXinEvent) {

  }

  /**
   * The extra keys here must match those read in onCreate, including "forwardDec" for the
   * description.
   */
  public static void actionStart(Context context, String forwardTitle, String forwardUrl, String forwardDec) {
    Intent intent = new Intent(context, WXForwardActivity.class);
    intent.putExtra("forwardTitle", forwardTitle);
    intent.putExtra("forwardUrl", forwardUrl);
    intent.putExtra("forwardDec", forwardDec);
    context.startActivity(intent);
  }

}
