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
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private static Intent selectIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), SignatureManageActivity.class).putExtra("isSelect", true);
    }

    @Test
    public void listsTheSignaturesAndReturnsTheOneTapped() throws Exception {
        session.put("signature/list", "{\"items\":["
                + "{\"id\":\"s1\",\"signature\":{\"id\":\"f1\",\"name\":\"a.png\",\"url\":\"http://127.0.0.1/f/a.png\"}},"
                + "{\"id\":\"s2\",\"signature\":{\"id\":\"f2\",\"name\":\"b.png\",\"url\":\"http://127.0.0.1/f/b.png\"}}]}");
        final SignatureManageActivity screen = SignedInSession.launch(SignatureManageActivity.class, selectIntent());
        final DeleteableListView list = (DeleteableListView) screen.findViewById(R.id.signature_list);
        assertTrue(SignedInSession.await(() -> list.getPathList().size() == 2));
        assertEquals("http://127.0.0.1/f/b.png", list.getPathList().get(1));
        assertEquals(View.GONE, screen.findViewById(R.id.empty_view).getVisibility());

        List<SimpleDraweeView> images = new ArrayList<>();
        collectImages(list, images);
        assertEquals(2, images.size());
        images.get(1).performClick();
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(screen.isFinishing());
        assertEquals("http://127.0.0.1/f/b.png",
                ((CommonFileModel) shadow.getResultIntent().getSerializableExtra("signature")).getPath());
    }

    @Test
    public void noSignaturesShowsTheEmptyView() throws Exception {
        session.put("signature/list", "{\"items\":[]}");
        final SignatureManageActivity screen = SignedInSession.launch(SignatureManageActivity.class, selectIntent());
        assertTrue(SignedInSession.await(() -> screen.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.signature_container).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_add_signature).getVisibility());
    }

    private static void collectImages(View view, List<SimpleDraweeView> out) {
        if (view instanceof SimpleDraweeView && view.getTag() instanceof Integer && (Integer) view.getTag() >= 0) {
            out.add((SimpleDraweeView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectImages(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
