/*
 * Robolectric tests of the song search and the contribute flow reached from the recommend tab:
 * liked songs as candidates, keyword search with paging and cancel, failing requests, choosing a
 * song, and submitting a story with a video. setUp signs in, opens the search from the main
 * screen, taps start and polls until toCollectPlayUrlList is non-empty, so each test begins on a
 * loaded search screen held in search. type() drives the search box and submits with the IME done
 * action. Lists are laid out at a fixed size before rows are read, pickVideo hands a result back
 * to the contribute screen by hand, and dialogButton checks a confirm dialog's message before
 * pressing one of its buttons.
 */
package com.example.zijieyang.mymusicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.zijieyang.mymusicapp.Activity.MainActivity;
import com.example.zijieyang.mymusicapp.Activity.SearchActivity;
import com.example.zijieyang.mymusicapp.Activity.UserContributeActivity;
import com.pbq.imagepicker.bean.VideoItem;
import com.pbq.imagepicker.ui.video.VideoGridActivity;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchContributeTest {
    /**
     * The search screen the helpers act on. contributesAStory reassigns it to the second search
     * screen, so type() then drives that one.
     */
    private SearchActivity search;

    /** 阿楠 (likes Midnight Train) opens the community page and taps its contribute button, then 开始. */
    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        AppHost.signInFirstUser();
        AppCompatActivity main = AppHost.launch().get();
        main.findViewById(R.id.tab_recommend).performClick();
        main.findViewById(R.id.contribute_btn).performClick();
        search = AppHost.next(main);
        search.btn_start.performClick();
        // Polling for a non-empty toCollectPlayUrlList keeps tests from reading the liked list
        // before its data has arrived.
        AppHost.waitUntil(() -> !search.toCollectPlayUrlList.isEmpty());
    }

    @After
    public void tearDown() {
        AppHost.close();
    }

    @Test
    public void listsMyLikedSongsAsCandidates() {
        assertEquals(List.of("Midnight Train"), names(search.likeSongsRecyclerView));
        // no_data_img stays hidden when liked songs exist.
        assertEquals(View.GONE, search.no_data_img.getVisibility());
    }

    @Test
    public void searchesPagesAndCancels() {
        // An empty keyword switches the screen into its search state, with cancel shown and the
        // liked list hidden, but no loading dialog appears.
        type("");
        assertEquals(View.VISIBLE, search.cancel_btn.getVisibility());
        assertEquals(View.GONE, search.likeSongsRecyclerView.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        type("Train");
        // The loading dialog closing marks the end of the search request.
        AppHost.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("Midnight Train"), names(search.searchSongsRecyclerView));
        // A 10 px smooth scroll reaches the end of the one-row list, which asks for the next page.
        // The toast waited for is the answer when that page holds nothing.
        search.searchSongsRecyclerView.smoothScrollBy(0, 10);     // the end of the list: page 2 is empty
        AppHost.waitUntil(() -> "暂时没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        type("没有这首歌");
        AppHost.waitUntil(() -> search.no_data_Text.getVisibility() == View.VISIBLE);
        // Cancel returns to the liked list and hides the no-data text left by the failed search.
        search.cancel_btn.performClick();
        assertEquals(View.VISIBLE, search.likeSongsRecyclerView.getVisibility());
        assertEquals(View.GONE, search.no_data_Text.getVisibility());
        assertEquals(List.of("Midnight Train"), names(search.likeSongsRecyclerView));
    }

    /** A page of results comes in on OkHttp's thread: the list's rows change only on the main thread, where it reads them. */
    @Test
    public void resultsReachTheListOnTheMainThread() throws Exception {
        type("Train");
        // The sleep is wall-clock time, so OkHttp's thread can finish while the main Looper stays
        // still. Zero rows then means the results are not placed on the list from that thread.
        Thread.sleep(1000);     // the page has come; the main Looper hasn't run
        // The backend recorded exactly one search call, so the request was made and answered.
        assertEquals(1, AppHost.backend.received("/music/search").size());
        assertEquals(0, search.searchSongsRecyclerView.getAdapter().getItemCount());
        AppHost.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("Midnight Train"), names(search.searchSongsRecyclerView));
    }

    /** The backend can't be reached: the search tries three times in all, then closes its loading and says so. */
    @Test
    public void anUnreachableSearchClosesItsLoadingAndSaysSo() {
        // With the backend stopped, the wait ends only once the app has given up and closed its
        // loading dialog.
        AppHost.backend.stop();
        type("Train");
        AppHost.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("无法连接网络", ShadowToast.getTextOfLatestToast());
    }

    /** The server answers the search with an error status: the loading closes, the user is told, and a new search works. */
    @Test
    public void aServerErrorClosesTheSearchsLoadingAndSaysSo() {
        // A failure is arranged for the search path. The identical second search then succeeding
        // shows the screen recovered from the error.
        AppHost.backend.breakNext("/music/search", 1);
        type("Train");
        AppHost.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("无法连接网络", ShadowToast.getTextOfLatestToast());
        type("Train");
        AppHost.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("Midnight Train"), names(search.searchSongsRecyclerView));
    }

    /** 换歌 opens the search while the backend can't be reached: the liked songs are tried three times, then it says so. */
    @Test
    public void anUnreachableBackendStopsAskingForTheLikedSongs() throws Exception {
        UserContributeActivity contribute = openContribute();
        AppHost.backend.stop();
        contribute.findViewById(R.id.search_btn).performClick();
        SearchActivity again = AppHost.next(contribute);
        AppHost.waitUntil(() -> "无法连接网络".equals(ShadowToast.getTextOfLatestToast()));
        // No play URLs were collected, because the liked-song request never succeeded.
        assertTrue(again.toCollectPlayUrlList.isEmpty());
    }

    @Test
    public void picksASongToContributeWith() throws Exception {
        type("星河");        // 星河电台 has no play URL
        AppHost.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The recommend button on a song without a play URL only shows a toast, and no screen is
        // started.
        row(search.searchSongsRecyclerView, 0).findViewById(R.id.recommend_btn).performClick();
        assertEquals("我们正在全力争取这首歌的版权", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
        // Cancel brings the liked list back, so openContribute taps its first row and the
        // contribute screen shows that song and singer.
        search.cancel_btn.performClick();
        UserContributeActivity contribute = openContribute();
        assertEquals("Midnight Train", ((TextView) contribute.findViewById(R.id.songNameTextTwo)).getText().toString());
        assertEquals("The Lanterns", ((TextView) contribute.findViewById(R.id.singerNameTextTwo)).getText().toString());
    }

    @Test
    public void contributesAStory() throws Exception {
        UserContributeActivity contribute = openContribute();
        AppHost.waitUntil(() -> !contribute.playUrlList.isEmpty());     // /card/bgm answered with the song
        // The id held after the first reply is 1002. The submission below is checked for 1001, so
        // the song change has to replace it.
        assertEquals(1002, contribute.mixSongId);
        contribute.findViewById(R.id.search_btn).performClick();    // 换歌: the search hands 海边的风 back
        search = AppHost.next(contribute);
        // The search is given the contribute screen as its caller. Picking a row then finishes the
        // search, as asserted below, instead of opening another screen.
        shadowOf(search).setCallingActivity(contribute.getComponentName());
        type("海边");
        AppHost.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        row(search.searchSongsRecyclerView, 0).findViewById(R.id.recommend_btn).performClick();
        assertTrue(search.isFinishing());
        // The result is delivered by hand: the intent contribute started for a result is paired
        // with the search's result code and result intent.
        shadowOf(contribute).receiveResult(shadowOf(contribute).getNextStartedActivityForResult().intent,
                shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("海边的风", contribute.songNameText.getText().toString());
        // After btn_start, the contribute button reports what is still missing in turn: first the
        // video, then the story.
        contribute.findViewById(R.id.btn_start).performClick();
        contribute.findViewById(R.id.contribute_btn).performClick();
        assertEquals("请添加视频", ShadowToast.getTextOfLatestToast());
        contribute.findViewById(R.id.sendVideo_btn).performClick();
        // With null content, pickVideo answers RESULT_CANCELED with no data, which gives the "not
        // chosen" toast.
        pickVideo(contribute, null);
        assertEquals("还没选择视频哦", ShadowToast.getTextOfLatestToast());
        contribute.findViewById(R.id.sendVideo_btn).performClick();
        pickVideo(contribute, "a small video");
        // The picked item's 7000 ms is shown as 0:07.
        assertEquals("0:07", contribute.videoLongText.getText().toString());
        contribute.findViewById(R.id.contribute_btn).performClick();
        assertEquals("请写下你的故事", ShadowToast.getTextOfLatestToast());
        // Row 2 of the tab list picks a tag before the story is written.
        row(contribute.findViewById(R.id.recyclerView_tab), 2).performClick();
        ((EditText) contribute.findViewById(R.id.story_edit)).setText("那年夏天的火车");
        // The counter shows the story's length in characters, and the seven Chinese characters
        // give 7.
        assertEquals("7", contribute.wordNumText.getText().toString());
        contribute.radio_btn.performClick();        // keep the video's own sound
        contribute.findViewById(R.id.contribute_btn).performClick();
        dialogButton(R.id.positive_btn, "故事信息如已确认无误\n那么现在就提交投稿了哦~");
        AppHost.waitUntil(contribute::isFinishing);
        assertEquals("投稿成功，请耐心等待视频上传", ShadowToast.getTextOfLatestToast());
        // The story and mixsongid are read from what the backend received. The video upload
        // arrives later, so its record is polled.
        assertEquals("那年夏天的火车", AppHost.backend.storiesOf(1).get(0));
        assertEquals(1001, AppHost.backend.received("/card/uploadinfo").get(0).get("mixsongid").getAsInt());
        AppHost.waitUntil(() -> AppHost.backend.latestUploadOf(1).equals("弹唱翻唱 0 a small video"));
    }

    @Test
    public void refusesWhileAnUploadIsUnderWay() throws Exception {
        String time = "2024-05-20 13:14:15";
        // The key is MainActivity.md5 of the time string followed by the user's token, and the
        // story is posted straight to the backend. The user therefore already has an upload on
        // record before the screen opens.
        String json = "{\"user_id\":1,\"time\":\"" + time + "\",\"key\":\"" + MainActivity.md5(time + "seedtoken0001")
                + "\",\"story\":\"上一个故事\",\"mixsongid\":1001,\"my_tag\":\"ACG\"}";
        new OkHttpClient().newCall(new Request.Builder().url("http://cards.example/card/uploadinfo")
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute();
        UserContributeActivity contribute = openContribute();
        contribute.findViewById(R.id.btn_start).performClick();
        contribute.findViewById(R.id.sendVideo_btn).performClick();
        pickVideo(contribute, "another video");
        ((EditText) contribute.findViewById(R.id.story_edit)).setText("又一个故事");
        contribute.findViewById(R.id.contribute_btn).performClick();
        dialogButton(R.id.positive_btn, "故事信息如已确认无误\n那么现在就提交投稿了哦~");
        // Polled, because the refusal comes only after the submission's request completes.
        AppHost.waitUntil(() -> "您已有视频在后台上传，请稍后投稿".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(contribute.isFinishing());
        // The backend still holds the earlier story, so the second one was not stored.
        assertEquals("上一个故事", AppHost.backend.storiesOf(1).get(0));
    }

    @Test
    public void abandonsAContribution() throws Exception {
        UserContributeActivity contribute = openContribute();
        contribute.findViewById(R.id.btn_start).performClick();
        // The first back press is answered with the negative button and the screen stays. The
        // second is confirmed, and the screen finishes with a toast.
        toolbarBack(contribute);
        dialogButton(R.id.negative_btn, "取消后，卡片内容将丢失\n是否取消编辑？");
        assertFalse(contribute.isFinishing());
        toolbarBack(contribute);
        dialogButton(R.id.positive_btn, "取消后，卡片内容将丢失\n是否取消编辑？");
        assertTrue(contribute.isFinishing());
        assertEquals("已取消", ShadowToast.getTextOfLatestToast());
    }

    /** The toolbar's navigation button (its only ImageButton). */
    private static void toolbarBack(Activity contribute) {
        Toolbar toolbar = contribute.findViewById(R.id.toolbar);
        // Every ImageButton child is clicked. With one navigation button in the toolbar, that is a
        // single back press.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    private UserContributeActivity openContribute() throws Exception {
        // Row 0 of the liked list opens the contribute screen for that song, the only liked song
        // in these tests.
        row(search.likeSongsRecyclerView, 0).findViewById(R.id.recommend_btn).performClick();
        return AppHost.next(search);
    }

    /** The app started the picker for request 300; it hands back a small file (7 s long) or, with no content, a cancel. */
    private void pickVideo(Activity contribute, String content) throws Exception {
        // Takes the newest intent started for a result and checks that it targets
        // VideoGridActivity before answering it.
        ShadowActivity.IntentForResult started = shadowOf(contribute).getNextStartedActivityForResult();
        assertEquals(VideoGridActivity.class.getName(), started.intent.getComponent().getClassName());
        Intent result = null;
        if (content != null) {
            File video = File.createTempFile("story", ".mp4");
            Files.write(video.toPath(), content.getBytes());
            // The temporary file is removed when the test JVM exits.
            video.deleteOnExit();
            VideoItem item = new VideoItem();
            item.path = video.getPath();
            item.timeLong = 7000;
            item.size = video.length();
            ArrayList<VideoItem> items = new ArrayList<>();
            items.add(item);
            result = new Intent().putExtra("extra_result_items", items);
        }
        // On success the answer is result code 1003, with the items under extra_result_items. A
        // cancel sends RESULT_CANCELED and null data.
        shadowOf(contribute).receiveResult(started.intent, content == null ? Activity.RESULT_CANCELED : 1003, result);
    }

    /** Taps the search box, types the keyword and presses the keyboard's 完成 (IME action 6). */
    private void type(String keyword) {
        // The click puts the screen into search mode first. setText and IME_ACTION_DONE then
        // submit the keyword, and an empty one sends nothing.
        search.search_edit.performClick();
        search.search_edit.setText(keyword);
        search.search_edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static View row(RecyclerView list, int position) {
        lay(list);
        // findViewByPosition returns null for a position outside what fits in the 1920 px height
        // after layout.
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static List<String> names(RecyclerView list) {
        lay(list);
        List<String> names = new ArrayList<>();
        // Only laid-out children are read, so the result is the visible names in screen order.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.song_name)).getText().toString());
        }
        return names;
    }

    private static void lay(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private static void dialogButton(int id, String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is checked first, so the button pressed is on the dialog the test expects.
        assertEquals(message, ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(id).performClick();
    }
}
