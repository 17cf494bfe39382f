/*
 * Drives the public calls a Unity game makes on MainUnityPlayerActivity. It checks the messages
 * the game receives, read from UnityPlayer's log tag, and the calls recorded under BDGameSDK's
 * tag. SDK answers come from BDGameSDK's static fields. @Before resets them, so each test starts
 * signed out, with init answering 0 and pay answering -31. Most answers arrive through the main
 * looper, so results are awaited with waitFor or idle rather than read at once.
 */
package com.tj.sbdsg.android.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.baidu.gamesdk.BDGameSDK;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The game's calls on the channel activity and what the game gets back. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {
    @Before
    public void resetSdk() {
        // The static SDK fields and the shared log survive from one test to the next, which is why
        // they are reset before each test.
        UnityGame.resetSdk();
    }

    @Test
    public void initSdkTellsGameLoginWindowLoggedOutThenInitFinished() throws Exception {
        UnityGame game = new UnityGame().init();

        // The list must match exactly and in order: the logged-out notice for the login window
        // comes before the init-finished callback.
        assertEquals(Arrays.asList("Game.SdkFuncCallBack({\"loginWndLogout\":true})", "Game.InitFinishCallBack()"),
                UnityGame.messages());
        // The channel name matches the prefix of the uid in LOGIN_SUCCESS_10086, which is anbaidu
        // followed by the account.
        assertEquals("anbaidu", game.activity.GetSDKChannel());
    }

    @Test
    public void sdkLoginSignsInThroughSdkOrReportsFailure() throws Exception {
        UnityGame game = new UnityGame().init();

        BDGameSDK.account = "10086";
        game.activity.SdkLogin();
        assertTrue(UnityGame.waitFor(UnityGame.LOGIN_SUCCESS_10086));
        // A successful login is expected to show the SDK's float view as well.
        assertTrue(UnityGame.sdkLog().contains("showFloatView"));

        BDGameSDK.account = null; // already signed in: the SDK's login is not asked again
        game.activity.SdkLogin();
        UnityGame.idle();
        // If SdkLogin had asked the SDK, the null account would have made login answer -20 and a
        // LoginFailCallBack would have followed. Instead, a second success message is expected.
        assertEquals(2, UnityGame.messages().stream().filter(UnityGame.LOGIN_SUCCESS_10086::equals).count());

        // The player is signed out first, so the next SdkLogin must go to the SDK, which then
        // answers -21.
        BDGameSDK.logout();
        BDGameSDK.loginResultCode = -21;
        game.activity.SdkLogin();
        assertTrue(UnityGame.waitFor("Game.LoginFailCallBack()"));
        // A -21 failure shows the login-failed toast.
        assertEquals("登陆失败", ShadowToast.getTextOfLatestToast());

        BDGameSDK.loginResultCode = 0; // no account: the player cancels
        ShadowToast.reset();
        game.activity.SdkLogin();
        UnityGame.idle();
        assertEquals(2, UnityGame.messages().stream().filter("Game.LoginFailCallBack()"::equals).count());
        // With code 0 and no account the SDK answers -20. The game still gets its second
        // LoginFailCallBack, but no toast appears, so a cancel differs from a failure only in the
        // toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void sdkLoginBeforeInitInitsThenRetries() throws Exception {
        // Nothing is initialised here, so SdkLogin itself must run init, wait for it and then log
        // in; the index check proves that order.
        UnityGame game = new UnityGame();
        BDGameSDK.account = "10086";

        game.activity.SdkLogin();

        assertTrue(UnityGame.waitFor(UnityGame.LOGIN_SUCCESS_10086));
        assertTrue(UnityGame.messages().indexOf("Game.InitFinishCallBack()")
                < UnityGame.messages().indexOf(UnityGame.LOGIN_SUCCESS_10086));
    }

    @Test
    public void sdkLoginExInitsThenRetriesIntoChannel() throws Exception {
        UnityGame game = new UnityGame();

        game.activity.SdkLoginEx(2);

        // The call ends in the base class's SdkLoginEx, which is seen as a log line under the
        // sgBase tag after init has finished.
        assertTrue(UnityGame.waitFor("sgBase", "SdkLoginEx"));
        assertTrue(UnityGame.messages().contains("Game.InitFinishCallBack()"));
        assertFalse(UnityGame.sdkLog().contains("login")); // this channel's onSdkLoginEx does nothing
    }

    @Test
    public void sdkUserRegisterFailsBeforeInitAndLogsInAfter() throws Exception {
        UnityGame game = new UnityGame();
        // Before init, register fails at once: the exact list allows LoginFailCallBack and nothing
        // else.
        game.activity.SdkUserRegister();
        assertEquals(Arrays.asList("Game.LoginFailCallBack()"), UnityGame.messages());

        game.init();
        BDGameSDK.account = "10086";
        game.activity.SdkUserRegister();
        assertTrue(UnityGame.waitFor(UnityGame.LOGIN_SUCCESS_10086));
    }

    @Test
    public void sdkLogoutLogsOutWithoutCallbackButSkipsOnceAfterAccountSwitch() throws Exception {
        UnityGame game = new UnityGame();
        BDGameSDK.account = "10086";
        game.activity.SdkLogout(); // before init: nothing
        UnityGame.idle();
        assertFalse(UnityGame.sdkLog().contains("logout"));

        game.init();
        game.activity.SdkLogin();
        assertTrue(UnityGame.waitFor(UnityGame.LOGIN_SUCCESS_10086));
        game.activity.SdkLogout();
        UnityGame.idle();
        // SdkLogout signs the SDK out and closes the float view, but it sends the game no
        // LogoutCallBack.
        assertFalse(BDGameSDK.isLogined());
        assertTrue(UnityGame.sdkLog().contains("closeFloatView"));
        assertFalse(UnityGame.messages().contains("Game.LogoutCallBack()"));

        // An account switch from the float window sends LogoutCallBack and sets up a one-time
        // skip. The next SdkLogout must not call the SDK's logout, so the index of the last logout
        // line stays the same. The call after that logs out again.
        BDGameSDK.suspendWindowChangeAccountListener.onResponse(0, "switched", null);
        assertTrue(UnityGame.waitFor("Game.LogoutCallBack()"));
        int logouts = UnityGame.sdkLog().lastIndexOf("logout");
        game.activity.SdkLogout();
        UnityGame.idle();
        assertEquals(logouts, UnityGame.sdkLog().lastIndexOf("logout"));
        game.activity.SdkLogout();
        UnityGame.idle();
        assertTrue(UnityGame.sdkLog().lastIndexOf("logout") > logouts);
    }

    @Test
    public void payWithAmountOrdersCentsAndReportsSdkAnswer() throws Exception {
        UnityGame game = new UnityGame();
        game.activity.PayWithAmount("6.5", "bill-1", "gems", "role", "zone", "item", "");
        assertEquals(Arrays.asList("Game.PayFailCallBack()"), UnityGame.messages()); // before init

        game.init();
        game.activity.PayWithAmount("6.5", "bill-1", "gems", "role", "zone", "item", "");
        assertTrue(UnityGame.waitFor("Game.PayFailCallBack()"));
        // The amount string 6.5 reaches the SDK as 650 cents (6.5 × 100) with a ratio of 1, as
        // logged with the order.
        assertTrue(UnityGame.sdkLog().contains("pay bill-1 gems 650 cents, ratio 1"));
        // payResultCode is -31 after the reset, so this first attempt after init fails and shows
        // the payment-failed toast.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        // Code 0 is taken as a successful payment.
        BDGameSDK.payResultCode = 0;
        game.activity.PayWithAmount("6.5", "bill-2", "gems", "role", "zone", "item", "");
        assertTrue(UnityGame.waitFor("Game.PaySuccessCallBack()"));
    }

    @Test
    public void sdkMsgHandleBackKeyOpensSdkExitThatFinishes() throws Exception {
        UnityGame game = new UnityGame();
        // Text that is not JSON, and JSON whose msg is not keyPressed, are both ignored: no
        // exception escapes and no dialog opens.
        game.activity.SdkMsgHandle("not json");
        game.activity.SdkMsgHandle("{\"msg\":\"chat\",\"text\":\"hi\"}");
        UnityGame.idle();
        assertNull(ShadowDialog.getLatestDialog());

        // A back key press opens the SDK's exit dialog. The activity finishes only once that
        // dialog's positive button is clicked.
        game.activity.SdkMsgHandle("{\"msg\":\"keyPressed\",\"key\":\"back\"}");
        UnityGame.idle();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(game.activity.isFinishing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UnityGame.idle();
        assertTrue(game.activity.isFinishing());
    }
}
