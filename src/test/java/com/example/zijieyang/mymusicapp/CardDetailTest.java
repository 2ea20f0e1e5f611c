/*
 * Robolectric tests on a 360×640 dp screen that drive the card detail (CardContentActivity), the
 * story pager (FragmentContentActivity) and the publisher page from the launcher, checking both
 * the views and the requests that AppHost.backend has received. Each test starts from
 * AppHost.prepare(), signs in (or stays a guest) before its first launch, and ends with
 * AppHost.close(). The main controller is shared by the helpers: openTopCard and openFromCommunity
 * launch only while it is null, so later calls in the same test reuse the same feed. Requests run
 * on their own threads, so the tests mix wall-clock sleeps, which let replies arrive, with idle(),
 * which runs the main Looper's posted work.
 */
package com.example.zijieyang.mymusicapp;

import static com.example.zijieyang.mymusicapp.AppHost.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.example.zijieyang.mymusicapp.Activity.CardContentActivity;
import com.example.zijieyang.mymusicapp.Activity.FragmentContentActivity;
import com.example.zijieyang.mymusicapp.Activity.MainActivity;
import com.example.zijieyang.mymusicapp.Activity.PublisherActivity;
import com.example.zijieyang.mymusicapp.Activity.UserContributeActivity;
import com.example.zijieyang.mymusicapp.Activity.loginActivity;
import com.example.zijieyang.mymusicapp.Fragment.musicFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.time.Duration;

