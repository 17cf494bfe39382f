/*
 * Tests two helpers of SGSdkBaseActivity against a LocalServer started for each test. The first is
 * the static download that writes update.apk to external storage while driving a ProgressDialog.
 * The second is ExecuteHttpRequest, whose listener must run on the main looper's thread. Each test
 * first builds a MainUnityPlayerActivity through Robolectric. Each stops its server in a finally
 * block, so a call that throws does not leave the port open.
 */
package com.evbeto.sg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tj.sbdsg.android.baidu.MainUnityPlayerActivity;
import com.tj.sbdsg.android.baidu.UnityGame;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The helpers that the base activity offers channel activities for their own downloads and requests. */
@RunWith(RobolectricTestRunner.class)
public class DownloadAndHttpTest {
    private static final byte[] APK = new byte[5000];

    @Test
    public void getFileFromServerSavesUpdateApkWithProgress() throws Exception {
        // The file is read back from external storage below, so the storage state is marked as
        // mounted before the download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainUnityPlayerActivity activity = Robolectric.buildActivity(MainUnityPlayerActivity.class).setup().get();
        ProgressDialog dialog = new ProgressDialog(activity);
        // A nonzero last byte means a file of the right length whose tail was never written would
        // not compare equal.
        APK[4999] = 7;
        // A latch already at zero lets the server answer at once.
        HttpServer server = LocalServer.serve(APK, new CountDownLatch(0));
        try {
            // This call is synchronous: the file and the dialog are checked as soon as it returns,
            // with no idling.
            SGSdkBaseActivity.getFileFromServer(LocalServer.url(server, "/sg.apk"), dialog);
        } finally {
            server.stop(0);
        }

        File file = new File(Environment.getExternalStorageDirectory(), "update.apk");
        assertArrayEquals(APK, Files.readAllBytes(file.toPath()));
        // Max and progress are both expected to be 5000, the Content-Length the server sends, so
        // every byte must be counted.
        assertEquals(APK.length, dialog.getMax());
        assertEquals(APK.length, dialog.getProgress());
    }

    @Test
    public void executeHttpRequestHandsResponseToListenerOnMainThread() throws Exception {
        MainUnityPlayerActivity activity = Robolectric.buildActivity(MainUnityPlayerActivity.class).setup().get();
        HttpServer server = LocalServer.serve("pong".getBytes("UTF-8"), new CountDownLatch(0));
        final AtomicReference<String> body = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        try {
            activity.ExecuteHttpRequest(new HttpGet(LocalServer.url(server, "/ping")),
                    new SGSdkBaseActivity.IHttpRequestFinishListener() {
                        @Override
                        public void Finish(HttpResponse httpResponse, Object userData) {
                            thread.set(Thread.currentThread());
                            try {
                                // The entity is read inside the listener, and any exception is
                                // stored as text so that the equality check below shows it.
                                body.set(EntityUtils.toString(httpResponse.getEntity()));
                            } catch (Exception e) {
                                body.set(e.toString());
                            }
                        }
                    });
            // The answer is posted to the main looper, so the listener runs only while the looper
            // is idled. After 3 seconds idleUntil gives up, leaving body null, and the equality
            // check fails.
            UnityGame.idleUntil(() -> body.get() != null);
        } finally {
            server.stop(0);
        }

        assertEquals("pong", body.get());
        assertSame(Looper.getMainLooper().getThread(), thread.get());
    }
}
