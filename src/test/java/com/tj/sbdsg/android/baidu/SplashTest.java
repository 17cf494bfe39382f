/*
 * Checks the splash overlay that the game drives. It must show as the second content child, above
 * the Unity player, then track progress and hide. The test idles after every call because each one
 * is expected to take effect through the main looper.
 */
package com.tj.sbdsg.android.baidu;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Test
    public void splashShowsOverGameTracksProgressAndHides() {
        UnityGame game = new UnityGame();
        ViewGroup content = game.activity.findViewById(android.R.id.content);

        game.activity.Game_ShowSplashScreen();
        UnityGame.idle();
        ViewGroup splash = (ViewGroup) content.getChildAt(1);
        ProgressBar bar = (ProgressBar) splash.findViewWithTag("djsg_progressbar");
        assertEquals(View.VISIBLE, splash.findViewWithTag("djsg_imageview").getVisibility());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar is three fifths of the screen width, divided first: for a 480-pixel width, 480 /
        // 5 * 3 = 288.
        assertEquals(game.activity.getResources().getDisplayMetrics().widthPixels / 5 * 3, bar.getLayoutParams().width);

        game.activity.Game_SplahScreenProgress(0.5f);
        UnityGame.idle();
        // A progress of 0.5 must give 500, that is, the float times 1000.
        assertEquals(500, bar.getProgress());

        game.activity.Game_HideSplashScreen();
        UnityGame.idle();
        assertEquals(View.GONE, splash.getVisibility());
        // Hiding both sets the overlay to GONE and removes all of its children.
        assertEquals(0, splash.getChildCount());
    }
}
