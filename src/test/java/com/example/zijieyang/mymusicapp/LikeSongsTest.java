/*
 * Drives the liked-songs screen under Robolectric. setUp first posts three more liked songs for
 * user 1 over plain HTTP, then signs that user in, opens likeSongsActivity from the main screen's
 * entry and waits for its binder. The tests click list rows and player buttons, then move the
 * paused main Looper's clock with idleFor so that callbacks and playback progress run. They check
 * the bottom player bar, the toasts, the binder's play position and the likes recorded by
 * AppHost.backend. The helpers row and shownSongs force a layout pass so that view holders exist
 * for the positions they read.
 */
package com.example.zijieyang.mymusicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.example.zijieyang.mymusicapp.Activity.MainActivity;
import com.example.zijieyang.mymusicapp.Activity.likeSongsActivity;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LikeSongsTest {
    /**
     * Assigned in setUp only once its binder is non-null; the tests read its public views and
     * fields directly.
     */
    private likeSongsActivity songs;

    /** 阿楠 also likes 1006 (no play URL), 1003 and 1001, then opens 我喜欢的歌 from the mine panel. */
    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        String time = "2024-05-20 13:14:15";
        // The key is MainActivity.md5 of the time string followed by user 1's token, so the
        // request carries the same kind of signature the app builds; the data array lists the
        // mixsongids to add to that user's likes.
        String json = "{\"user_id\":1,\"time\":\"" + time + "\",\"key\":\"" + MainActivity.md5(time + "seedtoken0001")
                + "\",\"data\":[{\"mixsongid\":1006},{\"mixsongid\":1003},{\"mixsongid\":1001}]}";
        // Sent synchronously with execute() before sign-in, so the list the screen loads on
        // opening already holds these songs.
        new OkHttpClient().newCall(new Request.Builder().url("http://api.example/collection")
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute();
        AppHost.signInFirstUser();
        AppCompatActivity main = AppHost.launch().get();
        main.findViewById(R.id.like_songs_text).performClick();
        songs = AppHost.next(main);
        // binder is filled in after the screen starts, not during the click; every test calls
        // binder.getPlayPosition, so setUp must not return while it is still null.
        AppHost.waitUntil(() -> songs.binder != null);
    }

    @After
    public void tearDown() {
        AppHost.close();
    }

    @Test
    public void listsMyLikedSongsAndPlaysOne() {
        assertEquals(List.of("海边的风", "旧街灯", "星河电台", "Midnight Train"), shownSongs());
        assertEquals(View.GONE, songs.bottomLayout.getVisibility());
        row(0).performClick();
        // idleFor(0) runs only the main-Looper tasks already due, letting the click's posted work
        // finish without letting any playback time pass.
        idleFor(0);
        assertEquals(View.VISIBLE, songs.bottomLayout.getVisibility());
        assertEquals(View.VISIBLE, songs.continue_btn.getVisibility());
        assertEquals("海边的风", songs.song_name.getText().toString());
        assertEquals("林一", songs.singer_name.getText().toString());
        // the song's own cover (the stand-in backend draws 1001's in #4db6ac; Glide's disk cache keeps it as a JPEG)
        AppHost.waitUntil(() -> songs.cover_photo.getDrawable().getCurrent() instanceof GlideBitmapDrawable);
        Bitmap cover = ((GlideBitmapDrawable) songs.cover_photo.getDrawable().getCurrent()).getBitmap();
        // The centre pixel is sampled so that edges and rounding of the image cannot affect the
        // colour check.
        int pixel = cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2);
        // The absolute differences from 0x4D, 0xB6 and 0xAC are summed, so small shifts from
        // re-encoding still pass: channels off by 3, 4 and 4 give 11, which is under 12.
        assertTrue(Math.abs(Color.red(pixel) - 0x4D) + Math.abs(Color.green(pixel) - 0xB6) + Math.abs(Color.blue(pixel) - 0xAC) < 12);
        int start = songs.binder.getPlayPosition();
        idleFor(1000);
        // Exact equality holds because play position follows the Looper's fake clock: 1000 ms of
        // idle adds exactly 1000 ms.
        assertEquals(start + 1000, songs.binder.getPlayPosition());
    }

    @Test
    public void pausesResumesSeeksAndMovesOn() {
        row(0).performClick();
        idleFor(0);
        // While a song plays, continue_btn is the one shown; clicking it pauses and swaps in
        // pause_btn, and the position must then stay fixed across 2 s of idle.
        songs.continue_btn.performClick();
        assertEquals(View.VISIBLE, songs.pause_btn.getVisibility());
        int paused = songs.binder.getPlayPosition();
        idleFor(2000);
        assertEquals(paused, songs.binder.getPlayPosition());
        songs.pause_btn.performClick();
        idleFor(1000);
        // pause_btn resumes playback; the check uses at least, not equals, because resuming
        // happens before the idle starts.
        assertTrue(songs.binder.getPlayPosition() >= paused + 1000);

        // the bar's length is the song's (10 s); dragging it seeks
        SeekBar bar = songs.findViewById(R.id.mSeekBar);
        // The bar's max is set to the song's duration once it is known, which is 10000 ms here.
        AppHost.waitUntil(() -> bar.getMax() == 10000);
        bar.setProgress(9000);
        // setProgress alone does not seek; the screen seeks from onStopTrackingTouch, so the test
        // calls the listener as a finished drag would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idleFor(0);
        assertEquals(9000, songs.binder.getPlayPosition());
        // the song ends: the next one plays by itself
        idleFor(1500);
        assertEquals("旧街灯", songs.song_name.getText().toString());
        assertTrue(songs.binder.getPlayPosition() > 0);

        // next after the last song wraps to the first
        row(3).performClick();
        idleFor(0);
        assertEquals("Midnight Train", songs.song_name.getText().toString());
        songs.findViewById(R.id.next_btn).performClick();
        idleFor(0);
        assertEquals("海边的风", songs.song_name.getText().toString());
    }

    @Test
    public void aSongWithoutPlayUrlIsSkipped() {
        row(2).performClick();
        idleFor(0);
        assertEquals("我们正在全力争取这首歌的版权", ShadowToast.getTextOfLatestToast());
        assertEquals("Midnight Train", songs.song_name.getText().toString());
        assertEquals("The Lanterns", songs.singer_name.getText().toString());
        assertTrue(songs.prepared);
    }

    @Test
    public void aListWithNothingPlayableStopsAtTheNotice() {
        // The first batch_btn click turns on selection, so the row clicks that follow tick boxes
        // instead of playing; the second click deletes the ticked rows.
        TextView batch = songs.findViewById(R.id.batch_btn);
        batch.performClick();
        row(0).performClick();
        row(1).performClick();
        row(3).performClick();
        batch.performClick();
        idleFor(0);
        // Only the song without a URL is left, so there is nothing to fall through to: the toast
        // shows and prepared stays false.
        assertEquals(List.of("星河电台"), shownSongs());
        row(0).performClick();
        idleFor(0);
        assertEquals("我们正在全力争取这首歌的版权", ShadowToast.getTextOfLatestToast());
        assertFalse(songs.prepared);
    }

    @Test
    public void removesThePlayingSongAndSeveralAtOnce() {
        // batch delete before anything plays: the song goes, nothing starts
        TextView batch = songs.findViewById(R.id.batch_btn);
        batch.performClick();
        row(2).performClick();
        assertTrue(((CheckBox) row(2).findViewById(R.id.check_box)).isChecked());
        batch.performClick();
        idleFor(0);
        // Nothing was playing, so deleting leaves the bottom player hidden.
        assertEquals(List.of("海边的风", "旧街灯", "Midnight Train"), shownSongs());
        assertEquals(View.GONE, songs.bottomLayout.getVisibility());

        // removing the playing song plays the one after it; after the last, the first
        row(1).performClick();
        idleFor(0);
        songs.findViewById(R.id.delete_btn).performClick();
        idleFor(0);
        assertEquals(List.of("海边的风", "Midnight Train"), shownSongs());
        assertEquals("Midnight Train", songs.song_name.getText().toString());
        songs.findViewById(R.id.delete_btn).performClick();
        idleFor(0);
        assertEquals("海边的风", songs.song_name.getText().toString());
        // The likes kept by the backend change asynchronously, so the test polls until only 1001
        // is left.
        AppHost.waitUntil(() -> AppHost.backend.likedSongs(1).equals(List.of(1001)));

        // a batch with the playing song in it empties the list
        batch.performClick();
        row(0).performClick();
        batch.performClick();
        idleFor(0);
        // Deleting every remaining row toasts that the list is empty and hides the player bar.
        assertEquals("歌单为空", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), shownSongs());
        assertEquals(View.GONE, songs.bottomLayout.getVisibility());
        AppHost.waitUntil(() -> AppHost.backend.likedSongs(1).isEmpty());
    }

    @Test
    public void removingTheSongBeforeThePlayingOneLetsItPlayOn() {
        row(1).performClick();
        // After 3000 ms of playback at row 1, removing row 0 shifts the playing song to index 0
        // without restarting it.
        idleFor(3000);
        TextView batch = songs.findViewById(R.id.batch_btn);
        batch.performClick();
        row(0).performClick();
        batch.performClick();
        idleFor(0);
        assertEquals(List.of("旧街灯", "星河电台", "Midnight Train"), shownSongs());
        assertEquals("旧街灯", songs.song_name.getText().toString());
        // it goes on from where it was, not from its start
        assertTrue(songs.binder.getPlayPosition() >= 3000);
    }

    /**
     * Advances the paused main Looper's clock by millis and runs every task due by then; 0 runs
     * only tasks already due.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Robolectric does no layout by itself, so the list is measured and laid out at 1080 by 1920
     * px first; only positions laid out in that space get a view holder.
     */
    private View row(int position) {
        RecyclerView list = songs.findViewById(R.id.recyclerView_like);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The count comes from the adapter, and each name is read from a laid-out row; row re-lays the
     * list on every call.
     */
    private List<String> shownSongs() {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) songs.findViewById(R.id.recyclerView_like)).getAdapter().getItemCount(); i++) {
            shown.add(((TextView) row(i).findViewById(R.id.songNameText)).getText().toString());
        }
        return shown;
    }
}
