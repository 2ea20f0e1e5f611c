package com.example.zijieyang.mymusicapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.example.zijieyang.mymusicapp.Activity.CardContentActivity;
import com.example.zijieyang.mymusicapp.Activity.MainActivity;
import com.example.zijieyang.mymusicapp.Fragment.musicFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CardDetailTest {
    private ActivityController<AppCompatActivity> main;

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity that {@code from} started last, created and resumed; its controller lets the test close it. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> open(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no activity", intent);
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    /** The screens take one tap a second on their buttons, by the wall clock. */
    private static void waitASecond() throws InterruptedException {
        Thread.sleep(1000);
    }

    /** From the launcher: the feed plays its top card for 3 s, then a tap on the card opens its detail. */
    private ActivityController<CardContentActivity> openTopCard() throws Exception {
        if (main == null) {
            main = AppHost.launch();
            AppHost.waitUntil(() -> musicFragment.instance != null && musicFragment.instance.flingContainer.getSelectedView() != null);
            idle(3000);
        } else {
            waitASecond();
        }
        View card = musicFragment.instance.flingContainer.getSelectedView();
        long now = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        main.pause();
        return open(main.get());
    }

    /** Closes the detail as the system does after finish(), handing its result back to the feed. */
    private void close(ActivityController<CardContentActivity> detail) {
        assertTrue(detail.get().isFinishing());
        shadowOf(main.get()).receiveResult(detail.getIntent(), shadowOf(detail.get()).getResultCode(), shadowOf(detail.get()).getResultIntent());
        detail.pause().stop().destroy();
        main.resume();
        idle(1100);
    }

    @Test
    public void cardDetailFromTheFeed() throws Exception {
        AppHost.signInFirstUser();
        ActivityController<CardContentActivity> controller = openTopCard();
        CardContentActivity detail = controller.get();
        // 小北's card 2 (Midnight Train) plays on from where the feed was
        assertEquals("小北", detail.userName.getText().toString());
        assertTrue(detail.seekTime >= 3000);
        assertTrue(detail.svPlayerView.isPlaying());
        assertTrue(detail.svPlayerView.getPlayPositionMs() >= detail.seekTime);
        detail.main_icon_stop.performClick();
        assertFalse(detail.svPlayerView.isPlaying());
        assertEquals(View.VISIBLE, detail.main_icon_play.getVisibility());
        detail.main_icon_play.performClick();
        assertTrue(detail.svPlayerView.isPlaying());

        // comments: the card's one comment, then a new one
        detail.comment_btn.performClick();
        AppHost.waitUntil(() -> detail.commentList.size() == 1);
        assertEquals("现场太燃了", detail.commentList.get(0));
        detail.commentEditText.setText("副歌太好听了");
        detail.commentEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHost.waitUntil(() -> AppHost.backend.commentCount(2) == 2);
        assertEquals("2", detail.comment_numText.getText().toString());
        assertEquals("2", musicFragment.instance.comment_numText.getText().toString());
        detail.dialog.dismiss();

        // unlike and like the song
        detail.like_btn.performClick();
        assertEquals("已收藏进喜欢的歌", ShadowToast.getTextOfLatestToast());
        detail.isLiked_btn.performClick();
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        AppHost.waitUntil(() -> !AppHost.backend.likedSongs(1).contains(1002));
        detail.like_btn.performClick();
        AppHost.waitUntil(() -> AppHost.backend.likedSongs(1).contains(1002));

        // uncollect the card: the feed's buttons follow, the backend hears of it when the detail closes
        assertEquals(1, AppHost.backend.collectCount(2));
        detail.dianZan_btn.performClick();
        detail.cancelZan_btn.performClick();
        assertEquals(View.VISIBLE, musicFragment.instance.dianZan_btn.getVisibility());
        assertEquals(1, AppHost.backend.collectCount(2));
        detail.back_btn.performClick();
        close(controller);
        AppHost.waitUntil(() -> AppHost.backend.collectCount(2) == 0);
        assertEquals(View.VISIBLE, musicFragment.instance.isLiked_btn.getVisibility());
        assertTrue(musicFragment.instance.svPlayerView.isPlaying());

        // again: collect it, pause the video and go back with the Back key
        controller = openTopCard();
        CardContentActivity again = controller.get();
        assertEquals(1, again.isLike);
        again.dianZan_btn.performClick();
        again.main_icon_stop.performClick();
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        close(controller);
        AppHost.waitUntil(() -> AppHost.backend.collectCount(2) == 1);
        assertEquals(View.VISIBLE, musicFragment.instance.cancelZan_btn.getVisibility());
        assertFalse(musicFragment.instance.svPlayerView.isPlaying());

        // dislike: the detail closes and the card leaves the feed
        controller = openTopCard();
        controller.get().disLike_btn.performClick();
        assertEquals("将减少推荐此类歌曲", ShadowToast.getTextOfLatestToast());
        close(controller);
        AppHost.waitUntil(() -> !"小北".equals(((TextView) musicFragment.instance.flingContainer.getSelectedView().findViewById(R.id.userName)).getText().toString()));
    }

    @Test
    public void sameSongStories() throws Exception {
        AppHost.signIn(2, "seedtoken0002", "13800000002", "小北");
        CardContentActivity detail = openTopCard().get();
        assertEquals("海边的风", detail.songNameText.getText().toString());
        detail.moreStory_btn.performClick();
        AppHost.waitUntil(() -> detail.recyclerView_dialog.getChildCount() == 1);
        View story = detail.recyclerView_dialog.getChildAt(0);
        assertEquals("这首歌配这部电影的结尾刚刚好。", ((TextView) story.findViewById(R.id.storyText)).getText().toString());
        assertEquals(View.GONE, detail.no_data_img.getVisibility());
        detail.recyclerView_dialog.smoothScrollBy(200, 0);
        AppHost.waitUntil(() -> "暂时没有更多了".equals(ShadowToast.getTextOfLatestToast()));

        waitASecond();
        detail.contribute_btn.performClick();
        Intent contribute = shadowOf(detail).getNextStartedActivity();
        assertEquals("UserContributeActivity", contribute.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        assertEquals(1001, contribute.getIntExtra("mixSongId", 0));
        assertEquals("海边的风", contribute.getStringExtra("songName"));

        story.performClick();
        com.example.zijieyang.mymusicapp.Activity.FragmentContentActivity pager = AppHost.next(detail);
        AppHost.waitUntil(() -> pager.findViewById(R.id.load_image).getVisibility() == View.GONE);
        assertEquals("这首歌配这部电影的结尾刚刚好。", ((TextView) pager.findViewById(R.id.viewPager).findViewWithTag(0).findViewById(R.id.storyText)).getText().toString());

        // the feed's next card (木木's 旧街灯) has no other story: the image leads to contributing
        detail.back_btn.performClick();
        main.resume();
        main.get().findViewById(R.id.disLike_btn).performClick();
        idle(1000);
        CardContentActivity lonely = openTopCard().get();
        assertEquals("旧街灯", lonely.songNameText.getText().toString());
        lonely.moreStory_btn.performClick();
        AppHost.waitUntil(() -> lonely.no_data_img.getVisibility() == View.VISIBLE);
        lonely.no_data_img.performClick();
        contribute = shadowOf(lonely).getNextStartedActivity();
        assertEquals(1003, contribute.getIntExtra("mixSongId", 0));
        assertEquals("card", contribute.getStringExtra("scene"));
    }
}
