package com.example.zijieyang.mymusicapp;

import android.graphics.Rect;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.zijieyang.mymusicapp.Fragment.musicFragment;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (mvn test -Dtest=AppStart): starts the stand-in backend and the launcher activity
 * under Robolectric, the way the host starts it from the manifest, and prints the texts its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.prepare();
        AppCompatActivity activity = AppHost.launch().get();
        AppHost.waitUntil(() -> musicFragment.instance != null && musicFragment.instance.flingContainer.getSelectedView() != null);
        System.out.println("== " + activity.getClass().getName() + " shows:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // of the card stack only the top card is seen
        boolean coveredCard = view.getParent() instanceof SwipeFlingAdapterView
                && view != ((SwipeFlingAdapterView) view.getParent()).getSelectedView();
        // (texts set since the last layout pass have no size yet)
        if (coveredCard || !view.isShown() || (view.getWidth() > 0 && !view.getGlobalVisibleRect(new Rect()))) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
