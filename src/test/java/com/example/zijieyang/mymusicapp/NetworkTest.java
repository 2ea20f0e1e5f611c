/*
 * Robolectric tests of how the app reacts when the network goes and comes back: a drop while the
 * feed runs, a brief drop, screens opened while offline, and taps that need the network. Each test
 * starts with AppHost.prepare and ends with AppHost.close. setUp keeps the active NetworkInfo as
 * the connected state that network() puts back. network() swaps the shadowed ConnectivityManager's
 * active network, optionally sends the connectivity broadcast, and then drains the main Looper.
 * idleFor moves the main Looper's clock so delayed reactions can be checked at exact times, and
 * every test first reaches a loaded feed through launchWithFeed.
 */
package com.example.zijieyang.mymusicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.zijieyang.mymusicapp.Activity.FragmentContentActivity;
import com.example.zijieyang.mymusicapp.Activity.MyStoryActivity;
import com.example.zijieyang.mymusicapp.Activity.ParticipateActivity;
import com.example.zijieyang.mymusicapp.Activity.PublisherActivity;
import com.example.zijieyang.mymusicapp.Activity.SearchActivity;
import com.example.zijieyang.mymusicapp.Activity.UserContributeActivity;
import com.example.zijieyang.mymusicapp.Fragment.musicFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * The NetworkInfo active when the test began. network(true, ...) restores this object, and the
     * disconnected info built in network() borrows its type.
     */
    private NetworkInfo online;

    @Before
    public void setUp() {
        AppHost.prepare();
        // Read before any test touches the network, so it holds the connected state the
        // environment starts with.
        online = connectivity().getActiveNetworkInfo();
    }

    @After
    public void tearDown() {
        AppHost.close();
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The host's network goes down or comes back; {@code broadcast}: the system tells the app, as it does at the change. */
    private void network(boolean connected, boolean broadcast) {
        // Offline is modelled as a NetworkInfo in the DISCONNECTED state with the same type as
        // online, not as null. Code that reads getActiveNetworkInfo therefore still gets an
        // object, and that object's state says disconnected.
        shadowOf(connectivity()).setActiveNetworkInfo(connected ? online : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, online.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        if (broadcast) {
            // EXTRA_NO_CONNECTIVITY is the inverse of connected. With broadcast false no receiver
            // is told, and only later queries of the ConnectivityManager see the change.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
        }
        // Running the queued main-thread work delivers the broadcast before the caller goes on.
        // Messages posted with a delay still wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        // Advances the main Looper's clock by millis and runs whatever falls due in that window.
        // This lets a test observe a delayed reaction between two points in time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static AppCompatActivity launchWithFeed() throws Exception {
        AppCompatActivity main = AppHost.launch().get();
        // Polls until the feed fragment's static instance exists and its fling container has a
        // selected card, so later taps land on a loaded main screen.
        AppHost.waitUntil(() -> musicFragment.instance != null && musicFragment.instance.flingContainer.getSelectedView() != null);
        return main;
    }

    /** The connection drops while the app runs: half a second later the error page opens; it offers the settings. */
    @Test
    public void losingTheConnectionOpensTheErrorPage() throws Exception {
        AppCompatActivity main = launchWithFeed();
        network(false, true);
        // Nothing has started 400 ms after the drop. Another 100 ms brings the total to 500 ms,
        // and by then the error page must be the next activity started from main.
        idleFor(400);
        assertNull(shadowOf(main).peekNextStartedActivity());
        idleFor(100);
        NetWorkErrorActivity error = AppHost.next(main);
        ArrayList<View> told = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT collects every view in the window showing that text. A count of
        // exactly one means the message is shown once.
        error.getWindow().getDecorView().findViewsWithText(told, "网络连接中断，请检查网络设置", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, told.size());
        error.findViewById(R.id.btn_setting).performClick();
        // The settings button is recognised by the intent's action, not by a component.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(error).getNextStartedActivity().getAction());
        // the network coming back opens nothing
        network(true, true);
        idleFor(500);
        // Null here means nothing new was started from the main screen after the network returned.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The connection drops for a moment while the phone moves to another network: no error page flashes up. */
    @Test
    public void aMomentaryDropOpensNoErrorPage() throws Exception {
        AppCompatActivity main = launchWithFeed();
        network(false, true);
        // The outage lasts 200 ms, shorter than the 500 ms delay shown in the test above. The 500
        // ms idle after reconnecting passes the moment the page would have opened.
        idleFor(200);
        network(true, true);
        idleFor(500);
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    /**
     * A screen opened while the network is gone: its no-network layout instead of {@code body} and the dialog, whose 去连网
     * opens the settings; button_refresh asks again while offline; once the network is back the screen shows what it loaded.
     */
    private void offlineScreen(Activity screen, int noNetwork, int body, RecyclerView list) {
        View noNetworkLayout = screen.findViewById(noNetwork);
        assertEquals(View.VISIBLE, noNetworkLayout.getVisibility());
        assertEquals(View.GONE, screen.findViewById(body).getVisibility());
        // getLatestDialog gives the dialog most recently shown, here the one the screen raised
        // when it opened without a network.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("网络连接中断", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.positive_btn).performClick();
        assertFalse(dialog.isShowing());
        // The positive button both closes the dialog and starts the system settings screen from
        // this activity.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        screen.findViewById(R.id.button_refresh).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // assertNotSame shows that refresh builds a new dialog rather than showing the first one
        // again.
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        again.findViewById(R.id.negative_btn).performClick();
        assertFalse(again.isShowing());
        // The negative button closes the dialog and starts nothing, so no intent is queued.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The return is broadcast, and the layouts are checked as soon as the main Looper has run.
        // The list is polled until its adapter has rows.
        network(true, true);
        assertEquals(View.GONE, noNetworkLayout.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(body).getVisibility());
        AppHost.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // Finishing the screen leaves the main activity on top, so the caller's next click opens
        // the next screen from there.
        screen.finish();
    }

    @Test
    public void screensWithoutANetworkOfferTheSettingsAndLoadOnceItIsBack() throws Exception {
        AppHost.signInFirstUser();
        AppCompatActivity main = launchWithFeed();

        // each screen is opened after the network is gone (the app was told of the drop before)
        network(false, false);
        main.findViewById(R.id.my_story_text).performClick();
        MyStoryActivity myStory = AppHost.next(main);
        offlineScreen(myStory, R.id.layout_no_network, R.id.body_layout, myStory.findViewById(R.id.recyclerView_mine));

        // offlineScreen ends with the network back, so before each screen is opened the network is
        // cut again.
        network(false, false);
        main.findViewById(R.id.participate_text).performClick();
        ParticipateActivity participate = AppHost.next(main);
        offlineScreen(participate, R.id.layout_no_network, R.id.body_layout, participate.findViewById(R.id.recyclerView_participate));

        network(false, false);
        // The publisher screen opens from the avatar on the feed's currently selected card.
        musicFragment.instance.flingContainer.getSelectedView().findViewById(R.id.userHead).performClick();
        PublisherActivity publisher = AppHost.next(main);
        // Publisher and search use their own ids for the body and no-network views, and their
        // lists are public fields rather than looked up by id.
        offlineScreen(publisher, R.id.layout_no_network, R.id.all_layout, publisher.recyclerView_publisher);

        network(false, false);
        // The contribute button is on the recommend tab, so that tab is selected first.
        main.findViewById(R.id.tab_recommend).performClick();
        main.findViewById(R.id.contribute_btn).performClick();
        SearchActivity search = AppHost.next(main);
        offlineScreen(search, R.id.no_network_Layout, R.id.likeSongsLayout, search.likeSongsRecyclerView);
    }

    /** Offline, the story pager's swipe and the contribute page's song search and submit say "无法连接网络" and go nowhere. */
    @Test
    public void storyPagerAndContributeSayTheyCannotConnect() throws Exception {
        AppHost.signInFirstUser();
        AppCompatActivity main = launchWithFeed();
        main.findViewById(R.id.tab_recommend).performClick();
        RecyclerView grid = main.findViewById(R.id.recyclerView_recommend);
        // The grid has no child views until it is measured and laid out, so each poll lays it out
        // again through lay().
        AppHost.waitUntil(() -> lay(grid).getChildCount() > 0);
        grid.getChildAt(0).performClick();
        FragmentContentActivity pager = AppHost.next(main);
        // The pager's content is waited for, with load_image hidden, before the network is cut, so
        // the swipe is the only thing that can fail.
        AppHost.waitUntil(() -> pager.findViewById(R.id.load_image).getVisibility() == View.GONE);
        network(false, false);
        ((ViewPager) pager.findViewById(R.id.viewPager)).setCurrentItem(1, true);
        View screen = pager.getWindow().getDecorView();
        // A bitmap-backed canvas the size of the window gives draw() somewhere to render. Drawing
        // each frame keeps the smooth scroll moving.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {     // the display's frames move the swipe on until it settles
            idleFor(16);
            screen.draw(canvas);
        }
        // One more 16 ms step after the 60 frames gives 976 ms of main-thread time in all since
        // the swipe began.
        idleFor(16);
        assertEquals("无法连接网络", ShadowToast.getTextOfLatestToast());
        pager.finish();

        // The network is back, without a broadcast, so the search can load the liked songs. It is
        // cut again only once the contribute page is open.
        network(true, false);
        main.findViewById(R.id.contribute_btn).performClick();
        SearchActivity search = AppHost.next(main);
        search.btn_start.performClick();
        AppHost.waitUntil(() -> lay(search.likeSongsRecyclerView).getChildCount() > 0);
        search.likeSongsRecyclerView.getChildAt(0).findViewById(R.id.recommend_btn).performClick();
        UserContributeActivity contribute = AppHost.next(search);
        network(false, false);
        // Resetting before each tap keeps an older toast from satisfying the check.
        ShadowToast.reset();
        contribute.findViewById(R.id.search_btn).performClick();
        assertEquals("无法连接网络", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        contribute.findViewById(R.id.contribute_btn).performClick();
        assertEquals("无法连接网络", ShadowToast.getTextOfLatestToast());
        // Neither offline tap started another screen.
        assertNull(shadowOf(contribute).getNextStartedActivity());
    }

    /**
     * Measures the list at exactly 1080x1920 and lays it out at the origin, so its LayoutManager
     * creates the rows that fit. The list is returned so the helper can be used inline inside
     * waits.
     */
    private static RecyclerView lay(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }
}
