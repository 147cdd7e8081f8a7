/*
 * Exercises several small core screens under Robolectric. Each test opens a screen by its gct
 * link, through Router, or with a hand-built intent, then checks the next intent it starts or the
 * state it leaves behind. A fresh SignedInSession is made before each test and stopped after it,
 * so canned server responses never carry between tests. Deep links run in two steps, because
 * Robolectric does not start a requested activity by itself: the link starts an activity, and the
 * test launches that started intent explicitly. Static flags on the locator classes and saved
 * preferences are read back to show what the debug switches changed.
 */
package com.pelvara.app.oa.core.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.support.v7.widget.SwitchCompat;

import com.lanritor.module.Router;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.core.MapActivity;
import com.pelvara.app.oa.core.activity.DebugSettingsActivity;
import com.pelvara.app.oa.core.activity.SelectLabelActivity;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.debug.DebugMainActivity;
import com.pelvara.design.dialog.HorizontalPagerDialog;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODSelectLocationActivity;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.OAAMapLocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.OABDLocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.OATencentLocation;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.lib.sdk.utils.SimplePrefences;
import com.pelvara.app.oa.work.activity.OAActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Core screens: gct://command/tel and /sms through RouteActivity, DeepLinkActivity's own dispatch, MapActivity's redirect,
 *  and the debug settings. */
@RunWith(RobolectricTestRunner.class)
public class CoreScreensJobTest {
    /**
     * Created anew in setUp and stopped in tearDown; every test that puts responses relies on that
     * pairing.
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

    /** Hands a link to Router and runs the deep-link screen it starts; returns that screen. */
    private static Activity dispatch(String url) throws Exception {
        // Router is given the application context, so the started intent is read from the
        // application's shadow, not from an activity's.
        Router.openUrl(RuntimeEnvironment.getApplication(), url);
        return SignedInSession.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void telAndSmsCommandsOpenDialerAndMessages() throws Exception {
        Activity tel = SignedInSession.open("gct://command/tel?phone=13800000001");
        // The command screen closes itself after forwarding; the phone parameter becomes a tel:
        // URI on an ACTION_DIAL intent.
        assertTrue(tel.isFinishing());
        Intent dial = shadowOf(tel).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());

        // The query's %20 is decoded, so the sms_body extra reads with a plain space.
        Activity sms = SignedInSession.open("gct://command/sms?phone=13800000002&content=On%20my%20way");
        Intent send = shadowOf(sms).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("smsto:13800000002", send.getDataString());
        assertEquals("On my way", send.getStringExtra("sms_body"));
        // No content: the editor opens empty.
        Activity bare = SignedInSession.open("gct://command/sms?phone=13800000003");
        // Without content, the sms_body extra is left off entirely rather than set to an empty
        // string.
        assertFalse(shadowOf(bare).getNextStartedActivity().hasExtra("sms_body"));
    }

    @Test
    public void deepLinkScreenDispatchesItsOwnRoutes() throws Exception {
        Activity chat = dispatch("gct://chat/list");
        Intent main = shadowOf(chat).getNextStartedActivity();
        assertEquals(OAActivity.class.getName(), main.getComponent().getClassName());
        // The bit test checks only CLEAR_TOP and leaves any other flags on the intent free.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(chat.isFinishing());

        // Video meetings not enabled for the company: the trial page, with the user's token.
        Activity vchat = dispatch("gct://vchat/home");
        Intent web = shadowOf(vchat).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());

