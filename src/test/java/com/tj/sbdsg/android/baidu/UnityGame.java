/*
 * Launches MainUnityPlayerActivity through Robolectric's full lifecycle and reads back what the
 * game and the SDK were told. Messages to the game and SDK calls are both logged, so ShadowLog
 * under UnityPlayer.TAG and BDGameSDK.TAG serves as the record. SDK answers and UI work are posted
 * to the main looper, so every read is paired with idling it. The wait helpers poll the log for up
 * to 3 seconds. The static SDK fields and the log survive between tests, so resetSdk must run
 * before a launch.
 */
package com.tj.sbdsg.android.baidu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.gamesdk.BDGameSDK;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** The game's side: launches the channel activity as Android does and reads what the game receives. */
public class UnityGame {
    /** What the game gets when account 10086 signs in. */
    static final String LOGIN_SUCCESS_10086 =
            "Game.LoginSuccessCallBack({\"uid\":\"anbaidu10086\",\"nickName\":\"anbaidu10086\"})";

    /**
     * This is the activity after create, start, resume and visible; tests call the game's methods
     * on it directly.
     */
    final MainUnityPlayerActivity activity;

    UnityGame() {
        activity = Robolectric.buildActivity(MainUnityPlayerActivity.class).setup().get();
        // Runs the work posted during launch, such as the SDK's init answer, before the
        // constructor returns.
        idle();
    }

    /** The SDK stand-in as a new device has it: init answers 0, nobody signed in, pay unpaid, no
     * listeners; the log starts empty. */
    static void resetSdk() {
        BDGameSDK.initResultCode = 0;
        BDGameSDK.loginResultCode = 0;
        BDGameSDK.payResultCode = -31;
        BDGameSDK.account = null;
        BDGameSDK.suspendWindowChangeAccountListener = null;
        BDGameSDK.sessionInvalidListener = null;
        // logout clears the signed-in uid. It also writes a log line, which is why the log is
        // cleared after it.
        BDGameSDK.logout();
        ShadowLog.clear();
    }

    /** The game's InitSDK, waited for until the game is told that init has finished. */
    UnityGame init() throws InterruptedException {
        activity.InitSDK();
        // Fails at once with every message received so far, instead of leaving a later assertion
        // to fail without context.
        if (!waitFor("Game.InitFinishCallBack()")) {
            throw new AssertionError("no InitFinishCallBack: " + messages());
        }
        return this;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> log(String tag) {
        // A new list is built on each call, so a count taken from it reflects the log at that
        // moment.
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** The messages the game received so far, as "Game.Method(text)". */
    static List<String> messages() {
        return log(UnityPlayer.TAG);
    }

    /** What the SDK stand-in was asked to do so far. */
    static List<String> sdkLog() {
        return log(BDGameSDK.TAG);
    }

    /** Idles the main looper until the game has received the message, or a few seconds have passed. */
    static boolean waitFor(String message) throws InterruptedException {
        return waitFor(UnityPlayer.TAG, message);
    }

    /** Idles the main looper until the message is logged under the tag, or a few seconds have passed. */
    static boolean waitFor(String tag, String message) throws InterruptedException {
        return idleUntil(() -> log(tag).contains(message));
    }

    /** Idles the main looper until the condition holds, or a few seconds have passed. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 3000 ms. The condition is checked after each idle, so work
        // on other threads, such as an HTTP answer, has time to be posted. A condition that
        // already holds returns true after one idle, without sleeping.
        long deadline = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
