/*
 * Checks what launch alone does, before the game makes any call. The Application must be
 * SGApplication, and the Unity player must be the first content view and the current activity.
 * Both SDK listeners must be registered, and the announcement and analytics resume calls must be
 * logged.
 */
package com.tj.sbdsg.android.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.baidu.gamesdk.BDGameSDK;
import com.unity3d.player.UnityPlayer;
import com.yunva.im.sdk.lib.YvLoginInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchStartsApplicationUnityViewAndSdk() {
        // The first line under YvLoginInit's tag already exists before any activity is built, so
        // it comes from application start.
        assertEquals("initApplicationOnCreate YOUR_APP_ID", ShadowLog.getLogsForTag(YvLoginInit.TAG).get(0).msg);
        // The reset comes only after that log line has been read, because resetSdk clears
        // ShadowLog.
        UnityGame.resetSdk();

        UnityGame game = new UnityGame();

        assertTrue(game.activity.getApplication() instanceof SGApplication);
        ViewGroup content = game.activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertEquals(game.activity, UnityPlayer.currentActivity);
        // Both listeners are set only when init answers 0 at launch; SdkEventsTest shows that a
        // failing init leaves them null.
        assertNotNull(BDGameSDK.suspendWindowChangeAccountListener);
        assertNotNull(BDGameSDK.sessionInvalidListener);
        assertTrue(UnityGame.sdkLog().contains("getAnnouncementInfo"));
        assertTrue(UnityGame.sdkLog().contains("ActivityAnalytics.onResume"));
    }
}
