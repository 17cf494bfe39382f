/*
 * Checks the update check that the activity starts at launch, against XML served by LocalServer,
 * and the update dialog it leads to. The check URL is a private static field, so @Before saves the
 * value it ships with, and @After restores it and stops the server. Every test signs in as account
 * 10086. A latch in the server lets a test finish login before the check's answer arrives.
 * hasCheckFinish shows when the check is over, whatever its result.
 */
package com.tj.sbdsg.android.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.evbeto.sg.LocalServer;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The update check at launch and the update dialog after login. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private HttpServer server;
    private String shippedUrl;

    @Before
    public void resetSdk() throws Exception {
        UnityGame.resetSdk();
        BDGameSDK.account = "10086";
        shippedUrl = LocalServer.updateCheckUrl();
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.stop(0);
        }
        LocalServer.setUpdateCheckUrl(shippedUrl);
    }

    /** Launches with the update XML served: our package's item, then another package's. */
    private UnityGame launchWithUpdate(String force, CountDownLatch release) throws Exception {
        // The dialog must show New maps, the desc of the item for this package, so the other
        // package's item must not count. With force false the cancel button stays visible, which
        // means the forced 0.9 entry does not make the update forced.
        String xml = "<updates>"
                + "<item package=\"com.tj.sbdsg.android.baidu\" url=\"http://127.0.0.1/sg.apk\" desc=\"New maps\">"
                + "<version name=\"0.9\" force=\"true\"/><version name=\"1.0\" force=\"" + force + "\"/></item>"
                + "<item package=\"com.other.game\" url=\"http://127.0.0.1/other.apk\" desc=\"Other\">"
                + "<version name=\"1.0\" force=\"true\"/></item>"
                + "</updates>";
        server = LocalServer.serve(xml.getBytes(StandardCharsets.UTF_8), release);
        // Only the port matters, since LocalServer answers every path with the same XML.
        LocalServer.setUpdateCheckUrl(LocalServer.url(server, "/APKCheckUpdate.xml"));
        return new UnityGame();
    }

    private static void waitForCheck(UnityGame game) throws InterruptedException {
        // Fails the test when the check has not finished within 3 seconds.
        assertTrue(UnityGame.idleUntil(() -> game.activity.hasCheckFinish));
    }

    private static AlertDialog updateDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's message is the desc of this package's item.
        assertEquals("New maps", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void updateShowsAfterLoginWithCancel() throws Exception {
        UnityGame game = launchWithUpdate("false", new CountDownLatch(0)).init();
        waitForCheck(game);
        // The check has finished but no dialog is up yet: the update dialog waits for login.
        assertNull(ShadowDialog.getLatestDialog());

        game.activity.SdkLogin();

        assertTrue(UnityGame.waitFor(UnityGame.LOGIN_SUCCESS_10086));
        // When the update is not forced, login still succeeds and the dialog keeps its negative
        // (cancel) button.
        assertEquals(View.VISIBLE, updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void updateShowsWhenCheckEndsAfterLogin() throws Exception {
        // A latch of 1 holds the server's answer, so login finishes while the check is still
        // pending.
        CountDownLatch release = new CountDownLatch(1);
        UnityGame game = launchWithUpdate("false", release).init();
        game.activity.SdkLogin();
        assertTrue(UnityGame.waitFor(UnityGame.LOGIN_SUCCESS_10086));
        assertNull(ShadowDialog.getLatestDialog());

        // Releasing the answer lets the check finish after login, and the dialog then appears
        // without another login call.
        release.countDown();
        waitForCheck(game);

        updateDialog();
    }

    @Test
    public void forcedUpdateStopsLoginAndDownloadOpensUrl() throws Exception {
        UnityGame game = launchWithUpdate("true", new CountDownLatch(0)).init();
        waitForCheck(game);

        game.activity.SdkLogin();
        UnityGame.idle();

        // A forced update found before login keeps SdkLogin from calling the SDK's login at all.
        // The dialog shows with no cancel button.
        assertFalse(UnityGame.sdkLog().contains("login"));
        AlertDialog dialog = updateDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Confirming opens the item's url with ACTION_VIEW and finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UnityGame.idle();
        Intent view = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/sg.apk", view.getDataString());
        assertTrue(game.activity.isFinishing());
    }

    @Test
    public void unreachableServerLeavesGameGoing() throws Exception {
        // The socket binds a free port and is then closed, so nothing listens there and the
        // connection is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The update XML names the file that the player is sent to, so it comes over TLS.
        assertTrue(shippedUrl.startsWith("https://"));
        LocalServer.setUpdateCheckUrl("http://127.0.0.1:" + closedPort + "/APKCheckUpdate.xml");
        UnityGame game = new UnityGame().init();
        // A failed connection still sets hasCheckFinish; login then goes ahead and no dialog
        // appears.
        waitForCheck(game);

        game.activity.SdkLogin();

        assertTrue(UnityGame.waitFor(UnityGame.LOGIN_SUCCESS_10086));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