        // A route nobody serves starts nothing and reports the failure.
        List<Intent> results = new ArrayList<>();
        // The receiver is registered before the unknown route is dispatched, so the result
        // broadcast sent through LocalBroadcastManager is not missed.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("com.airbnb.deeplinkdispatch.DEEPLINK_ACTION"));
        Activity unknown = dispatch("gct://no/such/route");
        assertNull(shadowOf(unknown).getNextStartedActivity());
        // The await result is not asserted; if no broadcast arrives, results.get(0) throws
        // instead.
        SignedInSession.await(() -> !results.isEmpty());
        // The extra is read with a default of true, so this passes only when the broadcast carries
        // an explicit false.
        assertFalse(results.get(0).getBooleanExtra("com.airbnb.deeplinkdispatch.EXTRA_SUCCESSFUL", true));
    }

    @Test
    public void mapScreenRedirectsToTheLocationPicker() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("address", "No. 1 Main St");
        // A plain Activity built and set up by Robolectric serves as the caller, so the intent
        // that runSelectLocationActivity starts can be read from its shadow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MapActivity.runSelectLocationActivity(caller, bundle);
        Activity map = SignedInSession.launch(shadowOf(caller).getNextStartedActivity());
        // MapActivity redirects asynchronously, so the test waits for it to finish before reading
        // the forwarded intent, whose address extra comes through unchanged.
        assertTrue(SignedInSession.await(map::isFinishing));
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(ODSelectLocationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("No. 1 Main St", next.getStringExtra("address"));

        // No page type: nothing to open, the screen just closes.
        Activity none = SignedInSession.launch(new Intent(RuntimeEnvironment.getApplication(), MapActivity.class));
        assertTrue(SignedInSession.await(none::isFinishing));
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void debugSettingsAreKeptAndOpenTheUiDebugScreen() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DebugSettingsActivity.class);   // as the settings screen builds it
        Activity debug = SignedInSession.launch(DebugSettingsActivity.class, open);
        SwitchCompat upgrade = debug.findViewById(R.id.sc_show_upgrade_dialog);
        // The upgrade switch starts unchecked in a fresh session; checking it stores the string
        // "1" under the key read next.
        assertFalse(upgrade.isChecked());
        upgrade.setChecked(true);
        // The upgrade prompts (UpgradeManager) read this key in debug builds.
        assertEquals("1", SimplePrefences.getPreference("com.pelvara.oa.show_upgrade_dialog_ondebug"));
        ((SwitchCompat) debug.findViewById(R.id.tmap_btn)).setChecked(true);
        // The tmap switch sets the static locationDisabled flag on all three locator classes;
        // being static, the flags outlive the activity until the nmap switch clears them.
        assertTrue(OABDLocation.locationDisabled && OAAMapLocation.locationDisabled && OATencentLocation.locationDisabled);
        ((SwitchCompat) debug.findViewById(R.id.chuck_btn)).setChecked(true);
        ((SwitchCompat) debug.findViewById(R.id.chuck_btn)).setChecked(false);
        // Turning the chuck switch on and then off leaves "0" stored under the package name plus
        // ".chuck_enable", so the key depends on the application's package.
        assertEquals("0", SimplePrefences.getPreference(debug.getPackageName() + ".chuck_enable"));

        // Launching the same intent a second time shows the switch states are restored from what
        // the first instance saved, not kept in that instance.
        Activity again = SignedInSession.launch(DebugSettingsActivity.class, open);
        assertTrue(((SwitchCompat) again.findViewById(R.id.sc_show_upgrade_dialog)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.tmap_btn)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.nmap_btn)).isChecked());
        ((SwitchCompat) again.findViewById(R.id.nmap_btn)).setChecked(true);   // back to the normal map: all locators on
        assertFalse(OABDLocation.locationDisabled || OAAMapLocation.locationDisabled || OATencentLocation.locationDisabled);

        // "UI debug" opens the debug main screen; its tabs set the title, and two of them show the feature guide.
        ArrayList<View> button = new ArrayList<>();
        // The button is found by its visible text, so the lookup depends on that label; get(0)
        // takes the first match.
        again.getWindow().getDecorView().findViewsWithText(button, "UI debug", View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
        Activity ui = SignedInSession.launch(shadowOf(again).getNextStartedActivity());
        assertEquals(DebugMainActivity.class, ui.getClass());
        BottomNavigationView tabs = ui.findViewById(R.id.navigation);
        // Each selected tab puts that tab's string into the title view.
        tabs.setSelectedItemId(R.id.navigation_chat);
        assertEquals(ui.getString(R.string.tab_chat), ((TextView) ui.findViewById(R.id.title)).getText().toString());
        tabs.setSelectedItemId(R.id.navigation_contact);
        assertEquals(ui.getString(R.string.tab_contact), ((TextView) ui.findViewById(R.id.title)).getText().toString());
        // The dialog check comes right after the contact tab is selected, so the latest dialog is
        // the one that selection shows.
        assertTrue(ShadowDialog.getLatestDialog() instanceof HorizontalPagerDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A label row opens SelectLabelActivity with the record's labels; the server's labels are offered and the choice saved. */
    @Test
    public void labelsAreChosenFromTheServerAndSaved() throws Exception {
        // Three labels are offered, and the third has no color.
        session.put("tag", "{\"items\":[{\"id\":1,\"name\":\"Urgent\",\"color\":\"#FF0000\"},"
                + "{\"id\":2,\"name\":\"VIP\",\"color\":\"#00AA00\"},{\"id\":3,\"name\":\"Follow up\"}]}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LabelView row = new LabelView(host);
        // The row starts with label 2 chosen; its list growing to two entries later shows the
        // saved choice was written back to the row.
        row.setDataList(new ArrayList<>(Collections.singletonList(new LabelModel(2, "VIP", "#00AA00"))));
        row.setEditable(true);
        // Editability, the update path and the click action are all set before performClick, which
        // opens the picker; the save is later read at customer/5/tags.
        row.setUpdatePath("customer/5/tags");
        row.initClickAction();
        row.performClick();
        SelectLabelActivity screen = (SelectLabelActivity) SignedInSession.launch(shadowOf(host).getNextStartedActivity());
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Waiting for an adapter count of three makes sure the server labels have loaded before
        // the list is laid out.
        assertTrue(SignedInSession.await(() -> list.getAdapter().getItemCount() == 3));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertTrue(SignedInSession.texts(list).toString(), SignedInSession.texts(list).containsAll(Arrays.asList("Urgent", "VIP", "Follow up")));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();   // check "Urgent"; "VIP" came checked
        // Menu item 0 saves; the posted tags are the chosen label ids joined by '#', here 1 then
        // 2, giving "1#2".
        shadowOf(screen).clickMenuItem(0);
        assertTrue(SignedInSession.await(() -> row.getDataList().size() == 2));
        assertEquals("1#2", session.server.get("customer/5/tags").getAsJsonObject().get("tags").getAsString());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noLabelsOnTheServerShowsTheEmptyView() throws Exception {
        // An empty items array is the case under test, and the callback does nothing because only
        // the picker's own view is checked.
        session.put("tag", "{\"items\":[]}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SelectLabelActivity.runActivity(host, new ArrayList<>(), new SelectLabelActivity.SelectCallBack() {
            @Override
            public void onSelected(List<LabelModel> labels) {
            }
        });
        SelectLabelActivity screen = (SelectLabelActivity) SignedInSession.launch(shadowOf(host).getNextStartedActivity());
        EmptyView empty = screen.findViewById(R.id.empty_view);
        // The empty view shows only after the empty response is handled, so it is polled.
        assertTrue(SignedInSession.await(empty::isShowing));
    }
}
