package com.example.zijieyang.mymusicapp;

import static com.example.zijieyang.mymusicapp.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.example.zijieyang.mymusicapp.Activity.CardContentActivity;
import com.example.zijieyang.mymusicapp.Activity.MainActivity;
import com.example.zijieyang.mymusicapp.Activity.loginActivity;
import com.example.zijieyang.mymusicapp.Activity.pickActivity;
import com.example.zijieyang.mymusicapp.Fragment.musicFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

/** The main card feed (musicFragment, page 0 of MainActivity), from the app's start against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    @After
    public void tearDown() {
        AppHost.close();
    }

    /** The date header and the first card (user 1 is not shown their own cards: card 2 comes first); the video plays and loops. */
    @Test
    public void todaysFirstCardShowsAndItsVideoLoops() throws Exception {
        AppHost.signInFirstUser();
        musicFragment feed = feedOf(AppHost.launch().get());
        Date now = new Date();
        assertEquals(new SimpleDateFormat("dd").format(now), text(feed.getView(), R.id.txt_day));
        assertEquals(new SimpleDateFormat("yyyy  MMM").format(now), text(feed.getView(), R.id.txt_year_month));
        View card = feed.flingContainer.getSelectedView();
        assertEquals("小北", text(card, R.id.userName));
        assertEquals("Midnight Train", text(card, R.id.song_name));
        assertEquals("The Lanterns", text(card, R.id.singer_name));
        assertEquals("第一次去看现场，整个场子都在跟着唱。", text(card, R.id.storyText));
        assertEquals("1", text(card, R.id.comment_numText));
        assertEquals("1", text(card, R.id.dianZan_numText));
        assertEquals("3小时前", text(card, R.id.pushTimeText));
        assertEquals("50", text(card, R.id.cardNumText));
        idle(100);      // prepared, playing, first frame: the cover goes
        assertTrue(feed.svPlayerView.isPlaying());
        assertEquals(View.GONE, card.findViewById(R.id.backImage).getVisibility());
        idle(10500);    // the 10 s video ends and starts again
        assertTrue(feed.svPlayerView.isPlaying());
        assertTrue(feed.svPlayerView.getPlayPositionMs() < 2000);
    }

    /** Each swipe uses up one of the day's cards, 4 cards left fetch more, at 0 the end view leads to the community. */
    @Test
    public void swipingUsesUpTheDaysCardsThenLeadsToTheCommunity() throws Exception {
        AppHost.signInFirstUser();
        AppHost.backend.setCardsLeft(1, 2);
        AppCompatActivity main = AppHost.launch().get();
        musicFragment feed = feedOf(main);
        assertEquals("2", text(feed.flingContainer.getSelectedView(), R.id.cardNumText));
        View firstPlayer = feed.svPlayerView;
        synchronized (AppHost.backend) {        // the stand-in answers under this lock: the cards asked for come once the swipe is done
            swipe(feed);
        }
        Thread.sleep(1000);     // the cards have come; the stack takes them in on the main thread only
        assertEquals(2, AppHost.backend.received("/card/mainpage_recomm").size());
        assertEquals(3, feed.cardIdList.size());
        assertEquals(Integer.valueOf(3), feed.cardIdList.get(0));
        assertFalse(((com.zaltatro.svplayer.api.SVPlayerView) firstPlayer).isPlaying());
        assertEquals("1", text(feed.flingContainer.getSelectedView(), R.id.cardNumText));
        AppHost.waitUntil(() -> AppHost.backend.cardsLeftOf(1) == 1 && feed.cardIdList.size() == 7);   // 3 left + 4 more
        swipe(feed);
        AppHost.waitUntil(() -> AppHost.backend.cardsLeftOf(1) == 0);
        assertEquals(0, feed.postswipeCardNum);
        assertEquals(View.VISIBLE, feed.endImage.getVisibility());
        assertEquals(View.VISIBLE, feed.explore_btn.getVisibility());
        assertEquals(View.INVISIBLE, feed.like_btn.getVisibility());
        feed.explore_btn.performClick();
        assertEquals(1, MainActivity.instance.noSlideViewPager.getCurrentItem());
        MainActivity.instance.noSlideViewPager.setCurrentItem(0);
        feed.endImage.performClick();
        assertEquals(1, MainActivity.instance.noSlideViewPager.getCurrentItem());
    }

    /** Offline: the cards asked for when 4 are left fail on the network; a few tries, then the feed says so. */
    @Test
    public void cardsThatFailOnTheNetworkAreTriedAFewTimesThenSaySo() throws Exception {
        AppHost.signInFirstUser();
        musicFragment feed = feedOf(AppHost.launch().get());
        AppHost.backend.stop();
        swipe(feed);
        AppHost.waitUntil(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, feed.cardIdList.size());
    }

    /** Like and unlike the song (score 1 / -1), dislike the card (score -1, it flies out). */
    @Test
    public void likeUnlikeAndDislikeScoreTheSong() throws Exception {
        AppHost.signInFirstUser();
        musicFragment feed = feedOf(AppHost.launch().get());
        swipe(feed);    // card 3: song 1003, which user 1 doesn't like yet
        feed.like_btn.performClick();
        assertEquals("已收藏进喜欢的歌", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, feed.isLiked_btn.getVisibility());
        assertEquals(View.VISIBLE, feed.like_numText.getVisibility());
        AppHost.waitUntil(() -> AppHost.backend.likedSongs(1).contains(1003));
        feed.isLiked_btn.performClick();
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, feed.like_btn.getVisibility());
        AppHost.waitUntil(() -> !AppHost.backend.likedSongs(1).contains(1003));
        feed.disLike_btn.performClick();
        assertEquals("将减少推荐此类歌曲", ShadowToast.getTextOfLatestToast());
        idle(1000);
        AppHost.waitUntil(() -> feed.cardIdList.get(0) == 5);
    }

    /** The top card's comments: read, page on scroll, post one; a card without comments says so. */
    @Test
    public void commentsOnTheTopCard() throws Exception {
        AppHost.signInFirstUser();
        musicFragment feed = feedOf(AppHost.launch().get());
        feed.flingContainer.getSelectedView().findViewById(R.id.comment_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppHost.waitUntil(() -> feed.commentList.size() == 1);
        assertEquals(Arrays.asList("现场太燃了"), feed.commentList);
        assertTrue(feed.nullText.getVisibility() != View.VISIBLE);
        feed.recyclerView_dialog.smoothScrollBy(0, 100);   // at the bottom: the next page is asked for (there is none)
        idle(1000);
        assertEquals(1, feed.commentPageNum);
        feed.commentEditText.setText("好听");
        feed.commentEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(Arrays.asList("好听", "现场太燃了"), feed.commentList);
        assertEquals("阿楠", feed.commentNickNameList.get(0));
        assertEquals("2", text(feed.flingContainer.getSelectedView(), R.id.comment_numText));
        AppHost.waitUntil(() -> AppHost.backend.commentCount(2) == 2);
        feed.down_btn.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        swipe(feed);
        feed.flingContainer.getSelectedView().findViewById(R.id.comment_btn).performClick();
        AppHost.waitUntil(() -> feed.commentPageNum == 0 && feed.nullText.getVisibility() == View.VISIBLE);
        assertTrue(feed.commentList.isEmpty());
    }

    /** Collect the top card and take it back; the count and buttons change and the backend follows. */
    @Test
    public void collectAndUncollectTheCard() throws Exception {
        AppHost.signInFirstUser();
        musicFragment feed = feedOf(AppHost.launch().get());
        swipe(feed);    // card 3, collected by nobody
        View card = feed.flingContainer.getSelectedView();
        assertEquals("0", text(card, R.id.dianZan_numText));
        card.findViewById(R.id.dianZan_btn).performClick();
        assertEquals("1", text(card, R.id.dianZan_numText));
        assertEquals(View.VISIBLE, card.findViewById(R.id.cancelZan_btn).getVisibility());
        assertEquals(View.INVISIBLE, card.findViewById(R.id.dianZan_btn).getVisibility());
        AppHost.waitUntil(() -> AppHost.backend.collectCount(3) == 1);
        card.findViewById(R.id.cancelZan_btn).performClick();
        assertEquals("0", text(card, R.id.dianZan_numText));
        assertEquals(View.VISIBLE, card.findViewById(R.id.dianZan_btn).getVisibility());
        AppHost.waitUntil(() -> AppHost.backend.collectCount(3) == 0);
    }

    /** The filter screen; the chosen tag goes out as the filter, the feed gets the matching cards, and the next start keeps it. */
    @Test
    public void filterTheFeed() throws Exception {
        AppHost.signInFirstUser();
        AppCompatActivity main = AppHost.launch().get();
        musicFragment feed = feedOf(main);
        feed.filter_btn.performClick();
        pickActivity pick = AppHost.next(main);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView languages = pick.findViewById(R.id.recyclerView_language);
        assertEquals(4, languages.getAdapter().getItemCount());
        View mandarin = languages.getChildAt(0);
        assertEquals("国语", text(mandarin, R.id.pick_tag));
        mandarin.findViewById(R.id.button).performClick();
        assertTrue(mandarin.findViewById(R.id.button).isActivated());
        pick.findViewById(R.id.ok_btn).performClick();
        assertTrue(pick.isFinishing());
        assertEquals(Arrays.asList("国语"), MainActivity.instance.symbolToBackLanguage);
        assertTrue(MainActivity.instance.isPicked);
        swipe(feed);    // 4 cards were left: the filtered ones come next (only card 6 is a 国语 song not of user 1's)
        assertFalse(MainActivity.instance.isOk);
        AppHost.waitUntil(() -> feed.cardIdList.equals(Arrays.asList(3, 5, 6, 6)));
        assertEquals("未知歌手", feed.singerNameList.get(3));
        swipe(feed);
        swipe(feed);
        swipe(feed);    // onto a filtered card (4 left asked for more of them): its push time came along with it
        assertEquals("无名小调", text(feed.flingContainer.getSelectedView(), R.id.song_name));
        assertEquals(feed.timeToNowList.get(0), text(feed.flingContainer.getSelectedView(), R.id.pushTimeText));
        AppHost.waitUntil(() -> feed.cardIdList.size() == 4);     // the last swipe's cards are in before the restart asks

        AppCompatActivity restarted = AppHost.launch().get();
        musicFragment again = feedOf(restarted);
        assertEquals(Arrays.asList(6), again.cardIdList);
        assertEquals("未知歌手", text(again.flingContainer.getSelectedView(), R.id.singer_name));
        swipe(again);   // the last card of the stack: more are asked for, not a crash
        assertEquals(Arrays.asList(6), again.cardIdList);
        AppHost.backend.failNext("/card/mainpage_recomm", 2);
        again.left();   // no more come (加载失败): the stack stays empty, and its buttons don't crash
        AppHost.waitUntil(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        again.disLike_btn.performClick();
        again.like_btn.performClick();
        assertTrue(again.cardIdList.isEmpty());
        again.filter_btn.performClick();
        assertEquals(Arrays.asList(true, false, false, false), AppHost.<pickActivity>next(restarted).isSelected_three);
    }

    /** Tapping the top card opens its detail; what was done there (like, collect, pause) shows on return.
     *  木木 collected card 1 before: the feed leaves it out, so no visit can take that collect back. */
    @Test
    public void cardDetailAndBack() throws Exception {
        AppHost.signIn(3, "seedtoken0003", "13800000003", "木木");
        ActivityController<AppCompatActivity> controller = AppHost.launch();
        AppCompatActivity main = controller.get();
        musicFragment feed = feedOf(main);
        View card = feed.flingContainer.getSelectedView();
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals(CardContentActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(feed.cardIdList.contains(1));
        assertEquals(4, intent.getIntExtra("cardId", 0));
        assertEquals(1001, intent.getIntExtra("mixSongId", 0));
        assertEquals(1, intent.getIntExtra("query_user", 0));
        assertEquals(0, intent.getIntExtra("whereEnter", -1));
        assertEquals("海边的风", intent.getStringExtra("songName"));
        assertEquals(feed.videoUrlList.get(0), intent.getStringExtra("videoUrl"));
        controller.pause();
        CardContentActivity detail = AppHost.next(main);
        AppHost.waitUntil(() -> detail.svPlayerView.isPlaying());
        detail.findViewById(R.id.like_btn).performClick();
        detail.findViewById(R.id.dianZan_btn).performClick();
        detail.findViewById(R.id.main_icon_stop).performClick();
        detail.findViewById(R.id.back_btn).performClick();
        shadowOf(main).receiveResult(intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        controller.resume();
        assertEquals(View.VISIBLE, feed.isLiked_btn.getVisibility());
        assertEquals(View.INVISIBLE, feed.like_btn.getVisibility());
        assertEquals(View.VISIBLE, feed.cancelZan_btn.getVisibility());
        assertEquals(View.VISIBLE, feed.main_icon_play.getVisibility());
        assertFalse(feed.svPlayerView.isPlaying());
    }

    /** A signed-in user sees the guide over the first card; a tap puts it away. A guest doesn't get it. */
    @Test
    public void welcomeGuideForASignedInUser() throws Exception {
        musicFragment guestFeed = feedOf(AppHost.launch().get());
        assertEquals(View.GONE, guestFeed.welcome_layout.getVisibility());
        AppHost.signInFirstUser();
        musicFragment feed = feedOf(AppHost.launch().get());
        assertEquals(View.VISIBLE, feed.welcome_layout.getVisibility());
        feed.welcome_layout.performClick();
        assertEquals(View.GONE, feed.welcome_layout.getVisibility());
        assertTrue(feed.like_btn.isEnabled());
    }

    /** The login checks: a guest who swipes, likes, dislikes, collects, comments or filters is sent to login. */
    @Test
    public void aGuestIsSentToLogin() throws Exception {
        AppCompatActivity main = AppHost.launch().get();
        musicFragment feed = feedOf(main);
        View card = feed.flingContainer.getSelectedView();
        for (View view : new View[]{feed.like_btn, feed.disLike_btn, feed.filter_btn, card.findViewById(R.id.dianZan_btn)}) {
            view.performClick();
            assertStarted(main, loginActivity.class);
        }
        assertEquals(View.INVISIBLE, feed.isLiked_btn.getVisibility());
        card.findViewById(R.id.comment_btn).performClick();
        feed.commentEditText.setText("好听");
        feed.commentEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertStarted(main, loginActivity.class);
        assertFalse(feed.commentList.contains("好听"));
        feed.down_btn.performClick();
        swipe(feed);
        assertStarted(main, loginActivity.class);
        assertEquals(50, feed.postswipeCardNum);
    }

    private static musicFragment feedOf(Activity main) {
        AppHost.waitUntil(() -> musicFragment.instance != null && musicFragment.instance.getActivity() == main
                && musicFragment.instance.svPlayerView != null);
        return musicFragment.instance;
    }

    /** Flings the top card out to the left and waits for the next card to be bound. */
    private static void swipe(musicFragment feed) {
        View top = feed.flingContainer.getSelectedView();
        feed.left();
        idle(500);
        AppHost.waitUntil(() -> feed.flingContainer.getSelectedView() != null && feed.flingContainer.getSelectedView() != top
                && feed.cardNumText == feed.flingContainer.getSelectedView().findViewById(R.id.cardNumText));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void assertStarted(Activity from, Class<?> activity) {
        assertEquals(activity.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }
}
