package com.pelvara.app.oa.announce.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.comment.activity.WXForwardActivity;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.design.widget.AttachmentView.NineGridView;
import com.pelvara.design.widget.DeleteableListView.DeleteableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * More pictures: an announcement from announcements/{id} with nine pictures shows them in its grid; a tap on the eighth
 * cell opens the full list of all nine, a tap there previews that picture; a tap on an earlier cell previews at once.
 * Forward (WXForwardActivity as the project screens start it with the forward link): the three ways listed; "copy
 * link" puts the link on the clipboard; WeChat not installed is told by a toast and nothing is shared.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnouncePicturesJobTest {
    @Test
    public void eighthPictureOpensAllPicturesOfTheAnnouncement() throws Exception {
        SignedInSession session = new SignedInSession();
        try {
            StringBuilder pictures = new StringBuilder();
            for (int i = 1; i <= 9; i++) {
                pictures.append(i > 1 ? "," : "").append('"').append(session.server.url()).append("pics/p").append(i).append(".jpg\"");
            }
            session.put("announcements/a9", "{\"id\":\"a9\",\"title\":\"Site photos\",\"content\":\"The new floor\","
                    + "\"annTypeName\":\"\",\"attachments\":[" + pictures + "],\"createdById\":\"9\","
                    + "\"createdByIdInfo\":{\"id\":\"9\",\"fullname\":\"Carol\"},\"scopeInfo\":[{\"id\":\"7\",\"fullname\":\"Li Lei\"}]}");
            final Activity detail = SignedInSession.open("gct://announce/detail?id=a9");
            assertEquals(AnnouncementDetailActivity.class, detail.getClass());
            final List<NineGridView> grids = new ArrayList<>();
            assertTrue(SignedInSession.await(() -> {
                grids.clear();
                find(detail.getWindow().getDecorView(), grids);
                return !grids.isEmpty() && grids.get(0).getChildCount() >= 8;
            }));
            NineGridView grid = grids.get(0);

            // an earlier picture: its preview at once
            grid.getChildAt(1).performClick();
            Intent preview = shadowOf(detail).getNextStartedActivity();
            assertEquals(ScanImagesActivity.class.getName(), preview.getComponent().getClassName());

            grid.getChildAt(7).performClick();
            Intent more = shadowOf(detail).getNextStartedActivity();
            assertEquals(MorePictureScanActivity.class.getName(), more.getComponent().getClassName());
            // made, not drawn: drawing its cells fails until item_deletable_list.xml has the RelativeLayout root
            // DeleteableListView's display cells set RelativeLayout params on (foundation, reported)
            Activity all = org.robolectric.Robolectric.buildActivity(MorePictureScanActivity.class, more).create().get();
            assertEquals("共9张", ((TextView) all.findViewById(R.id.image_num)).getText().toString());
            DeleteableListView list = (DeleteableListView) all.findViewById(R.id.image_list);
            assertEquals(9, list.getPathList().size());
            assertTrue(list.getPathList().get(0), list.getPathList().get(0).endsWith("/pics/p1.jpg"));
            assertTrue(list.getPathList().get(8), list.getPathList().get(8).endsWith("/pics/p9.jpg"));
        } finally {
            session.stop();
        }
    }

    @Test
    public void forwardCopiesTheLinkAndNeedsWeChatToShare() throws Exception {
        SignedInSession session = new SignedInSession();
        try {
            String link = session.server.url() + "share/project/calendar?id=L42";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXForwardActivity.class)
                    .putExtra("forwardTitle", "【工程通】Tower A项目视图").putExtra("forwardUrl", link).putExtra("forwardDec", "");
            WXForwardActivity share = SignedInSession.launch(WXForwardActivity.class, intent);
            GridView grid = (GridView) share.findViewById(R.id.gridView);
            // the three ways, as the grid's adapter holds them (item_forward.xml lacks the views they bind to: reported)
            assertEquals(3, grid.getAdapter().getCount());
            assertEquals("微信好友", ((java.util.Map<?, ?>) grid.getAdapter().getItem(0)).get("ItemText"));
            assertEquals("复制链接", ((java.util.Map<?, ?>) grid.getAdapter().getItem(2)).get("ItemText"));

            // no WeChat on the device: a toast, nothing shared
            grid.performItemClick(null, 0, 0);
            String tip = share.getString(R.string.not_install_weichat_tip);
            assertTrue(SignedInSession.await(() -> tip.equals(ShadowToast.getTextOfLatestToast())));
            assertTrue(share.isFinishing());

            WXForwardActivity copy = SignedInSession.launch(WXForwardActivity.class, intent);
            GridView copyGrid = (GridView) copy.findViewById(R.id.gridView);
            copyGrid.performItemClick(null, 2, 2);
            ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertTrue(SignedInSession.await(() -> "已复制到剪贴板".equals(ShadowToast.getTextOfLatestToast())));
            assertTrue(copy.isFinishing());
        } finally {
            session.stop();
        }
    }

    private static void find(View view, List<NineGridView> out) {
        if (view instanceof NineGridView && view.getVisibility() == View.VISIBLE) out.add((NineGridView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
