/*
 * Seeds four favourites of types "110", "109", "108" and "110": a picture with a url, a voice
 * clip, a text and a picture without a url. The test opens the favourites list and waits for
 * exactly four rows. Through open() it visits each row's item screen in order and checks the
 * sender and content shown there. Both pictures are then tapped to compare preview with no
 * preview.
 */
package com.pelvara.app.oa.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Favourites gct://setting/collection with picture, voice and text messages from favorites/list: the voice row shows
 * its length; each row opens its item screen (CollectionIMPicture/Audio/Text) showing who sent it and the content; a
 * picture tapped there is previewed, while a picture favourite without a url shows the placeholder and previews
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionMediaJobTest {
    @Test
    public void pictureAndVoiceFavouritesOpenTheirScreens() throws Exception {
        SignedInSession session = new SignedInSession();
        try {
            // The picture url points at the stub server, so the image controller's description can
            // be matched against it.
            String pic = session.server.url() + "files/site.jpg";
            session.put("favorites/list", "{\"items\":["
                    + "{\"id\":\"1\",\"favoriteObjectType\":\"110\",\"createdAt\":\"1700000000000\",\"msgObject\":{\"url\":\"" + pic + "\",\"id\":\"site.jpg\"},"
                    + "\"objectCreatedByIdInfo\":{\"fullname\":\"Ann\"},\"createdByIdInfo\":{\"id\":\"31\",\"fullname\":\"Ann\"}},"
                    + "{\"id\":\"2\",\"favoriteObjectType\":\"109\",\"createdAt\":\"1700000000000\",\"msgObject\":{\"duration\":\"7\",\"id\":\"v1.mp3\"},"
                    + "\"objectCreatedByIdInfo\":{\"fullname\":\"Bob\"},\"createdByIdInfo\":{\"id\":\"32\",\"fullname\":\"Bob\"}},"
                    + "{\"id\":\"3\",\"favoriteObjectType\":\"108\",\"createdAt\":\"1700000000000\",\"msgObject\":{\"text\":\"gate code 4411\"},"
                    + "\"objectCreatedByIdInfo\":{\"fullname\":\"Carol\"},\"createdByIdInfo\":{\"id\":\"33\",\"fullname\":\"Carol\"}},"
                    + "{\"id\":\"4\",\"favoriteObjectType\":\"110\",\"createdAt\":\"1700000000000\",\"msgObject\":{\"id\":\"lost.jpg\"},"
                    + "\"objectCreatedByIdInfo\":{\"fullname\":\"Dan\"},\"createdByIdInfo\":{\"id\":\"34\",\"fullname\":\"Dan\"}}]}");
            final Activity screen = SignedInSession.open("gct://setting/collection");
            assertEquals(CollectionActivity.class, screen.getClass());
            final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
            // Exactly four is awaited, so an item that was dropped or doubled fails here.
            assertTrue(SignedInSession.await(() -> list.getAdapter().getItemCount() == 4));
            // 4000 pixels of exact height lets all four rows be bound and found by position.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            List<String> shown = SignedInSession.texts(list);
            // The voice row shows the duration "7" followed by a quote mark.
            assertTrue(shown.toString(), shown.contains("7\"") && shown.contains("gate code 4411"));
            assertTrue(shown.toString(), shown.contains("Ann") && shown.contains("Bob") && shown.contains("Dan"));

            // the picture: its screen loads the url; a tap previews it
            Activity picture = open(screen, list, 0);
            assertEquals(CollectionIMPictureActivity.class, picture.getClass());
            assertEquals("Ann", ((TextView) picture.findViewById(R.id.createrName_collection_detail)).getText().toString());
            SimpleDraweeView image = (SimpleDraweeView) picture.findViewById(R.id.collection_picture);
            // The controller's string contains the URI it loads, so finding pic in it shows the
            // url reached the image view.
            assertTrue(String.valueOf(image.getController()), String.valueOf(image.getController()).contains(pic));
            image.performClick();
            // Tapping a loaded picture starts ScanImagesActivity to preview it.
            Intent preview = shadowOf(picture).getNextStartedActivity();
            assertEquals(ScanImagesActivity.class.getName(), preview.getComponent().getClassName());

            // the voice: who and how long
            Activity voice = open(screen, list, 1);
            assertEquals(CollectionIMAudioActivity.class, voice.getClass());
            assertEquals("Bob", ((TextView) voice.findViewById(R.id.createrName_collection_detail)).getText().toString());
            // A duration of "7" seconds is shown as minutes and two-digit seconds, "0:07".
            assertEquals("0:07", ((TextView) voice.findViewById(R.id.collection_imaudio_tv_duration)).getText().toString());

            Activity text = open(screen, list, 2);
            assertEquals(CollectionIMTextActivity.class, text.getClass());
            assertEquals("gate code 4411", ((TextView) text.findViewById(R.id.message_collection_detail)).getText().toString());

            // a picture favourite without a url: the placeholder, and a tap previews nothing
            Activity lost = open(screen, list, 3);
            SimpleDraweeView placeholder = (SimpleDraweeView) lost.findViewById(R.id.collection_picture);
            assertTrue(String.valueOf(placeholder.getController()), String.valueOf(placeholder.getController()).contains("res:///2130838501"));
            placeholder.performClick();
            // Tapping the placeholder starts no preview.
            assertNull(shadowOf(lost).getNextStartedActivity());
        } finally {
            session.stop();
        }
    }

    /**
     * findViewHolderForAdapterPosition only finds rows that are already laid out, which the list
     * was above. Each call consumes the next started intent, so rows are opened one at a time.
     */
    private static Activity open(Activity screen, RecyclerView list, int position) throws Exception {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return SignedInSession.launch(shadowOf(screen).getNextStartedActivity());
    }
}
