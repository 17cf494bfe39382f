/*
 * Runs one whole session as a single Robolectric test. It goes through init, a login as account
 * 10086, and a payment that fails while pay keeps its default of -31. Then come the splash show,
 * progress and hide calls, and a back-key exit confirmed in the exit dialog. It asserts nothing;
 * it prints every message the game received and whether the activity is finishing.
 */
package com.tj.sbdsg.android.baidu;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.baidu.gamesdk.BDGameSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Example session, not a test: Android starts the app, then the game makes its calls and this
 * prints each message the game receives. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSession {
    @Test
    public void play() throws Exception {
        MainUnityPlayerActivity activity = new UnityGame().init().activity;

        BDGameSDK.account = "10086";
        activity.SdkLogin();
        // The result of waitFor is ignored, so a missing message shows up only as a gap in the
        // printed list.
        UnityGame.waitFor(UnityGame.LOGIN_SUCCESS_10086);

        activity.PayWithAmount("6.5", "bill-1", "60 gems", "role-1", "zone-1", "gems60", "");
        UnityGame.waitFor("Game.PayFailCallBack()");

        activity.Game_ShowSplashScreen();
        activity.Game_SplahScreenProgress(0.5f);
        activity.Game_HideSplashScreen();
        UnityGame.idle();

        activity.SdkMsgHandle("{\"msg\":\"keyPressed\",\"key\":\"back\"}");
        UnityGame.idle();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UnityGame.idle();

        for (String message : UnityGame.messages()) {
            System.out.println("game received: " + message);
        }
        System.out.println("activity finished: " + activity.isFinishing());
    }
}
