/*
 * Drives a page's chooseAlbumImages call end to end under Robolectric. The test serves an upload
 * token, opens the meeting page and calls the handler through the page's "native" interface. It
 * then checks that the album screen starts with the allowance that remains, and hands back two
 * JPEGs written by picture() as the album's result. Once the JavaScript answer keyed by the
 * callback id arrives, the test unwraps it to check one upload record per picture, in pick order.
 * The fake server's recorded token request and stored file confirm the uploads reached it.
 */
package com.pelvara.app.oa.hybrid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.hybrid.bridge.WebViewJavaScriptBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;

/**
 * A hybrid page picks two pictures from the album (chooseAlbumImages): the pictures picked are compressed and
 * uploaded one after the other through Qiniu (token from files/qiniu/token, form upload to the account's upload
 * host), and the page is answered with the upload records under "images".
 */
@RunWith(RobolectricTestRunner.class)
public class HybridAlbumUploadJobTest {
    /**
     * Built fresh for each test in setUp and stopped in tearDown, so no server state or sign-in
     * carries over between tests.
     */
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * Writes an all-black JPEG of the given size into DCIM/Camera on the emulated external storage
     * and returns its absolute path, the form the album hands back in pathList; the two sizes used
     * give one landscape and one portrait picture.
     */
    private static String picture(String name, int width, int height) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getAbsolutePath();
    }

    @Test
    public void twoPicturesPickedAreUploadedAndTheirRecordsAnswered() throws Exception {
        // Storage permissions are granted up front so the handler can read the picked files
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The policy is URL-safe, unwrapped Base64 JSON, placed as the third part of the token in
        // the access-key:signature:policy form Qiniu tokens use.
        String policy = android.util.Base64.encodeToString("{\"scope\":\"oa-images\",\"deadline\":4102444800}"
                .getBytes("UTF-8"), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
        // The token endpoint answers the same key for every request, which is why both records
        // below carry the same key and url.
        session.put("files/qiniu/token", "{\"key\":\"images/7/p1.jpg\",\"uptoken\":\"ak:sign:" + policy + "\"}");
        Activity screen = SignedInSession.open("gct://meeting/list");
        HybridFragment fragment = (HybridFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.container);
        final ShadowWebView web = shadowOf(fragment.getWebView());
        WebViewJavaScriptBridge bridge = (WebViewJavaScriptBridge) web.getJavascriptInterface("native");

        // the page has 6 pictures already: the album is asked for at most 2 more
        bridge.callNative("chooseAlbumImages", "{\"count\":6}", "a1");
        // Runs the main-looper work the bridge call posted, so the album start is recorded before
        // it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(com.lanritor.file.activity.PhotoAlbumActivity.class.getName(), album.intent.getComponent().getClassName());
        assertEquals(2, album.intent.getIntExtra("selectNum", -1));

        // the album hands back the two pictures picked
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture("sea.jpg", 640, 480));
        picked.add(picture("hill.jpg", 480, 640));
        shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pathList", picked));
        // Waiting for the quoted id 'a1' means waiting until both uploads have finished and the
        // page has been answered.
        assertTrue(SignedInSession.await(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("'a1'")));
        // The answer looks like javascript:qy.bridgeCallJS('a1', '...');, so the text between "',
        // '" (4 characters, hence +4) and the last "');" is a JSON string with escaped quotes;
        // wrapping it as {"a":'...'} lets org.json unescape it, and the string read back from "a"
        // is parsed again to reach data.images.
        String answer = web.getLastEvaluatedJavascript();
        assertTrue(answer, answer.contains("\\\"status\\\":0"));
        // the records the upload host handed back, one per picture, in the order picked
        org.json.JSONArray images = new org.json.JSONObject(new org.json.JSONObject("{\"a\":'" + answer.substring(
                answer.indexOf("', '") + 4, answer.lastIndexOf("');")) + "'}").getString("a")).getJSONObject("data").getJSONArray("images");
        assertEquals(2, images.length());
        assertEquals("sea.jpg", images.getJSONObject(0).getString("name"));
        assertEquals("hill.jpg", images.getJSONObject(1).getString("name"));
        for (int i = 0; i < 2; i++) {
            assertEquals("images/7/p1.jpg", images.getJSONObject(i).getString("key"));
            assertEquals(session.server.url() + "images/7/p1.jpg", images.getJSONObject(i).getString("url"));
            assertTrue(images.getJSONObject(i).getLong("length") > 0);
        }
        // The recorded token request names hill.jpg, the second picture picked, so the request
        // carries the picture's file name.
        assertEquals("hill.jpg", session.server.get("files/qiniu/token").getAsJsonObject().get("fileName").getAsString());
        // The upload host stored a non-empty body under the token's key.
        assertTrue(session.server.file("images/7/p1.jpg").length > 0);
    }
}
