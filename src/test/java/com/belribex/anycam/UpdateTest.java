/*
 * Robolectric tests for the in-app update flow. UpdateDialog reads a JSON config stored in
 * AppPrefs2 and shows the version, size and notes. Its OK button queues a DownloadManager request,
 * or hands an APK at StoragePaths.getApkPath() to the installer. A download's end is simulated by
 * broadcasting ACTION_DOWNLOAD_COMPLETE and idling the main looper. That broadcast also drives the
 * ad-statistics upload, which is checked against a local HttpServer.
 * BelribexApplication.instance.ready is set when a download starts and cleared after the verified
 * install, and the tests rely on it across their steps.
 */
package com.belribex.anycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.belribex.anycam.entity.StatisticsInfo;
import com.belribex.rainbow.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The APK body used by every test. config() embeds its MD5, so a file written with these bytes
     * passes the check and any other bytes fail it.
     */
    private static final byte[] APK = "new apk".getBytes();

    @Before
    public void noApk() {
        // Deleting the APK first means a dialog opened before a test writes the file sees no
        // downloaded update.
        new File(StoragePaths.getApkPath()).delete();
    }

    /**
     * Each call builds a new SettingActivity, stores the config and shows a fresh dialog. It then
     * idles the main looper so work posted during show() has run before the texts are read.
     */
    private UpdateDialog showDialog(String config) {
        Activity activity = Robolectric.setupActivity(SettingActivity.class);
        AppPrefs2.saveString(activity, AppPrefs2.KEY_UPDATE_CONFIG, config);
        UpdateDialog dialog = new UpdateDialog(activity);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static String config(String force) throws Exception {
        // The tests pass forceUpdate as "0", "1" or "2". The size is a byte count in a string.
        return "{\"code\":0,\"data\":{\"forceUpdate\":\"" + force + "\",\"version\":\"2.1.0\",\"size\":\"5347738\","
                + "\"md5\":\"" + md5(APK) + "\",\"description\":\"修复问题\",\"url\":\"http://127.0.0.1/a.apk\"}}";
    }

    private static String md5(byte[] bytes) throws Exception {
        // BigInteger with signum 1 reads the digest as unsigned, and %032x restores the leading
        // zeros that toString would drop.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    private static String text(UpdateDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static int queuedDownloads() {
        Context app = RuntimeEnvironment.getApplication();
        // The shadow DownloadManager's request count, which is the number of downloads queued so
        // far in this test.
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount();
    }

    private static void completeDownload(long id) {
        // Sending the broadcast on the application and then idling the main looper delivers it to
        // registered receivers before the assertions run.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dialogShowsStoredUpdateAndOkQueuesOneDownload() throws Exception {
        UpdateDialog dialog = showDialog(config("0"));
        assertEquals("发现新版本(2.1.0)", text(dialog, R.id.id));
        // The size is 5347738 bytes / 1048576 = 5.1000004, shown with two decimals as 5.10.
        assertEquals("最新版本：2.1.0\n新版本大小(MB)：5.10\n\n修复问题", text(dialog, R.id.umeng_update_content));
        dialog.findViewById(R.id.umeng_update_id_ok).performClick();
        assertFalse(dialog.isShowing());
        // The SafeInvoker stub records eventId=label, so an empty label leaves the trailing "=".
        assertTrue(SafeInvoker.events.contains("update_update_click="));
        assertEquals(1, queuedDownloads());

        // The APK has arrived: the dialog says so, and OK queues nothing while the download is marked as running.
        Files.write(new File(StoragePaths.getApkPath()).toPath(), APK);
        dialog = showDialog(config("2"));
        assertEquals("最新版本：2.1.0\n新版本已下载，无需流量\n\n修复问题", text(dialog, R.id.umeng_update_content));
        dialog.findViewById(R.id.umeng_update_id_ok).performClick();
        assertEquals(1, queuedDownloads());

        // No download running (a later start): OK hands the verified APK to the installer and downloads nothing.
        BelribexApplication.instance.ready = false;
        showDialog(config("2")).findViewById(R.id.umeng_update_id_ok).performClick();
        assertEquals(1, queuedDownloads());
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void forcedUpdateKeepsDialogAndCancelAsksToExit() throws Exception {
        UpdateDialog dialog = showDialog(config("1"));
        // Clears Robolectric's record of killed processes, so wasKilled below reflects only this
        // cancel click.
        ShadowProcess.clearKilledProcesses();
        dialog.findViewById(R.id.umeng_update_id_ok).performClick();
        // A forced update keeps the dialog open after OK, yet still queues the download.
        assertTrue(dialog.isShowing());
        assertEquals(1, queuedDownloads());
        assertEquals("退出应用", text(dialog, R.id.umeng_update_id_cancel));
        dialog.findViewById(R.id.umeng_update_id_cancel).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void configWithoutCodeLeavesTextsEmpty() {
        // The config has data but no code field. Joining the two texts checks that both are empty
        // in one assert.
        UpdateDialog dialog = showDialog("{\"data\":{\"forceUpdate\":\"0\"}}");
        assertEquals("", text(dialog, R.id.id) + text(dialog, R.id.umeng_update_content));
    }

    @Test
    public void completedDownloadReportsOnlyTheMatchingStatistic() throws Exception {
        BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port. The handler queues each request body and
        // answers 200 with -1, meaning no response body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            AdStatistics.statisticsUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/tj";
            StatisticsInfo other = new StatisticsInfo(7, "1", "2", "other");
            StatisticsInfo noDownload = new StatisticsInfo(0, "1", "2", "none");
            StatisticsInfo secondOfNine = new StatisticsInfo(9, "4", "x", "y");
            // Two entries carry download id 9. Only the first one, with contentType 3, is sent and
            // removed; secondOfNine stays in the list.
            AdStatistics.statisticsList = new ArrayList<>(Arrays.asList(other,
                    new StatisticsInfo(9, "3", "banner", "ad 9"), noDownload, secondOfNine));
            completeDownload(9);
            // The poll waits up to 10 seconds in case the upload runs off the main thread. The
            // space in "ad 9" arrives form-encoded as %20.
            assertEquals("contentType=3&adType=banner&adId=ad%209&status=1", bodies.poll(10, TimeUnit.SECONDS));
            assertEquals(Arrays.asList(other, noDownload, secondOfNine), AdStatistics.statisticsList);

            // Id 0 matches the entry noDownload, yet no body arrives within 500 ms and all three
            // entries remain, so id 0 is never reported.
            completeDownload(0);
            assertNull(bodies.poll(500, TimeUnit.MILLISECONDS));
            assertEquals(3, AdStatistics.statisticsList.size());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void completedUpdateGoesToInstallerOnlyWithMatchingMd5() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(StoragePaths.getApkPath());
        // First round: the file is then overwritten with other bytes, so its MD5 differs and
        // completion must start no activity.
        UpdateManager.downloadApk("http://127.0.0.1/a.apk", app, md5(APK));
        Files.write(apk.toPath(), "other".getBytes());
        // downloadId holds the id of the request just queued, so the broadcast matches it.
        completeDownload(UpdateManager.downloadId);
        assertNull(shadowOf(app).getNextStartedActivity());

        UpdateManager.downloadApk("http://127.0.0.1/a.apk", app, md5(APK));
        // Starting a download sets ready, and the successful install below clears it again.
        assertTrue(BelribexApplication.instance.ready);
        Files.write(apk.toPath(), APK);
        completeDownload(UpdateManager.downloadId);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer intent's data is a URI whose path is the APK's absolute path.
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertFalse(BelribexApplication.instance.ready);
    }
}
