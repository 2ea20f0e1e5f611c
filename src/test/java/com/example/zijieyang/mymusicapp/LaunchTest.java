/*
 * Robolectric tests that start the app through AppHost and check MainActivity's page pager and the
 * card feed on its page 0. Each test prepares AppHost before it and closes it after. The feed is
 * reached through the static musicFragment.instance, and the tests wait until its fling container
 * has a selected view, because the first card is bound some time after launch returns.
 */
package com.example.zijieyang.mymusicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.example.zijieyang.mymusicapp.Activity.MainActivity;
import com.example.zijieyang.mymusicapp.Fragment.musicFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    @After
    public void tearDown() {
        AppHost.close();
    }

    /** The manifest's launcher starts and shows the card feed as page 0: the day's first card of the stand-in backend's seed. */
    @Test
    public void launcherShowsTheDaysFirstCard() throws Exception {
        AppCompatActivity activity = AppHost.launch().get();
        assertSame(MainActivity.instance, activity);
        assertEquals(0, MainActivity.instance.noSlideViewPager.getCurrentItem());
        // Waiting on both conditions covers the fragment not yet existing as well as its first
        // card not yet being bound; reading the selected view any earlier could give null.
        AppHost.waitUntil(() -> musicFragment.instance != null && musicFragment.instance.flingContainer.getSelectedView() != null);
        musicFragment feed = musicFragment.instance;
        // The adapter's item 0 being this same fragment object shows that page 0 is the feed the
        // cards were read from.
        assertSame(feed, ((android.support.v4.app.FragmentPagerAdapter) MainActivity.instance.noSlideViewPager.getAdapter()).getItem(0));
        TextView nickName = feed.flingContainer.getSelectedView().findViewById(R.id.userName);
        assertNotNull(nickName);
        assertEquals("阿楠", nickName.getText().toString());
        assertEquals("海边的风", ((TextView) feed.flingContainer.getSelectedView().findViewById(R.id.song_name)).getText().toString());
        assertEquals("林一", ((TextView) feed.flingContainer.getSelectedView().findViewById(R.id.singer_name)).getText().toString());
        assertEquals("毕业那天在海边拍的，风很大，大家都在笑。",
                ((TextView) feed.flingContainer.getSelectedView().findViewById(R.id.storyText)).getText().toString());
    }

    /** Sliding between the pages is off: a finger dragged sideways from the feed's like button leaves them where they are. */
    @Test
    public void aSidewaysDragDoesNotMoveThePages() throws Exception {
        AppHost.launch();
        AppHost.waitUntil(() -> musicFragment.instance != null && musicFragment.instance.flingContainer.getSelectedView() != null);
        NoSlideViewPager pager = MainActivity.instance.noSlideViewPager;
        int[] at = new int[2];
        int[] from = new int[2];
        pager.getLocationInWindow(at);
        musicFragment.instance.like_btn.getLocationInWindow(from);
        // Touch points are given relative to the pager, so the like button's window position minus
        // the pager's, plus half its size, is the button's centre.
        float x = from[0] - at[0] + musicFragment.instance.like_btn.getWidth() / 2f;
        float y = from[1] - at[1] + musicFragment.instance.like_btn.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 8; step++) {
            // Eight moves, 5 ms apart, each a tenth of the pager width further left, take the
            // finger 80% of the width across; the up event ends there at 45 ms.
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 5, MotionEvent.ACTION_MOVE, x - step * pager.getWidth() / 10f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 45, MotionEvent.ACTION_UP, x - pager.getWidth() * 0.8f, y, 0));
        AppHost.waitUntil(() -> true);
        assertEquals(0, pager.getCurrentItem());
        // A scroll offset of 0 shows the pager did not shift even part of the way, which the page
        // index alone would not show.
        assertEquals(0, pager.getScrollX());
    }
}
