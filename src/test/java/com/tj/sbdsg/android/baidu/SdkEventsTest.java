/*
 * Fires the listeners the activity registered with BDGameSDK at launch, then checks the toasts,
 * SDK calls and game messages that follow. @Before resets the static SDK state, and each test
 * launches a new activity, so the listeners are that activity's own.
 */
package com.tj.sbdsg.android.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.gamesdk.BDGameSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Events that the SDK raises by itself, and what the game gets from them. */
@RunWith(RobolectricTestRunner.class)
public class SdkEventsTest {
    @Before
    public void resetSdk() {
        UnityGame.resetSdk();
    }

    @Test
    public void floatWindowAccountSwitchLogsGameOutOrToastsFailure() throws Exception {
        new UnityGame();

        // A nonzero code is expected to toast the switch failure. Code 0 below sends
        // LogoutCallBack through the main looper, so it is awaited.
        BDGameSDK.suspendWindowChangeAccountListener.onResponse(-21, "failed", null);
        assertEquals("切换账号 失败", ShadowToast.getTextOfLatestToast());

        BDGameSDK.suspendWindowChangeAccountListener.onResponse(0, "switched", null);
        assertTrue(UnityGame.waitFor("Game.LogoutCallBack()"));
    }

    @Test
    public void sessionInvalidClosesFloatViewAndLogsGameOut() {
        new UnityGame();

        // Session expiry is handled synchronously: the toast, the float view close and
        // LogoutCallBack are all checked without idling.
        BDGameSDK.sessionInvalidListener.onResponse(0, "invalid", null);

        assertEquals("会话失效，请重新登录!", ShadowToast.getTextOfLatestToast());
        assertTrue(UnityGame.sdkLog().contains("closeFloatView"));
        assertTrue(UnityGame.messages().contains("Game.LogoutCallBack()"));
    }

    @Test
    public void initFailureToastsAndRegistersNoListeners() {
        // This is set before launch, so init answers -10. Then the init-failed toast shows and
        // neither listener is registered.
        BDGameSDK.initResultCode = -10;

        new UnityGame();

        assertEquals("Init_Fail", ShadowToast.getTextOfLatestToast());
        assertNull(BDGameSDK.sessionInvalidListener);
        assertNull(BDGameSDK.suspendWindowChangeAccountListener);
    }
}
