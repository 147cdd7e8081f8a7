/*
 * Drives the photo-picking screens end to end under Robolectric. Images are written to external
 * storage and registered in the media store, and the album is started through the picker helper.
 * Each screen is launched from the intent its caller started for a result. Results travel back by
 * feeding one screen's result intent into its caller with receiveResult, so a test checks both
 * what a screen returns and what the screen before it passes on. The tests cover the album list
 * and pick limits, the editor, the crop and the scan screen.
 */
package com.lanritor.file.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.lanritor.file.MediaStoreOfTheDevice;
import com.lanritor.file.R;
import com.lanritor.file.utils.PhotoUtils;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Photos: the album (PhotoUtils.openAlbumWithMaxNum, as the attachment pickers start it) with albums by folder from
 * the device's media store, the recent images opened at once and picked (a third over the limit and an empty file
 * refused with the code's tips); the scan of picked images, the photo editor (one picture only, its colour strip) and the crop.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // The store's rows are static, so clearing them here keeps images from an earlier test out
        // of this one.
        MediaStoreOfTheDevice.install();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * Writes a file of the given number of zero bytes under DCIM/<folder> on external storage and
     * lists it in the store's images table with that bucket and mime type. A bytes value of 0
     * gives an empty file, which the picker refuses. Returns the absolute path, the same string
     * the pickers hand back.
     */
    private static String image(String folder, String name, int bytes, long bucket, String mime) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[bytes]);
        MediaStoreOfTheDevice.add(file.getAbsolutePath(), mime, "images", bucket);
        return file.getAbsolutePath();
    }

    /** The device's media store and storage, then the album as PhotoUtils.openAlbumWithMaxNum starts it. */
    private static PhotoAlbumActivity openAlbum(int max) throws Exception {
        // Mounted storage and granted read and write permissions are set before the helper runs,
        // so the album starts with storage available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A plain activity is the caller. The album intent it starts with request code 0 is read
        // back from its shadow and launched.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoUtils.openAlbumWithMaxNum(caller, 0, max);
        return (PhotoAlbumActivity) SignedInSession.launch(shadowOf(caller).getNextStartedActivityForResult().intent);
    }

    /**
     * Measures and lays out the view at 1080 by 10000 pixels, so every row of these short lists
     * gets a child view. With nothing scrolled, the child index equals the adapter position.
     * Children exist only after layout, so this must run before any child is read.
     */
    private static View cell(AbsListView grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 10000);
        return grid.getChildAt(position);
    }

    @Test
    public void albumsByFolderAndTwoRecentImagesPicked() throws Exception {
        String a = image("Camera", "a.jpg", 64, 1L, "image/jpeg");
        String b = image("Camera", "b.jpg", 64, 1L, "image/jpeg");
        String c = image("Screenshots", "c.png", 64, 2L, "image/png");
        String empty = image("Screenshots", "d.png", 0, 2L, "image/png");
        final PhotoAlbumActivity album = openAlbum(2);

        // the album list: recent images first, then one album per folder with its count
        final ListView albums = (ListView) album.findViewById(R.id.main_grid);
        // The adapter may be set after launch, so the test waits for three entries: recent images
        // plus the Camera and Screenshots folders. On failure the message shows the latest toast
        // and the adapter.
        assertTrue(ShadowToast.getTextOfLatestToast() + " " + albums.getAdapter(),
                SignedInSession.await(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 3));
        // Laying out the list creates its row views, which texts then reads.
        cell(albums, 0);
        List<String> shown = SignedInSession.texts(albums);
        // There are four recent images because the empty d.png is listed too. Each folder holds
        // two.
        assertEquals(shown.toString(), "[" + album.getString(R.string.recent_photo_images) + ", 4, Camera, 2, Screenshots, 2]",
                shown.toString());

        // with recent images the album opens them at once
        ShadowActivity.IntentForResult recent = shadowOf(album).getNextStartedActivityForResult();
        // Request code 100 is the album's own request to the images screen. Its result comes back
        // through receiveResult below.
        assertEquals(100, recent.requestCode);
        PhotoAlbumImagesActivity images = (PhotoAlbumImagesActivity) SignedInSession.launch(recent.intent);
        GridView grid = (GridView) images.findViewById(R.id.child_grid);
        assertEquals(4, grid.getAdapter().getCount());

        // Position 3 is the empty d.png. It is refused with the file-length tip and is not
        // counted.
        cell(grid, 3).findViewById(R.id.child_image).performClick();
        assertEquals(images.getString(R.string.file_length_error), ShadowToast.getTextOfLatestToast());
        // With a limit of 2, picking a (position 0) and then c (position 2) fills it. b (position
        // 1) is then refused with the limit tip, and the counter stays at 2.
        cell(grid, 0).findViewById(R.id.child_image).performClick();
        cell(grid, 2).findViewById(R.id.child_image).performClick();
        cell(grid, 1).findViewById(R.id.child_image).performClick();
        assertEquals(images.getString(R.string.photo_max_select_tip, 2), ShadowToast.getTextOfLatestToast());
        assertEquals("2", ((android.widget.TextView) images.findViewById(R.id.pic_num)).getText().toString());

        // Send finishes the screen with pathList in the order of picking: a, then c.
        images.findViewById(R.id.btn_send).performClick();
        assertTrue(images.isFinishing());
        Intent picked = shadowOf(images).getResultIntent();
        assertEquals("[" + a + ", " + c + "]", picked.getStringArrayListExtra("pathList").toString());

        // the album screen hands the pick on to its caller
        shadowOf(album).receiveResult(recent.intent, Activity.RESULT_OK, picked);
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        assertEquals("[" + a + ", " + c + "]", shadowOf(album).getResultIntent().getStringArrayListExtra("pathList").toString());
    }

    @Test
    public void editorTakesExactlyOnePickedImageAndHandsBackTheEditedOne() throws Exception {
        // Files are registered empty and then overwritten with real 64 by 48 PNGs, so the editor
        // gets a decodable picture of known width.
        String a = image("Camera", "a.png", 0, 1L, "image/png");
        String b = image("Camera", "b.png", 0, 1L, "image/png");
        for (String path : new String[]{a, b}) {
            java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
            javax.imageio.ImageIO.write(picture, "png", new File(path));
        }
        PhotoAlbumActivity album = openAlbum(9);
        ShadowActivity.IntentForResult recent = shadowOf(album).getNextStartedActivityForResult();
        PhotoAlbumImagesActivity images = (PhotoAlbumImagesActivity) SignedInSession.launch(recent.intent);
        GridView grid = (GridView) images.findViewById(R.id.child_grid);

        cell(grid, 0).findViewById(R.id.child_image).performClick();
        cell(grid, 1).findViewById(R.id.child_image).performClick();
        // With two ticked, edit starts nothing. Clicking b again unticks it, which leaves one
        // picture, and edit then starts the editor.
        images.findViewById(R.id.btn_edit).performClick();
        assertNull("two pictures are not edited", shadowOf(images).getNextStartedActivityForResult());
        cell(grid, 1).findViewById(R.id.child_image).performClick();
        images.findViewById(R.id.btn_edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(images).getNextStartedActivityForResult();
        assertEquals(PhotoEditorActivity.REQUEST_CODE, edit.requestCode);

        PhotoEditorActivity editor = (PhotoEditorActivity) SignedInSession.launch(edit.intent);
        View screen = editor.getWindow().getDecorView(); // laid out on a phone's screen
        // Without this layout the views would have zero size, and the touch coordinates below
        // would fall outside them.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        editor.onWindowFocusChanged(true); // the window gets focus: the editor loads the picture then
        // the colour strip: a touch on its fifth dot picks blue for the strokes and texts that follow
        com.lanritor.file.view.ColorPickerView picker = (com.lanritor.file.view.ColorPickerView) editor.findViewById(R.id.colorPickerView);
        // 4.5/7 of the height is the centre of the fifth of seven equal bands, which runs from 4/7
        // to 5/7. On a 700 px strip that is y = 450.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, picker.getHeight() * 4.5f / 7, 0));
        int blue = Color.parseColor("#198EFF");
        assertEquals(blue, picker.getColor(picker.getColorIndex()));
        editor.findViewById(R.id.picEditSelect).performClick(); // drawing on: a stroke across the middle
        View pic = editor.findViewById(R.id.drawPic);
        float middle = pic.getHeight() / 2f;
        // Down, move and up from the left edge to the right edge at half height make one stroke.
        pic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, middle, 0));
        pic.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, pic.getWidth(), middle, 0));
        pic.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, pic.getWidth(), middle, 0));
        editor.findViewById(R.id.addTextSelect).performClick();
        android.widget.EditText text = (android.widget.EditText) editor.findViewById(R.id.addText);
        assertEquals("the text box previews the picked colour", blue, text.getCurrentTextColor());
        text.setText("会议白板");
        editor.findViewById(R.id.addTextSubmit).performClick();
        // the picture as the editor paints it (and saves it): the stroke and the text in the picked colour
        android.graphics.Canvas painted = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888));
        pic.draw(painted);
        assertEquals(1, shadowOf(painted).getPathPaintHistoryCount());
        assertEquals(blue, shadowOf(painted).getDrawnPathPaint(0).getColor());
        assertEquals("会议白板", shadowOf(painted).getDrawnTextEvent(0).text);
        assertEquals(blue, shadowOf(painted).getDrawnTextEvent(0).paint.getColor());
        editor.findViewById(R.id.sendPic).performClick();
        assertTrue(editor.isFinishing());
        // the caller receives the path of the edited picture, written at the picture's own size
        String edited = shadowOf(editor).getResultIntent().getStringExtra(PhotoEditorActivity.PATH);
        // The saved file is 64 pixels wide, the source width, not the 1080 px screen width.
        assertEquals(64, javax.imageio.ImageIO.read(new File(edited)).getWidth());

        // The editor's result goes back to the images screen as the answer to the edit request.
        // That screen then returns only the edited path.
        shadowOf(images).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("[" + edited + "]", shadowOf(images).getResultIntent().getStringArrayListExtra("pathList").toString());
    }

    @Test
    public void cropHandsBackTheCroppedPictureAndIgnoresAnEmptyPath() throws Exception {
        String a = image("Camera", "a.png", 0, 1L, "image/png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(80, 60, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", new File(a));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        // An empty path starts nothing. A real path starts the crop screen with request code 2.
        PhotoUtils.cropImage(caller, caller, "");
        assertNull(shadowOf(caller).getNextStartedActivityForResult());
        PhotoUtils.cropImage(caller, caller, a);
        ShadowActivity.IntentForResult crop = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(2, crop.requestCode);
        ImageFactoryActivity factory = (ImageFactoryActivity) SignedInSession.launch(crop.intent);
        // The right title button confirms the crop. The returned path must name a non-empty file.
        factory.findViewById(R.id.imagefactory_btn_right).performClick();
        assertTrue(factory.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(factory).getResultCode());
        String cropped = shadowOf(factory).getResultIntent().getStringExtra("path");
        assertTrue(cropped, new File(cropped).length() > 0);
    }

    @Test
    public void scanOfTwoPickedImagesHandsBackTheOneLeftTicked() throws Exception {
        String a = image("Camera", "a.jpg", 64, 1L, "image/jpeg");
        String b = image("Camera", "b.jpg", 64, 1L, "image/jpeg");
        PhotoAlbumActivity album = openAlbum(9);
        PhotoAlbumImagesActivity images = (PhotoAlbumImagesActivity) SignedInSession.launch(
                shadowOf(album).getNextStartedActivityForResult().intent);
        GridView grid = (GridView) images.findViewById(R.id.child_grid);
        // Scan with nothing ticked starts nothing.
        images.findViewById(R.id.btn_scan).performClick();
        assertNull("nothing picked, nothing to scan", shadowOf(images).getNextStartedActivityForResult());
        cell(grid, 0).findViewById(R.id.child_image).performClick();
        cell(grid, 1).findViewById(R.id.child_image).performClick();
        images.findViewById(R.id.btn_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(images).getNextStartedActivityForResult();
        // 1003 is the request code of the scan screen, which is launched with both ticked
        // pictures.
        assertEquals(1003, scan.requestCode);

        ImPhotoScanActivity scanner = (ImPhotoScanActivity) SignedInSession.launch(scan.intent);
        android.widget.TextView count = (android.widget.TextView) scanner.findViewById(R.id.pic_num);
        assertEquals("2", count.getText().toString());
        shadowOf(scanner).clickMenuItem(R.id.next_step); // untick the first
        // The counter drops from 2 to 1, leaving b as the only ticked picture. After send and
        // receiveResult, the images screen therefore returns only b.
        assertEquals("1", count.getText().toString());
        scanner.findViewById(R.id.btn_send).performClick();
        assertTrue(scanner.isFinishing());

        shadowOf(images).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("[" + b + "]", shadowOf(images).getResultIntent().getStringArrayListExtra("pathList").toString());
    }
}
