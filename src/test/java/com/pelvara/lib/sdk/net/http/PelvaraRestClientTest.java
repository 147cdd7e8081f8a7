/*
 * Runs the REST client's calls against a local RestServer and gathers each call's callbacks in a
 * Result, which idles the main looper until onFinish arrives. One test posts sites, reads them
 * back, deletes them and sees the next get end in the server's 404 code and message; the other
 * makes the same cached get twice to see the cached answer come before the server's. setUp starts
 * a fresh server, registers Chuck's provider and sets the client prefix before any request, and
 * tearDown stops the server.
 */
package com.pelvara.lib.sdk.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonParser;
import com.pelvara.app.oa.attendance.model.AttendanceSiteModel;
import com.pelvara.lib.sdk.net.cache.CacheManager;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.stubs.RestServer;
import com.readystatesoftware.chuck.internal.data.ChuckContentProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The REST client, as the Application sets it up, against the stand-in server: JSON in and out through the models'
 * generated adapters.
 */
@RunWith(RobolectricTestRunner.class)
public class PelvaraRestClientTest {
    private RestServer server;

    /** Records what the client hands back on the main thread. */
    static class Result extends WbgResponseCallback<WbgResponse<AttendanceSiteModel>> {
        WbgResponse<AttendanceSiteModel> success;
        WbgResponse<AttendanceSiteModel> cached;
        String errorCode;
        String errorMessage;
        boolean finished;

        @Override
        public void onSuccess(WbgResponse<AttendanceSiteModel> result) {
            success = result;
        }

        @Override
        public void onCacheSuccess(WbgResponse<AttendanceSiteModel> result) {
            cached = result;
        }

        @Override
        public void onError(String code, String message) {
            errorCode = code;
            errorMessage = message;
        }

        @Override
        public void onFinish() {
            finished = true;
        }

        /**
         * Callbacks land on the main looper, which Robolectric runs only when idled, so this idles
         * it and sleeps 20 ms per round for up to 250 rounds, about 5 seconds of sleep, before
         * failing on a missing onFinish.
         */
        Result await() throws InterruptedException {
            for (int i = 0; i < 250 && !finished; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (!finished) Thread.sleep(20);
            }
            assertEquals("callback finished", true, finished);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new RestServer(null, 0).start();
        // the provider Chuck's AAR manifest declares; Robolectric creates none by itself
        Robolectric.setupContentProvider(ChuckContentProvider.class, "com.pelvara.app.oa.chuck.provider");
        PelvaraRestClient.setPrefix("org1_u1"); // as Account does for the signed-in user
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void postGetDeleteRoundTrip() throws Exception {
        String url = server.url() + "attendance/sites";
        String json = "{\"site_list\":[{\"id\":\"1\",\"site\":\"Head office\",\"longitude\":116.3,\"latitude\":39.9},"
                + "{\"id\":\"2\",\"site\":\"Plant\",\"longitude\":121.4,\"latitude\":31.2}]}";

        Result posted = new Result();
        // The test expects the server to keep the posted body at this path, since the get below
        // reads the two sites back.
        PelvaraRestClient.post(this, url, null, json, posted);
        assertEquals("0", posted.await().success.status);

        Result got = new Result();
        PelvaraRestClient.get(this, url, null, got);
        AttendanceSiteModel sites = got.await().success.data;
        assertEquals(2, sites.site_list.size());
        assertEquals("Plant", sites.site_list.get(1).site);
        assertEquals(31.2, sites.site_list.get(1).latitude, 1e-9);

        Result deleted = new Result();
        PelvaraRestClient.delete(this, url, null, null, deleted);
        // A delete counts as done when onError left errorCode null.
        assertNull(deleted.await().errorCode);

        Result gone = new Result();
        PelvaraRestClient.get(this, url, null, gone);
        gone.await();
        assertNull(gone.success);
        // The failed get still reaches onFinish, or await would have failed, and its code and
        // message come from the server's 404 answer.
        assertEquals("404", gone.errorCode);
        assertEquals("nothing kept at /attendance/sites", gone.errorMessage);
    }

    /** FIRST_CACHE_THEN_REQUEST: the cached answer (kept in the local database) first, then the server's. */
    @Test
    public void cacheThenRequest() throws Exception {
        String url = server.url() + "attendance/sites";
        server.put("/attendance/sites", JsonParser.parseString("{\"site_list\":[{\"id\":\"1\",\"site\":\"A\"},{\"id\":\"2\",\"site\":\"B\"}]}"));

        Result first = new Result();
        // Nothing is cached under "sites" yet, so onCacheSuccess stays silent and only the
        // server's two sites arrive; that answer is then kept under the key.
        PelvaraRestClient.getRequest(url).setCacheKey("sites").setCacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).enqueue(first);
        assertNull(first.await().cached);
        assertEquals(2, first.success.data.site_list.size());
        AttendanceSiteModel kept = CacheManager.getInstance().getData("sites");
        assertEquals("B", kept.site_list.get(1).site);

        server.put("/attendance/sites", JsonParser.parseString("{\"site_list\":[{\"id\":\"3\",\"site\":\"C\"}]}"));
        Result second = new Result();
        PelvaraRestClient.getRequest(url).setCacheKey("sites").setCacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).enqueue(second);
        // Second call: the two cached sites arrive through onCacheSuccess, then the server's
        // single site C, which also replaces the cache entry.
        second.await();
        assertEquals(2, second.cached.data.site_list.size());
        assertEquals("C", second.success.data.site_list.get(0).site);
        assertEquals("C", ((AttendanceSiteModel) CacheManager.getInstance().getData("sites")).site_list.get(0).site);
    }
}
