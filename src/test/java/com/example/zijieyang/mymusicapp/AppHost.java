package com.example.zijieyang.mymusicapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.example.zijieyang.mymusicapp.Activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The host around the app in tests: a fresh stand-in backend on the JVM's proxy port, media for Robolectric's
 * MediaPlayer, the launcher activity as the manifest names it, and waiting on the main Looper.
 */
public final class AppHost {
    public static BackendServer backend;
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private AppHost() {
    }

    /**
     * A fresh backend (seed data), media for every data source (10 s long, first frame after 10 ms), and bound
     * services as Android runs them: bindService creates the manifest's service and hands over its onBind binder.
     */
    public static void prepare() {
        System.setProperty("robolectric.bindRealServices", "true");
        if (backend != null) {
            backend.stop();
        }
        backend = BackendServer.start(Integer.getInteger("http.proxyPort"));
        resetSingletons();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 0);
            info.scheduleInfoAtOffset(10, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
    }

    /**
     * As in a fresh app process, the guide pictures' singleton (it counts the taps across guides) starts anew, and so
     * does Glide: a load still under way at the last test's end would otherwise take in the same image's next load.
     */
    private static void resetSingletons() {
        reset(GuideUtil.class, null, "instance");
        reset(Glide.class, null, "glide");
        reset(RequestManagerRetriever.class, RequestManagerRetriever.get(), "applicationManager");
    }

    private static void reset(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that the manifest's MAIN/LAUNCHER filter names, as the host does. */
    @SuppressWarnings("unchecked")
    public static ActivityController<AppCompatActivity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        Class<AppCompatActivity> launcher = (Class<AppCompatActivity>) Class.forName(info.activityInfo.name);
        ActivityController<AppCompatActivity> controller =
                track(Robolectric.buildActivity(launcher, intent.setClassName(context, info.activityInfo.name)).setup());
        // the start is done when the pages are set up (a signed-in start first asks the backend for the cards left)
        waitUntil(() -> MainActivity.instance.noSlideViewPager.getAdapter() != null);
        return controller;
    }

    private static <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        started.add(controller);
        return controller;
    }

    /**
     * Closes what the test left open, last first, as leaving the app does: their windows go and their timers stop,
     * so nothing of this test reaches the main Looper of the next one.
     */
    public static void close() {
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = started.get(i);
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        started.clear();
    }

    /** Signs a seed user in the way the app keeps a login: MainActivity restores it from "allInfo" at its start. */
    public static void signIn(int userId, String token, String account, String nickName) {
        RuntimeEnvironment.getApplication().getSharedPreferences("allInfo", Context.MODE_PRIVATE).edit()
                .putInt("user_id", userId).putString("token", token).putString("account", account)
                .putString("nickName", nickName).commit();
    }

    /** The first seed user (13800000001, 阿楠, password abc12345), signed in. */
    public static void signInFirstUser() {
        signIn(1, "seedtoken0001", "13800000001", "阿楠");
    }

    /** Creates, starts and resumes the activity that {@code from} started last, from the Intent it started it with. */
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        return AppHost.<T>start(from).get();
    }

    /** As {@link #next}, with the controller that lets a test move the activity through its lifecycle. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return track(Robolectric.buildActivity(type, intent).setup());
    }

    /** Clicks the view, runs what the click posted, and returns the latest toast's text ("null" for none). */
    public static String click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main Looper until the condition holds: the app's OkHttp threads post their results to it. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main Looper");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
