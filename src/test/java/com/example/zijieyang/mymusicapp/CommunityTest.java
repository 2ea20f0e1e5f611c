package com.example.zijieyang.mymusicapp;

import static com.example.zijieyang.mymusicapp.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.zijieyang.mymusicapp.Activity.FragmentContentActivity;
import com.example.zijieyang.mymusicapp.Activity.MainActivity;
import com.example.zijieyang.mymusicapp.Activity.SearchActivity;
import com.example.zijieyang.mymusicapp.Activity.TabActivity;
import com.example.zijieyang.mymusicapp.Activity.loginActivity;
import com.example.zijieyang.mymusicapp.Fragment.recommendFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The community grid (recommendFragment, page 1 of MainActivity) and the tag pages (TabActivity), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    private static final String COMMUNITY = "/card/community_recomm";

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    @After
    public void tearDown() {
        AppHost.close();
    }

    /** The 社区 tab shows the approved cards, newest first; at the bottom the next page is asked for, and the end says so. */
    @Test
    public void browseTheCommunity() throws Exception {
        recommendFragment grid = community(AppHost.launch().get());
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), grid.cardIdList);
        View first = grid(grid).getChildAt(0);
        assertEquals("阿楠", text(first, R.id.userName));
        assertEquals("毕业那天在海边拍的，风很大，大家都在笑。", text(first, R.id.storyText));
        assertEquals("海边的风", text(first, R.id.songName));
        assertEquals("1", text(first, R.id.dianZan_numText));
        assertEquals("30分钟前", text(first, R.id.pushTimeText));
        grid(grid).smoothScrollBy(0, 10000);
        idle(3000);
        AppHost.waitUntil(() -> "暂时没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, grid.pageNum);
        assertEquals(6, grid.cardIdList.size());
    }

    /** A tapped card opens the story pager at it (taps within a second are one); a card whose video is being made says so. */
    @Test
    public void openAStoryFromTheGrid() throws Exception {
        AppCompatActivity main = AppHost.launch().get();
        recommendFragment grid = community(main);
        grid(grid).getChildAt(1).performClick();
        grid(grid).getChildAt(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FragmentContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("cardId", 0));
        assertEquals(1002, intent.getIntExtra("mixsongid", 0));
        assertEquals(0, intent.getIntExtra("whereEnter", -1));
        assertEquals(1, intent.getIntExtra("positionDex", -1));
        assertEquals(grid.cardIdList, intent.getIntegerArrayListExtra("cardIdList"));
        assertEquals(grid.videoUrlList, intent.getStringArrayListExtra("videoUrlList"));
        assertNull(shadowOf(main).getNextStartedActivity());
        grid.videoUrlList.set(0, "");     // card 1 as a card whose video is still being made comes (the stand-in lists only finished ones)
        Thread.sleep(1000);
        grid(grid).getChildAt(0).performClick();
        assertEquals("故事生成中", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** A tag of the community's tag row opens its page: the title, the tag's cards, which open as in the grid, and their end. */
    @Test
    public void openATagPage() throws Exception {
        AppCompatActivity main = AppHost.launch().get();
        RecyclerView tags = community(main).getView().findViewById(R.id.tab_recyclerView);
        assertEquals(6, tags.getAdapter().getItemCount());
        assertEquals("音乐现场", ((TextView) tags.getChildAt(1)).getText().toString());
        tags.getChildAt(1).performClick();
        TabActivity page = AppHost.next(main);
        assertEquals("音乐现场", text(page.getWindow().getDecorView(), R.id.toolbar_title));
        AppHost.waitUntil(() -> page.recyclerView_tab.getChildCount() == 1);
        assertEquals(Arrays.asList(2), page.cardIdList);
        assertEquals("第一次去看现场，整个场子都在跟着唱。", text(page.recyclerView_tab.getChildAt(0), R.id.storyText));
        page.recyclerView_tab.getChildAt(0).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(FragmentContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("cardId", 0));
        assertEquals(0, intent.getIntExtra("positionDex", -1));
        page.recyclerView_tab.smoothScrollBy(0, 1000);
        page.recyclerView_tab.stopScroll();     // a fling stopped at the bottom asks for the next page
        requests(3);    // the empty page has come, and the page takes it in on the main thread only
        assertFalse(page.dataIsEmpty);
        AppHost.waitUntil(() -> "暂时没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList(2), page.cardIdList);
    }

    /** Contributing from the community or a tag page sends a guest to login and opens the song search when signed in. */
    @Test
    public void contributeFromTheCommunityOrATagPage() throws Exception {
        AppCompatActivity main = AppHost.launch().get();
        recommendFragment grid = community(main);
        assertEquals(loginActivity.class.getName(), contribute(main, grid.contribute_btn).getComponent().getClassName());
        assertEquals(loginActivity.class.getName(), contribute(tagPage(main, grid), null).getComponent().getClassName());

        AppHost.signInFirstUser();
        main = AppHost.launch().get();
        grid = community(main);
        Intent intent = contribute(main, grid.contribute_btn);
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("mainpage", intent.getStringExtra("scene"));
        assertEquals(0, intent.getIntExtra("mixSongId", -1));
        assertEquals(SearchActivity.class.getName(), contribute(tagPage(main, grid), null).getComponent().getClassName());
    }

    /** A reply with status 0 is asked for once more (grid and tag page); a second one in a row says 加载失败 and stops. */
    @Test
    public void aFailedLoadIsTriedOnceMoreThenSaysSo() throws Exception {
        AppHost.backend.failNext(COMMUNITY, 2);
        AppCompatActivity main = AppHost.launch().get();
        recommendFragment grid = community(main, false);
        AppHost.waitUntil(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        Thread.sleep(300);
        idle(100);
        assertTrue(grid.cardIdList.isEmpty());

        AppHost.backend.failNext(COMMUNITY, 1);
        TabActivity page = tagPage(main, grid);
        AppHost.waitUntil(() -> page.cardIdList.equals(Arrays.asList(1)));
    }

    /** After 加载失败 the grid offers 刷新: a tap loads it again behind the loading box, which closes when the cards are in. */
    @Test
    public void aFailedLoadOffersARefresh() throws Exception {
        AppHost.backend.failNext(COMMUNITY, 2);
        recommendFragment grid = community(AppHost.launch().get(), false);
        AppHost.waitUntil(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, grid.refresh_btn.getVisibility());
        grid.refresh_btn.performClick();
        assertEquals(View.GONE, grid.refresh_btn.getVisibility());
        assertTrue(grid.loadingDialog.isShowing());
        requests(3);    // the cards have come, and the grid takes them in on the main thread only
        assertEquals(0, grid.recommendAdapter.getItemCount());
        AppHost.waitUntil(() -> grid(grid).getChildCount() > 0);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), grid.cardIdList);
        assertFalse(grid.loadingDialog.isShowing());
    }

    /** Offline, the grid's next page and a tag page are tried three times, then say 加载失败 (the grid offers 刷新). */
    @Test
    public void offlineALoadIsTriedThreeTimesThenSaysSo() throws Exception {
        AppCompatActivity main = AppHost.launch().get();
        recommendFragment grid = community(main);
        AppHost.backend.stop();
        grid(grid).smoothScrollBy(0, 10000);
        idle(3000);
        AppHost.waitUntil(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, grid.refresh_btn.getVisibility());
        ShadowToast.reset();
        TabActivity page = tagPage(main, grid);
        AppHost.waitUntil(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(page.cardIdList.isEmpty());
    }

    /** Stopping at the bottom twice before the next page has come asks for it once: no page is skipped. */
    @Test
    public void theBottomReachedTwiceBeforeTheNextPageAsksOnce() throws Exception {
        recommendFragment grid = community(AppHost.launch().get());
        RecyclerView list = grid(grid);
        list.scrollBy(0, 10000);
        for (int i = 0; i < 2; i++) {     // a fling at the bottom, stopped by a touch
            list.smoothScrollBy(0, 100);
            list.stopScroll();
        }
        AppHost.waitUntil(() -> "暂时没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        Thread.sleep(300);
        idle(100);
        assertEquals(1, grid.pageNum);
        assertEquals(2, AppHost.backend.received(COMMUNITY).size());
        assertEquals(1, AppHost.backend.received(COMMUNITY).get(1).get("page").getAsInt());
    }

    /** Refusals of the next page that come after the user has left the app show no 加载失败 for the gone grid (and don't crash it). */
    @Test
    public void leavingTheAppWhileTheGridFailsToLoad() throws Exception {
        ActivityController<AppCompatActivity> main = AppHost.launch();
        RecyclerView list = grid(community(main.get()));
        AppHost.backend.failNext(COMMUNITY, 2);
        list.scrollBy(0, 10000);
        list.smoothScrollBy(0, 100);
        list.stopScroll();      // a fling stopped at the bottom asks for the next page, as the user leaves the app
        requests(2);
        main.pause().stop().destroy();
        idle(100);
        Thread.sleep(500);
        idle(100);
        assertFalse("加载失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static recommendFragment community(Activity main) {
        return community(main, true);
    }

    /** Taps the 社区 tab and returns page 1, with its cards bound if {@code loaded}. */
    private static recommendFragment community(Activity main, boolean loaded) {
        AppHost.waitUntil(() -> MainActivity.instance == main && MainActivity.instance.noSlideViewPager.getAdapter() != null);
        main.findViewById(R.id.tab_recommend).performClick();
        assertEquals(1, MainActivity.instance.noSlideViewPager.getCurrentItem());
        recommendFragment grid = (recommendFragment) ((FragmentPagerAdapter) MainActivity.instance.noSlideViewPager.getAdapter()).getItem(1);
        AppHost.waitUntil(() -> grid.getView() != null && (!loaded || grid(grid).getChildCount() > 0));
        return grid;
    }

    /** Opens the first tag (MV片段) of the community's tag row. */
    private static TabActivity tagPage(Activity main, recommendFragment grid) throws Exception {
        RecyclerView tags = grid.getView().findViewById(R.id.tab_recyclerView);
        tags.getChildAt(0).performClick();
        return AppHost.next(main);
    }

    /** Taps the contribute button ({@code null}: the tag page's) and returns the Intent it started. */
    private static Intent contribute(Activity host, View button) {
        (button == null ? host.findViewById(R.id.contribute_btn) : button).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    private static RecyclerView grid(recommendFragment grid) {
        return grid.getView().findViewById(R.id.recyclerView_recommend);
    }

    /** Waits, without running the main Looper, until the backend has had {@code count} community requests and answered. */
    private static void requests(int count) throws InterruptedException {
        for (int i = 0; AppHost.backend.received(COMMUNITY).size() < count; i++) {
            assertTrue("timed out waiting on the backend", i < 500);
            Thread.sleep(20);
        }
        Thread.sleep(500);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
