/*
 * Checks the two story screens opened from the mine panel, MyStoryActivity and
 * ParticipateActivity, against AppHost.backend. open signs a user in, launches MainActivity and
 * calls enter. enter clicks the panel entry, takes the started screen and waits until its
 * LoadingDialog closes, which marks the first page as handled. Tests then read cardIdList, row
 * views and dialogs, and query the backend's recorded requests and stored stories. Some tests
 * prepare backend state first over plain HTTP through post and startUpload. Others stop or break
 * the backend, or hold its lock, to drive the failure and threading paths.
 */
package com.example.zijieyang.mymusicapp;

import static com.example.zijieyang.mymusicapp.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.zijieyang.mymusicapp.Activity.FragmentContentActivity;
import com.example.zijieyang.mymusicapp.Activity.MainActivity;
import com.example.zijieyang.mymusicapp.Activity.MyStoryActivity;
import com.example.zijieyang.mymusicapp.Activity.ParticipateActivity;
import com.example.zijieyang.mymusicapp.Activity.SearchActivity;
import com.example.zijieyang.mymusicapp.Activity.loginActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

/**
 * 我的故事 (MyStoryActivity) and 参与的故事 (ParticipateActivity), opened from the mine panel against the stand-in
 * backend. 小北 (seed user 2) has stories 7 (pending), 8 (rejected), 2 and 5 (approved); 阿楠 (user 1) commented on
 * or liked 小北's 2 and 5.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")      // the grids space their rows in pixels of a 1080-wide phone
public class MyStoriesTest {
    /**
     * The MainActivity of the latest launch; enter clicks its entries, and each open replaces it
     * with a fresh launch.
     */
    private AppCompatActivity main;

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    @After
    public void tearDown() {
        AppHost.close();
    }

    @Test
    public void myStoriesShowTheirAuditStatesAndPageToTheEnd() throws Exception {
        MyStoryActivity mine = open(2, "seedtoken0002", R.id.my_story_text);
        RecyclerView list = mine.findViewById(R.id.recyclerView_mine);
        // The first page lists user 2's cards in the backend's order: 7, 8, 2 and 5.
        assertEquals(List.of(7, 8, 2, 5), mine.cardIdList);
        assertEquals(View.GONE, mine.no_data_img.getVisibility());
        // the last row in full view asks for the next page, which is empty
        list.smoothScrollToPosition(3);
        idleFor(1000);
        AppHost.waitUntil(() -> "暂时没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of(7, 8, 2, 5), mine.cardIdList);

        // Rows 0, 1 and 2 are cards 7, 8 and 2: pending, rejected and approved.
        View pending = row(list, 0), rejected = row(list, 1), approved = row(list, 2);
        assertEquals("审核中", text(pending, R.id.auditText));
        // A pending story offers neither the menu nor delete.
        assertEquals(View.INVISIBLE, pending.findViewById(R.id.operate_btn).getVisibility());
        assertEquals(View.INVISIBLE, pending.findViewById(R.id.delete_btn).getVisibility());
        assertEquals("审核未通过", text(rejected, R.id.auditText));
        assertEquals(View.VISIBLE, rejected.findViewById(R.id.delete_btn).getVisibility());
        // A rejected story gets the cover overlay and its own delete button but no menu.
        assertEquals(View.VISIBLE, rejected.findViewById(R.id.coverView).getVisibility());
        assertEquals(View.INVISIBLE, rejected.findViewById(R.id.operate_btn).getVisibility());
        // An approved story hides its audit label and shows the menu button.
        assertEquals(View.INVISIBLE, approved.findViewById(R.id.auditText).getVisibility());
        assertEquals(View.VISIBLE, approved.findViewById(R.id.operate_btn).getVisibility());
        assertEquals("第一次去看现场，整个场子都在跟着唱。", text(approved, R.id.storyText));
        assertEquals("小北", text(approved, R.id.userName));
    }

    @Test
    public void aStoryOpensInTheStoryPagerUnlessItIsStillBeingMade() throws Exception {
        // The upload started first puts card 9 at the head of the list.
        startUpload();      // 小北's new story (card 9) has no video yet
        MyStoryActivity mine = open(2, "seedtoken0002", R.id.my_story_text);
        RecyclerView list = mine.findViewById(R.id.recyclerView_mine);
        assertEquals(List.of(9, 7, 8, 2, 5), mine.cardIdList);
        // Row 3 is card 2, with song 1002. Pressing it opens FragmentContentActivity with
        // whereEnter 3 for this screen, its index, and the full id and video lists, so the pager
        // can move between stories.
        row(list, 3).performClick();
        Intent pager = shadowOf(mine).getNextStartedActivity();
        assertEquals(FragmentContentActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(3, pager.getIntExtra("whereEnter", 0));
        assertEquals(2, pager.getIntExtra("cardId", 0));
        assertEquals(1002, pager.getIntExtra("mixsongid", 0));
        assertEquals(3, pager.getIntExtra("positionDex", -1));
        assertEquals(mine.cardIdList, pager.getIntegerArrayListExtra("cardIdList"));
        assertEquals(mine.videoUrlList, pager.getStringArrayListExtra("videoUrlList"));

        // a second tap within a second is ignored; later, the story still being made only says so
        row(list, 0).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        // Thread.sleep rather than idleFor: the one-second gap has to pass in real time for the
        // next tap to count.
        Thread.sleep(1000);
        row(list, 0).performClick();
        assertEquals("故事生成中", ShadowToast.getTextOfLatestToast());
        // Card 9 has no video yet, so the tap only shows the in-progress toast and starts nothing.
        assertNull(shadowOf(mine).getNextStartedActivity());
    }

    @Test
    public void myStorysMenuSharesAndDeletesAndARejectedOneIsDeletedFromItsButton() throws Exception {
        MyStoryActivity mine = open(2, "seedtoken0002", R.id.my_story_text);
        RecyclerView list = mine.findViewById(R.id.recyclerView_mine);
        // Row 2's operate_btn opens the bottom menu that the screen keeps in its dialog field.
        row(list, 2).findViewById(R.id.operate_btn).performClick();
        shareAndDelete(mine.dialog);
        assertEquals(List.of(7, 8, 5), mine.cardIdList);
        // The backend deletes asynchronously; its stored story texts for user 2 are polled until
        // three are left.
        AppHost.waitUntil(() -> AppHost.backend.storiesOf(2).size() == 3);
        assertFalse(AppHost.backend.storiesOf(2).contains("第一次去看现场，整个场子都在跟着唱。"));

        // 取消 keeps the rejected story, 确定 deletes it
        row(list, 1).findViewById(R.id.delete_btn).performClick();
        // The delete button's confirm dialog message is read from the dialog's content view.
        assertEquals("确定删除该故事？", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.dialog_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.negative_btn).performClick();
        assertEquals(List.of(7, 8, 5), mine.cardIdList);
        row(list, 1).findViewById(R.id.delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(7, 5), mine.cardIdList);
        // After deleting, only the pending story's text and card 5's text remain for user 2.
        AppHost.waitUntil(() -> AppHost.backend.storiesOf(2).equals(List.of("还在审核的一段旅行视频。", "动画里最喜欢的一段。")));
    }

    @Test
    public void storiesITookPartInOpenShareAndLeaveTheList() throws Exception {
        // User 1 took part in cards 5 and 2, listed in that order.
        ParticipateActivity taken = open(1, "seedtoken0001", R.id.participate_text);
        RecyclerView list = taken.findViewById(R.id.recyclerView_participate);
        assertEquals(List.of(5, 2), taken.cardIdList);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.operate_btn).getVisibility());
        assertEquals("动画里最喜欢的一段。", text(row(list, 0), R.id.storyText));
        row(list, 0).performClick();
        Intent pager = shadowOf(taken).getNextStartedActivity();
        assertEquals(FragmentContentActivity.class.getName(), pager.getComponent().getClassName());
        // The same pager is opened with whereEnter 2, which tells it the story came from this
        // screen.
        assertEquals(2, pager.getIntExtra("whereEnter", 0));
        assertEquals(5, pager.getIntExtra("cardId", 0));

        row(list, 1).findViewById(R.id.operate_btn).performClick();
        shareAndDelete(taken.dialog);
        assertEquals(List.of(5), taken.cardIdList);
        // Leaving sends exactly one request to the deluserparticipate path.
        AppHost.waitUntil(() -> AppHost.backend.received("/card/deluserparticipate").size() == 1);
        // opened again, the list comes from the backend without it
        ParticipateActivity again = enter(R.id.participate_text);
        assertEquals(List.of(5), again.cardIdList);
    }

    @Test
    public void contributingOpensTheSongSearchOrTheLoginAfterLoggingOut() throws Exception {
        MyStoryActivity mine = open(2, "seedtoken0002", R.id.my_story_text);
        ParticipateActivity taken = enter(R.id.participate_text);
        // On both screens contribute_btn opens SearchActivity with scene mainpage and mixSongId 0,
        // meaning no song is chosen yet.
        for (Activity screen : new Activity[]{mine, taken}) {
            screen.findViewById(R.id.contribute_btn).performClick();
            Intent search = shadowOf(screen).getNextStartedActivity();
            assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
            assertEquals("mainpage", search.getStringExtra("scene"));
            assertEquals(0, search.getIntExtra("mixSongId", -1));
        }
        // Clearing the flag directly is enough: with isLogin false, the same button opens
        // loginActivity instead.
        MainActivity.instance.isLogin = false;      // logged out, as accountActivity does
        for (Activity screen : new Activity[]{mine, taken}) {
            screen.findViewById(R.id.contribute_btn).performClick();
            assertEquals(loginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aFailedUploadIsToldAndEmptyOrRefusedListsSaySo() throws Exception {
        // the last upload's video came in empty: the story failed, and the list says so
        String session = startUpload();
        // An empty body sent to uploadvideo for that session; the key is md5 of the time "t"
        // followed by user 2's token.
        post("/card/uploadvideo?user_id=2&time=t&key=" + MainActivity.md5("tseedtoken0002") + "&session_id=" + session, "");
        // The failure is recorded asynchronously, so card 9's detail is polled until its audit is
        // -1, which the list then shows as not approved.
        AppHost.waitUntil(() -> post("/card/detail", "{\"card_list\":[9]}").getAsJsonArray("data").get(0)
                .getAsJsonObject().get("audit").getAsInt() == -1);
        MyStoryActivity mine = open(2, "seedtoken0002", R.id.my_story_text);
        assertEquals("您上次的视频未上传成功，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals("审核未通过", text(row(mine.findViewById(R.id.recyclerView_mine), 0), R.id.auditText));

        // a new user has no stories of either kind
        post("/user/sendmsg", "{\"account\":\"13800000009\"}");
        JsonObject user = post("/register", "{\"account\":\"13800000009\",\"verification_code\":\""
                + AppHost.backend.lastSmsCode("13800000009") + "\"}").getAsJsonObject("data");
        MyStoryActivity none = open(user.get("user_id").getAsInt(), user.get("token").getAsString(), R.id.my_story_text);
        // An empty list shows no_data_img and keeps nullText hidden, which tells an empty list
        // apart from a failed load.
        assertEquals(View.VISIBLE, none.no_data_img.getVisibility());
        ParticipateActivity noneTaken = enter(R.id.participate_text);
        assertEquals(View.VISIBLE, noneTaken.no_data_img.getVisibility());
        assertEquals(View.GONE, noneTaken.nullText.getVisibility());

        // a login the backend no longer takes: the list can't load
        ParticipateActivity refused = open(2, "oldtoken", R.id.participate_text);
        assertEquals(View.VISIBLE, refused.nullText.getVisibility());
    }

    /** A page comes in on OkHttp's thread: the grid's lists change only on the main thread, where the grid reads them. */
    @Test
    public void aPageReachesEachGridOnTheMainThread() throws Exception {
        AppHost.signIn(2, "seedtoken0002", "", "");
        main = AppHost.launch().get();
        int[][] screens = {{R.id.my_story_text, R.id.recyclerView_mine}, {R.id.participate_text, R.id.recyclerView_participate}};
        String[] paths = {"/card/getuserprodcard", "/card/getuserparticipate"};
        for (int i = 0; i < 2; i++) {
            Activity screen;
            synchronized (AppHost.backend) {        // it answers one request at a time: the page comes once the screen is up
                main.findViewById(screens[i][0]).performClick();
                screen = AppHost.next(main);
            }
            RecyclerView list = screen.findViewById(screens[i][1]);
            // After a second the request has been answered, but the adapter still has no items
            // because the main Looper has not run to apply them.
            Thread.sleep(1000);     // the page has come; the main Looper hasn't run
            assertEquals(1, AppHost.backend.received(paths[i]).size());
            assertEquals(0, list.getAdapter().getItemCount());
            // waitUntil lets the Looper run; once the loading dialog closes, the page has been
            // applied on the main thread.
            AppHost.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertTrue(list.getAdapter().getItemCount() > 0);
        }
    }

    /** The backend can't be reached: each list tries three times in all, then closes its loading and says so. */
    @Test
    public void anUnreachableBackendClosesEachListsLoadingAndSaysSo() throws Exception {
        AppHost.signIn(2, "seedtoken0002", "", "");
        main = AppHost.launch().get();
        // With the backend stopped, enter still returns because the loading dialog closes after
        // the failed attempts; each screen is finished before the next entry.
        AppHost.backend.stop();
        for (int entry : new int[]{R.id.my_story_text, R.id.participate_text}) {
            Activity screen = enter(entry);
            assertEquals("无法连接网络", ShadowToast.getTextOfLatestToast());
            screen.finish();
        }
    }

    /** The server answers a list with an error status: the loading closes, the user is told, and the next opening loads. */
    @Test
    public void aServerErrorClosesEachListsLoadingAndSaysSo() throws Exception {
        AppHost.signIn(2, "seedtoken0002", "", "");
        main = AppHost.launch().get();
        // breakNext fails only the next request on each path, so both lists open empty with the
        // toast and the third opening loads all four cards.
        AppHost.backend.breakNext("/card/getuserprodcard", 1);
        AppHost.backend.breakNext("/card/getuserparticipate", 1);
        MyStoryActivity mine = enter(R.id.my_story_text);
        assertEquals("无法连接网络", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), mine.cardIdList);
        ParticipateActivity taken = enter(R.id.participate_text);
        assertEquals("无法连接网络", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), taken.cardIdList);
        assertEquals(List.of(7, 8, 2, 5), this.<MyStoryActivity>enter(R.id.my_story_text).cardIdList);
    }

    /** The bottom menu of one story: 分享 reports the share, 删除 asks first, then the story goes from the list. */
    private static void shareAndDelete(Dialog menu) {
        // The menu's two rows are 分享 then 删除, in that order.
        RecyclerView rows = menu.findViewById(R.id.recyclerView_dialog);
        assertEquals("分享", text(row(rows, 0), R.id.song_name));
        assertEquals("删除", text(row(rows, 1), R.id.song_name));
        row(rows, 0).performClick();
        // Sharing is reported to the user/otherclick path; the test polls until a click with scene
        // share has arrived.
        AppHost.waitUntil(() -> AppHost.backend.received("/user/otherclick").stream()
                .anyMatch(click -> click.get("scene").getAsString().equals("share")));
        row(rows, 1).performClick();
        // 删除 opens a confirm dialog; accepting it toasts, removes the card and closes the menu.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("确定删除该卡片？", text(warning.findViewById(android.R.id.content), R.id.dialog_message));
        warning.findViewById(R.id.positive_btn).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isShowing());
    }

    /** The app starts logged in as the user, and the mine panel entry opens its screen: loading, then its first page. */
    private <T extends Activity> T open(int userId, String token, int entry) throws Exception {
        AppHost.signIn(userId, token, "", "");
        main = AppHost.launch().get();
        return enter(entry);
    }

    /**
     * The LoadingDialog must be the newest dialog right after the screen starts, and waiting until
     * it closes means the first page was handled.
     */
    private <T extends Activity> T enter(int entry) throws Exception {
        main.findViewById(entry).performClick();
        T screen = AppHost.next(main);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        AppHost.waitUntil(() -> !loading.isShowing());
        return screen;
    }

    /** 小北 starts a story on song 1001; its video hasn't come yet. Returns the upload session. */
    private static String startUpload() {
        // Signs the request for user 2 with md5 of "t" plus the token and starts a story on song
        // 1001; the reply's session_id is needed for the later video upload.
        return post("/card/uploadinfo", "{\"user_id\":2,\"time\":\"t\",\"key\":\"" + MainActivity.md5("tseedtoken0002")
                + "\",\"mixsongid\":1001,\"story\":\"新的一段\"}").getAsJsonObject("data").get("session_id").getAsString();
    }

    /**
     * A synchronous POST whose reply must be a JSON object; an IOException is rethrown as an
     * AssertionError so the test fails at the call.
     */
    private static JsonObject post(String path, String json) {
        try {
            String reply = new OkHttpClient().newCall(new Request.Builder().url("http://api.example" + path)
                    .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute().body().string();
            return JsonParser.parseString(reply).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * scrollToPosition, then 100 ms of Looper time, lays the row out so that
     * findViewHolderForAdapterPosition has a holder to return.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idleFor(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Advances the paused main Looper's clock by millis and runs the tasks due by then.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