/** On a phone-sized screen: a story row of the grids fits on it whole. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CardDetailTest {
    /**
     * The launcher's controller, null until launch() runs in the current test; close() hands
     * detail results back to it and resumes it.
     */
    private ActivityController<AppCompatActivity> main;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
    }

    @After
    public void tearDown() {
        AppHost.close();
    }

    private static void idle(long millis) {
        // Advances the main Looper's clock by millis and runs the tasks due in that span,
        // including delayed ones; it does not wait for request threads, which is why waitUntil or
        // Thread.sleep follows network actions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The screens take one tap a second on their buttons, by the wall clock. */
    private static void waitASecond() throws InterruptedException {
        // A real sleep rather than idle(), because the screens' one-tap-per-second guard counts
        // wall-clock time, which idle() does not advance.
        Thread.sleep(1000);
    }

    /** The app starts; the user taps through its first-run guide and sees the feed. */
    private void launch() throws Exception {
        main = AppHost.launch();
        // Asserting true means launch() is only valid for a run where the first-run guide still
        // shows; a test that launched earlier and already dismissed it must set main itself.
        assertTrue(dismissGuide(main.get()));
        // The card stack is not ready until the feed fragment exists and has bound a top card;
        // touching it before then would find no selected view.
        AppHost.waitUntil(() -> musicFragment.instance != null && musicFragment.instance.flingContainer.getSelectedView() != null);
    }

    /** From the launcher: the feed plays its top card for 3 s, then a tap on the card opens its detail. */
    private ActivityController<CardContentActivity> openTopCard() throws Exception {
        // First use: launch, then play the top card for 3 s of Looper time, which is why
        // cardDetailFromTheFeed can expect a seekTime of at least 3000. Later uses: wait a
        // wall-clock second so the tap isn't swallowed as a repeat.
        if (main == null) {
            launch();
            idle(3000);
        } else {
            waitASecond();
        }
        View card = musicFragment.instance.flingContainer.getSelectedView();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point (10, 10), 50 ms apart, make a tap rather than a
        // fling, so the stack opens the card instead of swiping it away.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // The feed is paused before the detail starts, as on a device, so whatever the feed does
        // on pause has run before the detail reads its state.
        main.pause();
        return AppHost.start(main.get());
    }

    /** Closes the detail as the system does after finish(), handing its result back to the feed. */
    private void close(ActivityController<CardContentActivity> detail) {
        // Both ways out of the detail (back button and Back key) must have called finish();
        // otherwise the result below would be handed back from a screen still open.
        assertTrue(detail.get().isFinishing());
        // Delivers the detail's own start intent, result code and result data to the feed as
        // onActivityResult, which is how collect, pause and dislike travel back.
        shadowOf(main.get()).receiveResult(detail.getIntent(), shadowOf(detail.get()).getResultCode(), shadowOf(detail.get()).getResultIntent());
        detail.pause().stop().destroy();
        main.resume();
        // 1.1 s of Looper time lets the feed finish what it posts on the result and on resume
        // before the next check or tap.
        idle(1100);
    }

    @Test
    public void cardDetailFromTheFeed() throws Exception {
        AppHost.signInFirstUser();
        ActivityController<CardContentActivity> controller = openTopCard();
        CardContentActivity detail = controller.get();
        // 小北's card 2 (Midnight Train) plays on from where the feed was
        assertEquals("小北", detail.userName.getText().toString());
        // openTopCard idled 3000 ms on the feed before the tap, so the detail resumes at least
        // that far in.
        assertTrue(detail.seekTime >= 3000);
        assertTrue(detail.svPlayerView.isPlaying());
        assertTrue(detail.svPlayerView.getPlayPositionMs() >= detail.seekTime);
        detail.main_icon_stop.performClick();
        assertFalse(detail.svPlayerView.isPlaying());
        detail.main_icon_play.performClick();
        assertTrue(detail.svPlayerView.isPlaying());

        // comments: the card's one comment, then a new one
        detail.comment_btn.performClick();
        Thread.sleep(1000);     // the comments have come; the list takes them in on the main thread only
        // Exactly one request proves the comment button sent it once; the empty list on the next
        // line shows the reply is posted to the main thread rather than applied on the request
        // thread.
        assertEquals(1, AppHost.backend.received("/card/getcomment").size());
        assertTrue(detail.commentList.isEmpty());
        AppHost.waitUntil(() -> detail.commentList.size() == 1);
        assertEquals("现场太燃了", detail.commentList.get(0));
        detail.commentEditText.setText("副歌太好听了");
        detail.commentEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Card 2 had one comment, so a count of 2 means the new one reached the backend; both the
        // detail's and the feed's counters then read "2".
        AppHost.waitUntil(() -> AppHost.backend.commentCount(2) == 2);
        assertEquals("2", detail.comment_numText.getText().toString());
        assertEquals("2", musicFragment.instance.comment_numText.getText().toString());
        detail.dialog.dismiss();

        // unlike and like the song
        detail.like_btn.performClick();
        assertEquals("已收藏进喜欢的歌", ShadowToast.getTextOfLatestToast());
        AppHost.waitUntil(() -> AppHost.backend.received("/music/score").size() == 1);     // each request has its own thread
        detail.isLiked_btn.performClick();
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        // 1002 is card 2's song, as the community grid's intent for card 2 also shows.
        AppHost.waitUntil(() -> !AppHost.backend.likedSongs(1).contains(1002));
        detail.like_btn.performClick();
        AppHost.waitUntil(() -> AppHost.backend.likedSongs(1).contains(1002));

        // collect and uncollect the card: the feed's buttons follow, the backend hears of it when the detail closes
        detail.dianZan_btn.performClick();
        detail.cancelZan_btn.performClick();
        // Uncollecting in the detail makes the feed's collect button visible again at once, before
        // any request is sent.
        assertEquals(View.VISIBLE, musicFragment.instance.dianZan_btn.getVisibility());
        assertTrue(AppHost.backend.received("/card/deletecollect").isEmpty());
        detail.back_btn.performClick();
        close(controller);
        // The uncollect reaches the backend only after close() delivers the result; the count then
        // reads 1, and the second visit below raises it to 2.
        AppHost.waitUntil(() -> AppHost.backend.received("/card/deletecollect").size() == 1);
        assertEquals(1, AppHost.backend.collectCount(2));
        assertEquals(View.VISIBLE, musicFragment.instance.isLiked_btn.getVisibility());
        assertTrue(musicFragment.instance.svPlayerView.isPlaying());

        // again: collect it, pause the video and go back with the Back key
        controller = openTopCard();
        CardContentActivity again = controller.get();
        // Opening the same card again reads isLike as 1, matching the liked song from the steps
        // above.
        assertEquals(1, again.isLike);
        again.dianZan_btn.performClick();
        again.main_icon_stop.performClick();
        // The Back key is the second way out; close() still asserts it finished, and the paused
        // video carries back to the feed.
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        close(controller);
        AppHost.waitUntil(() -> AppHost.backend.collectCount(2) == 2);
        assertEquals(View.VISIBLE, musicFragment.instance.cancelZan_btn.getVisibility());
        assertFalse(musicFragment.instance.svPlayerView.isPlaying());

        // dislike: the detail closes and the card leaves the feed
        controller = openTopCard();
        // A dislike finishes the detail by itself; close() then hands its result to the feed,
        // which drops 小北's card from the top.
        controller.get().disLike_btn.performClick();
        assertEquals("将减少推荐此类歌曲", ShadowToast.getTextOfLatestToast());
        close(controller);
        AppHost.waitUntil(() -> !"小北".equals(text(musicFragment.instance.flingContainer.getSelectedView(), R.id.userName)));
    }

    @Test
    public void sameSongStories() throws Exception {
        // Signed in as user 2 (小北), whose top card differs: its song is 海边的风 (1001).
        AppHost.signIn(2, "seedtoken0002", "13800000002", "小北");
        CardContentActivity detail = openTopCard().get();
        assertEquals("海边的风", detail.songNameText.getText().toString());
        detail.moreStory_btn.performClick();
        // One view in the dialog means the song has exactly one other story.
        AppHost.waitUntil(() -> detail.recyclerView_dialog.getChildCount() == 1);
        View story = detail.recyclerView_dialog.getChildAt(0);
        assertEquals("这首歌配这部电影的结尾刚刚好。", text(story, R.id.storyText));
        assertEquals(View.GONE, detail.no_data_img.getVisibility());
        // A horizontal scroll of 1000 px goes past the single story; idle lets the scroll run so
        // the list reaches its end and asks for more, which comes back empty.
        detail.recyclerView_dialog.smoothScrollBy(1000, 0);
        idle(1000);
        AppHost.waitUntil(() -> "暂时没有更多了".equals(ShadowToast.getTextOfLatestToast()));

        // The last tap on this screen was under a second ago, so without the wait the contribute
        // tap would be ignored.
        waitASecond();
        detail.contribute_btn.performClick();
        Intent contribute = shadowOf(detail).getNextStartedActivity();
        assertEquals(UserContributeActivity.class.getName(), contribute.getComponent().getClassName());
        assertEquals(1001, contribute.getIntExtra("mixSongId", 0));
        assertEquals("海边的风", contribute.getStringExtra("songName"));

        story.performClick();
        // The story tapped in the dialog starts the pager from the detail; load_image going away
        // marks that the stories are in.
        FragmentContentActivity pager = AppHost.next(detail);
        AppHost.waitUntil(() -> pager.findViewById(R.id.load_image).getVisibility() == View.GONE);
        assertEquals("这首歌配这部电影的结尾刚刚好。", text(page(pager, 0), R.id.storyText));

        // the feed's next card (木木's 旧街灯) has no other story: the image leads to contributing
        detail.back_btn.performClick();
        main.resume();
        main.get().findViewById(R.id.disLike_btn).performClick();
        idle(1000);
        // main is set, so openTopCard only waits a second before the tap; the new top card is 木木's
        // 旧街灯 (1003).
        CardContentActivity lonely = openTopCard().get();
        assertEquals("旧街灯", lonely.songNameText.getText().toString());
        lonely.moreStory_btn.performClick();
        AppHost.waitUntil(() -> lonely.no_data_img.getVisibility() == View.VISIBLE);
        // With no other story, the empty image is the way to contribute, and it passes the song id
        // with the scene "card".
        lonely.no_data_img.performClick();
        contribute = shadowOf(lonely).getNextStartedActivity();
        assertEquals(1003, contribute.getIntExtra("mixSongId", 0));
        assertEquals("card", contribute.getStringExtra("scene"));
    }

    /** Taps a first-run guide picture (the last view over the screen's content) until it is gone; false if none shows. */
    private static boolean dismissGuide(Activity activity) {
        // Guide pictures are laid over the content view as its last child, so that child is what
        // gets tapped.
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        boolean shown = false;
        // At most three taps: a guide that needs two taps returns true after the second, while one
        // still showing after three fails the assertion below. If no guide shows, the loop never
        // runs and false is returned.
        for (int taps = 0; taps < 3 && content.getChildAt(content.getChildCount() - 1) instanceof android.widget.ImageView; taps++) {
            content.getChildAt(content.getChildCount() - 1).performClick();
            shown = true;
        }
        assertFalse(content.getChildAt(content.getChildCount() - 1) instanceof android.widget.ImageView);
        return shown;
    }

    /** A finger drags the story pager from right to left: the next story shows. */
    private static void swipe(FragmentContentActivity pager) {
        android.support.v4.view.ViewPager viewPager = pager.findViewById(R.id.viewPager);
        int next = viewPager.getCurrentItem() + 1;
        // Every position is a fraction of the pager's own width, so the drag covers 80% of the
        // screen width whatever its pixel size.
        int width = viewPager.getWidth();
        long down = SystemClock.uptimeMillis();
        viewPager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, width * 0.9f, 200, 0));
        // Eight moves 5 ms apart, each 10% of the width further left, go from 90% to 10%, and the
        // up comes at 45 ms: fast and long enough for the pager to turn the page.
        for (int step = 1; step <= 8; step++) {
            viewPager.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 5, MotionEvent.ACTION_MOVE, width * (0.9f - step * 0.1f), 200, 0));
        }
        viewPager.dispatchTouchEvent(MotionEvent.obtain(down, down + 45, MotionEvent.ACTION_UP, width * 0.1f, 200, 0));
        // 50 frames of 20 ms are 1 s of Looper time; computeScroll is called each frame because
        // nothing draws under Robolectric, and it is what steps the pager's scroller to the page.
        for (int frame = 0; frame < 50; frame++) {     // the frames that draw the pager's settling scroll
            idle(20);
            viewPager.computeScroll();
        }
        // The page must have moved by exactly one from where the drag began.
        assertEquals(next, viewPager.getCurrentItem());
    }

    private static View page(FragmentContentActivity pager, int position) {
        // Pages are found by a view tag equal to their position; findViewWithTag gives null for a
        // page not yet created, and playing() would then throw.
        return pager.findViewById(R.id.viewPager).findViewWithTag(position);
    }

    private static boolean playing(FragmentContentActivity pager, int position) {
        return ((NewSVPlayerView) page(pager, position).findViewById(R.id.svPlayerView)).isPlaying();
    }

    /** From the launcher to the community page (MainActivity page 1), then a tap on its first story. */
    private FragmentContentActivity openFromCommunity() throws Exception {
        if (main == null) {
            // Launches only when no launcher exists yet; unlike openTopCard it doesn't play the
            // feed first.
            launch();
        }
        main.get().findViewById(R.id.tab_recommend).performClick();
        RecyclerView grid = main.get().findViewById(R.id.recyclerView_recommend);
        // The grid's cards arrive from a request, so the first child exists only after the reply
        // is taken in.
        AppHost.waitUntil(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();
        FragmentContentActivity pager = AppHost.next(main.get());
        AppHost.waitUntil(() -> pager.findViewById(R.id.load_image).getVisibility() == View.GONE);
        // A short idle after loading lets the first page start playing, which the pager tests
        // check at once.
        idle(100);
        return pager;
    }

    @Test
    public void storyPagerFromTheCommunity() throws Exception {
        AppHost.signInFirstUser();
        FragmentContentActivity pager = openFromCommunity();
        // The pager has its own first-run guide, separate from the launcher's.
        assertTrue(dismissGuide(pager));
        assertEquals("毕业那天在海边拍的，风很大，大家都在笑。", pager.storyText.getText().toString());
        assertTrue(playing(pager, 0));
        page(pager, 0).findViewById(R.id.main_icon_stop).performClick();
        assertFalse(playing(pager, 0));
        page(pager, 0).findViewById(R.id.main_icon_play).performClick();
        assertTrue(playing(pager, 0));

        // the next story: the same song first (阿楠's card 4)
        swipe(pager);
        assertEquals("这首歌配这部电影的结尾刚刚好。", pager.storyText.getText().toString());
        // Turning the page stops the old page's video and starts the new one's.
        assertFalse(playing(pager, 0));
        assertTrue(playing(pager, 1));

        pager.comment_btn.performClick();
        AppHost.waitUntil(() -> pager.commentList.size() == 1);
        assertEquals("求电影名", pager.commentList.get(0));
        pager.commentEditText.setText("是《海边》");
        pager.commentEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Card 4 had one comment (求电影名), so 2 counts the new one.
        AppHost.waitUntil(() -> AppHost.backend.commentCount(4) == 2);
        assertEquals("2", pager.comment_numText.getText().toString());
        pager.dialog.dismiss();

        pager.like_btn.performClick();
        AppHost.waitUntil(() -> AppHost.backend.likedSongs(1).contains(1001));
        pager.isLiked_btn.performClick();
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        AppHost.waitUntil(() -> !AppHost.backend.likedSongs(1).contains(1001));

        pager.dianZan_btn.performClick();
        // Collecting raises card 4's count from 0 to 1, which the pager shows; uncollecting brings
        // it back to 0.
        AppHost.waitUntil(() -> AppHost.backend.collectCount(4) == 1);
        assertEquals("1", pager.dianZan_numText.getText().toString());
        pager.cancelZan_btn.performClick();
        AppHost.waitUntil(() -> AppHost.backend.collectCount(4) == 0);

        waitASecond();
        pager.bottom_view.performClick();
        Thread.sleep(1000);     // the same song's stories have come; the list takes them in on the main thread only
        // One songrelate request was sent, yet the adapter is still empty: the reply is posted to
        // the main thread, not applied where it arrived.
        assertEquals(1, AppHost.backend.received("/card/songrelate").size());
        assertEquals(0, pager.recyclerView_same.getAdapter().getItemCount());
        AppHost.waitUntil(() -> pager.recyclerView_same.getChildCount() == 1);
        assertEquals("毕业那天在海边拍的，风很大，大家都在笑。",
                text(pager.recyclerView_same.getChildAt(0), R.id.storyText));
        pager.dialog_same.dismiss();

        // near the end of the 6 stories the pager asks for the next page
        swipe(pager);
        swipe(pager);
        assertEquals(1, AppHost.backend.received("/card/recommbysong").size());
        swipe(pager);
        AppHost.waitUntil(() -> AppHost.backend.received("/card/recommbysong").size() == 2);
        assertEquals(1, AppHost.backend.received("/card/recommbysong").get(1).get("page").getAsInt());

        // dislike: the pager closes and the feed moves on from its top card
        String top = text(musicFragment.instance.flingContainer.getSelectedView(), R.id.storyText);
        pager.disLike_btn.performClick();
        assertTrue(pager.isFinishing());
        AppHost.waitUntil(() -> !top.equals(text(musicFragment.instance.flingContainer.getSelectedView(), R.id.storyText)));
    }

    /** The pager's comments: scrolled to the bottom, the list asks for the next page of older ones. */
    @Test
    public void pagerCommentsAskForTheNextPage() throws Exception {
        AppHost.signInFirstUser();
        FragmentContentActivity pager = openFromCommunity();
        assertTrue(dismissGuide(pager));
        pager.comment_btn.performClick();
        Thread.sleep(1000);     // the comments have come; the list takes them in on the main thread only
        assertEquals(1, AppHost.backend.received("/card/getcomment").size());
        assertTrue(pager.commentList.isEmpty());
        // The first page holds two comments; scrolling 100 px down reaches the bottom and asks for
        // page 1, which adds none, so the list stays at 2.
        AppHost.waitUntil(() -> pager.commentList.size() == 2);
        pager.recyclerView_dialog.smoothScrollBy(0, 100);
        idle(1000);
        AppHost.waitUntil(() -> AppHost.backend.received("/card/getcomment").size() == 2);
        assertEquals(1, AppHost.backend.received("/card/getcomment").get(1).get("page").getAsInt());
        assertEquals(2, pager.commentList.size());
    }

    @Test
    public void shareACard() throws Exception {
        AppHost.signInFirstUser();
        CardContentActivity detail = openTopCard().get();
        detail.share_btn.performClick();
        // The share box is a dialog; choosing WeChat closes it, and success is then reported to
        // the backend as an otherclick with scene "share".
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.share_wechat).performClick();
        assertFalse(share.isShowing());
        AppHost.waitUntil(() -> "成功分享".equals(ShadowToast.getTextOfLatestToast()));
        AppHost.waitUntil(() -> AppHost.backend.received("/user/otherclick").size() == 1);
        assertEquals("share", AppHost.backend.received("/user/otherclick").get(0).get("scene").getAsString());
    }

    @Test
    public void publisherPage() throws Exception {
        AppHost.signInFirstUser();
        CardContentActivity detail = openTopCard().get();
        detail.userHead.performClick();
        PublisherActivity publisher = AppHost.next(detail);
        AppHost.waitUntil(() -> publisher.recyclerView_publisher.getChildCount() == 2);
        assertEquals("小北", publisher.userName.getText().toString());
        assertEquals("31", publisher.age_numText.getText().toString());
        // The gender icon is wrapped in a RoundedDrawable, so its resource is read from the source
        // bitmap it was made from.
        assertEquals(R.mipmap.icon_gender_male, shadowOf(((com.makeramen.roundedimageview.RoundedDrawable) publisher.gender.getDrawable()).getSourceBitmap()).getCreatedFromResId());
        assertEquals(View.GONE, publisher.empty_text.getVisibility());
        publisher.recyclerView_publisher.smoothScrollBy(0, 1000);
        // Stopping the scroll at the bottom is what asks for the next page.
        publisher.recyclerView_publisher.stopScroll();     // a fling stopped at the bottom asks for the next page
        // Plain sleeps rather than waitUntil, so the main Looper does not run and dataIsEmpty can
        // be checked before the empty reply is taken in.
        while (AppHost.backend.received("/card/getuserprodcard").size() < 2) {
            Thread.sleep(20);
        }
        Thread.sleep(500);      // the empty page has come, and the page takes it in on the main thread only
        assertFalse(publisher.dataIsEmpty);
        AppHost.waitUntil(() -> "暂时没有更多了".equals(ShadowToast.getTextOfLatestToast()));

        // his second story opens in the pager, among his others
        publisher.recyclerView_publisher.getChildAt(1).performClick();
        FragmentContentActivity pager = AppHost.next(publisher);
        AppHost.waitUntil(() -> pager.findViewById(R.id.load_image).getVisibility() == View.GONE);
        assertEquals("动画里最喜欢的一段。", pager.storyText.getText().toString());

        // once 小北 has deleted his stories, his page shows the empty text
        for (int card : new int[]{2, 5}) {
            // The request is signed the way the app signs its own: key is the md5 of time followed
            // by token, here "t" then user 2's token.
            String body = "{\"user_id\":2,\"time\":\"t\",\"key\":\"" + MainActivity.md5("tseedtoken0002") + "\",\"card_id\":" + card + "}";
            new OkHttpClient().newCall(new Request.Builder().url("http://api.example/card/deluserprodcard")
                    .post(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute().body().close();
        }
        // Wait a wall-clock second, since the head was already tapped on this detail.
        waitASecond();
        detail.userHead.performClick();
        PublisherActivity empty = AppHost.next(detail);
        AppHost.waitUntil(() -> empty.empty_text.getVisibility() == View.VISIBLE);
        // With no cards left, the page has no name to show either.
        assertEquals("", empty.userName.getText().toString());
    }

    /** The publisher's page closes its loading box and says 无法连接网络 when the server errs, or can't be reached in three tries. */
    @Test
    public void publisherPageThatCannotLoad() throws Exception {
        // As a guest: the publisher page loads without signing in.
        CardContentActivity detail = openTopCard().get();
        // One broken reply must close the loading box and show 无法连接网络.
        AppHost.backend.breakNext("/card/getuserprodcard", 1);
        detail.userHead.performClick();
        AppHost.next(detail);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        AppHost.waitUntil(() -> "无法连接网络".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading.isShowing());

        waitASecond();
        ShadowToast.reset();
        // With the backend stopped the request can't connect at all; a new loading box opens and
        // is closed again after the same message.
        AppHost.backend.stop();
        detail.userHead.performClick();
        AppHost.next(detail);
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(loading, again);
        AppHost.waitUntil(() -> "无法连接网络".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isShowing());
    }

    /** Does what a guest does (a tap, or Done on the comment field) and checks that login opens for it. */
    private static void sendsToLogin(Activity screen, Runnable action) {
        action.run();
        // getNextStartedActivity consumes the intent, so each call checks only the action just
        // run.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(loginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The app is left while its first-run guide still shows; the story pager's guide, later, still goes at a tap. */
    @Test
    public void aGuideLeftUnreadDoesNotHoldTheNextOne() throws Exception {
        // The first launch is left with Back while its guide still shows, then destroyed.
        ActivityController<AppCompatActivity> first = AppHost.launch();
        first.get().onBackPressed();
        first.pause().stop().destroy();
        // main is set here so openFromCommunity doesn't launch again, and the launcher's guide
        // isn't dismissed in this test.
        main = AppHost.launch();
        FragmentContentActivity pager = openFromCommunity();
        assertTrue(dismissGuide(pager));
    }

    @Test
    public void guestsLoginFirstGuideOnceAndOffline() throws Exception {
        CardContentActivity detail = openTopCard().get();
        sendsToLogin(detail, detail.like_btn::performClick);
        sendsToLogin(detail, detail.dianZan_btn::performClick);
        sendsToLogin(detail, detail.disLike_btn::performClick);
        sendsToLogin(detail, detail.share_btn::performClick);
        // The guest's collect left the button as it was, and the dislike sent them to login
        // without finishing the detail.
        assertEquals(View.VISIBLE, detail.dianZan_btn.getVisibility());
        assertFalse(detail.isFinishing());
        waitASecond();
        detail.comment_btn.performClick();
        AppHost.waitUntil(() -> detail.commentList.size() == 2);
        detail.commentEditText.setText("路过");
        sendsToLogin(detail, () -> detail.commentEditText.onEditorAction(EditorInfo.IME_ACTION_DONE));
        waitASecond();
        detail.moreStory_btn.performClick();
        waitASecond();
        sendsToLogin(detail, detail.contribute_btn::performClick);
        // The guest's top card 1 still has its 2 comments: the guest's comment was never sent.
        assertEquals(2, AppHost.backend.commentCount(1));

        // main is already set from openTopCard, so this only switches to the community tab and
        // opens its first story.
        FragmentContentActivity pager = openFromCommunity();
        assertTrue(dismissGuide(pager));
        sendsToLogin(pager, pager.like_btn::performClick);
        sendsToLogin(pager, pager.dianZan_btn::performClick);
        sendsToLogin(pager, pager.disLike_btn::performClick);
        // The share button is reached through page 0's own view.
        sendsToLogin(pager, page(pager, 0).findViewById(R.id.share_btn)::performClick);
        waitASecond();
        pager.comment_btn.performClick();
        pager.commentEditText.setText("路过");
        sendsToLogin(pager, () -> pager.commentEditText.onEditorAction(EditorInfo.IME_ACTION_DONE));
        waitASecond();
        pager.bottom_view.performClick();
        waitASecond();
        sendsToLogin(pager, pager.contribute_btn::performClick);
        pager.closeBtn.performClick();
        assertTrue(pager.isFinishing());

        // the guide shows only the first time; offline, a swipe says so and the publisher's page shows its panel
        waitASecond();
        ((RecyclerView) main.get().findViewById(R.id.recyclerView_recommend)).getChildAt(0).performClick();
        FragmentContentActivity again = AppHost.next(main.get());
        AppHost.waitUntil(() -> again.findViewById(R.id.load_image).getVisibility() == View.GONE);
        // The pager's guide shows only the first time, so this second pager has none.
        assertFalse(dismissGuide(again));
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) again.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Clearing the networks and the active network info makes the device look offline to
        // ConnectivityManager.
        network.clearAllNetworks();
        network.setActiveNetworkInfo(null);
        swipe(again);
        assertEquals("无法连接网络", ShadowToast.getTextOfLatestToast());
        waitASecond();
        again.userHead.performClick();
        PublisherActivity publisher = AppHost.next(again);
        // The publisher page checks connectivity before loading: it shows its no-network panel and
        // a dialog saying 网络连接中断.
        assertEquals(View.VISIBLE, publisher.findViewById(R.id.layout_no_network).getVisibility());
        assertEquals("网络连接中断", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
    }
}
