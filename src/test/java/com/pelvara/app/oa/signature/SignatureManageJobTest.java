/*
 * Robolectric tests of the signature management screen opened in select mode, each run against a
 * SignedInSession created before the test and stopped after it. Canned server answers are
 * registered with session.put under a request path before the screen that asks for them is
 * launched, and SignedInSession.await polls until the asynchronous loading has reached the
 * asserted state. The first two tests cover a filled and an empty signature list. The third drives
 * the drawing pad with synthetic touch events, saves, then checks the requests the server recorded
 * and feeds the pad's result back to the manage screen by hand.
 */
package com.pelvara.app.oa.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanritor.file.model.CommonFileModel;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.design.widget.DeleteableListView.DeleteableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Signatures, as a create screen's "signature" button opens them (SignatureManageActivity.runActivityForResult with
 * isSelect): signature/list is shown and the one tapped goes back to the caller; none shows the empty view.
 */
@RunWith(RobolectricTestRunner.class)
public class SignatureManageJobTest {
    /**
     * A fresh session per test, so canned answers and recorded requests from one test never reach
     * the next.
     */
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        // Runs after every test, failing ones included, so the session is always stopped.
        session.stop();
    }

    /**
     * Every test launches through this intent, so the screen behaves as it does when a create
     * screen picks a signature.
     */
    private static Intent selectIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), SignatureManageActivity.class).putExtra("isSelect", true);
    }

    @Test
    public void listsTheSignaturesAndReturnsTheOneTapped() throws Exception {
        // Two items whose order is the list's order: index 1 of the path list must be the second
        // item's url, b.png.
        session.put("signature/list", "{\"items\":["
                + "{\"id\":\"s1\",\"signature\":{\"id\":\"f1\",\"name\":\"a.png\",\"url\":\"http://127.0.0.1/f/a.png\"}},"
                + "{\"id\":\"s2\",\"signature\":{\"id\":\"f2\",\"name\":\"b.png\",\"url\":\"http://127.0.0.1/f/b.png\"}}]}");
        final SignatureManageActivity screen = SignedInSession.launch(SignatureManageActivity.class, selectIntent());
        final DeleteableListView list = (DeleteableListView) screen.findViewById(R.id.signature_list);
        // The list fills only after the answer arrives, so the test waits for two paths; await
        // returns false on timeout, hence the assertTrue.
        assertTrue(SignedInSession.await(() -> list.getPathList().size() == 2));
        assertEquals("http://127.0.0.1/f/b.png", list.getPathList().get(1));
        assertEquals(View.GONE, screen.findViewById(R.id.empty_view).getVisibility());

        List<SimpleDraweeView> images = new ArrayList<>();
        // Only drawee views tagged with a non-negative Integer are collected, so other images in
        // the list's tree are not counted.
        collectImages(list, images);
        assertEquals(2, images.size());
        // In select mode, tapping an image sets the result and finishes the screen; the second
        // image stands for s2.
        images.get(1).performClick();
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(screen.isFinishing());
        // The result's "signature" extra carries the tapped item as a CommonFileModel whose path
        // is that item's url.
        assertEquals("http://127.0.0.1/f/b.png",
                ((CommonFileModel) shadow.getResultIntent().getSerializableExtra("signature")).getPath());
    }

    @Test
    public void noSignaturesShowsTheEmptyView() throws Exception {
        session.put("signature/list", "{\"items\":[]}");
        final SignatureManageActivity screen = SignedInSession.launch(SignatureManageActivity.class, selectIntent());
        // Both conditions are awaited together, since the empty view and the list container switch
        // only once the empty answer is handled.
        assertTrue(SignedInSession.await(() -> screen.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.signature_container).getVisibility() == View.GONE));
        // With no signatures, the add-signature area stays visible so a first one can be made.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_add_signature).getVisibility());
    }

    /**
     * "Add signature": the user draws on the pad and saves; the drawing goes to Qiniu (pointed at the stand-in server
     * as the login answer's upload host names it) with the token files/qiniu/token hands out, the file's record is
     * posted to "signature", and the saved signature goes back to the manage list, which shows it.
     */
    @Test
    public void drawnSignatureIsUploadedThroughQiniu() throws Exception {
        // An empty list makes the saved signature the only entry, which the final assertions count
        // on.
        session.put("signature/list", "{\"items\":[]}");
        // as the login answer carries it: the login account the pictures' watermark prints
        com.pelvara.lib.account.model.Account.getInstance().getProfile().loginAccount = "13800138000";
        // The token's policy part is JSON encoded as URL-safe Base64 without line breaks, so the
        // uptoken has the form key:sign:policy.
        String policy = android.util.Base64.encodeToString("{\"scope\":\"oa-sign\",\"deadline\":4102444800}"
                .getBytes("UTF-8"), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
        // The answer's key is the name the upload stores the drawing under; the later url and id
        // reuse it.
        session.put("files/qiniu/token", "{\"key\":\"sign/7/a1.png\",\"uptoken\":\"ak:sign:" + policy + "\"}");
        final SignatureManageActivity manage = SignedInSession.launch(SignatureManageActivity.class, selectIntent());
        assertTrue(SignedInSession.await(() -> manage.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE));
        manage.findViewById(R.id.add_signature_btn).performClick();
        // Robolectric records started activities rather than running them, so the pad's intent is
        // taken and launched by hand.
        Intent add = shadowOf(manage).getNextStartedActivityForResult().intent;
        assertEquals(AddSignatureActivity.class.getName(), add.getComponent().getClassName());
        final AddSignatureActivity pad = (AddSignatureActivity) SignedInSession.launch(add);

        SignView sign = (SignView) pad.findViewById(R.id.sign_view);
        // Without a measure and layout pass the view has no size; at 600 by 300 every touch point
        // below falls inside it.
        sign.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        sign.layout(0, 0, 600, 300);
        long t = android.os.SystemClock.uptimeMillis();
        // One stroke: down at (40,150), a move to (300,80), and up at (560,200), all sharing the
        // same down time t.
        sign.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 40, 150, 0));
        sign.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 300, 80, 0));
        sign.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 560, 200, 0));
        // Registered just before saving, with a url on the session's own server so the kept file
        // can be fetched below.
        session.put("signature", "{\"id\":\"s9\",\"signature\":{\"id\":\"sign/7/a1.png\",\"name\":\"a1.jpg\","
                + "\"url\":\"" + session.server.url() + "sign/7/a1.png\"}}");
        pad.findViewById(R.id.positive_operate).performClick();

        assertTrue(SignedInSession.await(pad::isFinishing));
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("保存成功"));
        // The token request names the file it is asked for; the drawing is requested under a .jpg
        // name.
        assertTrue(session.server.get("files/qiniu/token").getAsJsonObject().get("fileName").getAsString().endsWith(".jpg"));
        // the upload host's record of the kept file is what is posted as the new signature
        com.google.gson.JsonObject posted = session.server.get("signature").getAsJsonObject();
        assertEquals("sign/7/a1.png", posted.get("id").getAsString());
        assertEquals(session.server.url() + "sign/7/a1.png", posted.get("url").getAsString());
        try (java.io.InputStream kept = new java.net.URL(posted.get("url").getAsString()).openStream()) {
            // Reads the first two bytes of the kept file, big-endian.
            assertEquals(0xFFD8, (kept.read() << 8) | kept.read());   // the drawing, kept by the upload host as a JPEG
        }
        ShadowActivity padShadow = shadowOf(pad);
        assertEquals(Activity.RESULT_OK, padShadow.getResultCode());
        // Robolectric does not route results between activities, so the pad's code and intent are
        // delivered to the manage screen directly.
        shadowOf(manage).receiveResult(add, padShadow.getResultCode(), padShadow.getResultIntent());
        DeleteableListView list = (DeleteableListView) manage.findViewById(R.id.signature_list);
        assertEquals(1, list.getPathList().size());
        assertEquals(session.server.url() + "sign/7/a1.png", list.getPathList().get(0));
        assertEquals(View.GONE, manage.findViewById(R.id.empty_view).getVisibility());
    }

    /**
     * Walks the tree depth first and adds a view before its children, so the order in out follows
     * the on-screen child order.
     */
    private static void collectImages(View view, List<SimpleDraweeView> out) {
        if (view instanceof SimpleDraweeView && view.getTag() instanceof Integer && (Integer) view.getTag() >= 0) {
            out.add((SimpleDraweeView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectImages(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
