package com.solsara.krtapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.solsara.krtapp.controller.MainActivity;
import com.solsara.krtapp.controller.WebActivity;
import com.solsara.krtapp.db.AppDB;
import com.solsara.krtapp.utils.Session;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The portal in a web view, its file downloads and connection changes. */
public class WebTest extends PortalTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private WebActivity openPortal() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = register("7f3c2a10-anna", "AK-ANNA-1").get();
        // The open_portal tap only comes after the sign-in answer has filled the session's user
        // info.
        settle(() -> Session.getInstance().getUserInfo() != null);
        main.findViewById(R.id.open_portal).performClick();
        // Robolectric records the started intent instead of launching it, so the WebActivity is
        // built here from the popped intent.
        return Robolectric.buildActivity(WebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void portalLoadsWithTheUsersBearerToken() throws Exception {
        WebActivity activity = openPortal();
        WebView webView = activity.findViewById(R.id.web_view);
        // The page is loaded after setup, so the test waits until a URL has been loaded.
        settle(() -> shadowOf(webView).getLastLoadedUrl() != null);

        assertEquals(portal.url(), shadowOf(webView).getLastLoadedUrl());
        String authorization = shadowOf(webView).getLastAdditionalHttpHeaders().get("Authorization");
        assertEquals("Bearer " + Session.getInstance().getToken().getAccessToken(), authorization);
        assertEquals("Open portal", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // the portal gave that token to Anna's device
        String page = new OkHttpClient().newCall(new Request.Builder().url(portal.url()).header("Authorization", authorization).build()).execute().body().string();
        assertTrue(page, page.contains("Anna de Vries"));
        // a new process finds the token stored for the current user
        restartSession();
        assertEquals(authorization, "Bearer " + Session.getInstance().getToken().getAccessToken());
    }

    @Test
    public void fileLinkIsSavedRecordedAndOpened() throws Exception {
        WebActivity activity = openPortal();
        WebView webView = activity.findViewById(R.id.web_view);
        byte[] content = Files.readAllBytes(new File("stubs/portal/files/17_timetable.txt").toPath());
        String hash = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));

        // The current dialog is kept, so the wait below ends only when a new dialog appears.
        Dialog attached = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, portal.url() + "/public/PEFile/17/0badc0de"));
        settle(() -> ShadowDialog.getLatestDialog() != attached);
        assertEquals("The file could not be downloaded.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, portal.url() + "/public/PEFile/17/" + hash);
        // The intent is peeked rather than popped, so getNextStartedActivity below still receives
        // it.
        settle(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Open with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("text/plain", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        File saved = new File(activity.getExternalFilesDir(null), "timetable.txt");
        assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
        assertEquals(saved.getPath(), AppDB.getInstance().getDB().downloadDao().loadAllByIds(new String[]{"17"}).get(0).path);
        // the process keeps one database, not one per call
        assertSame(AppDB.getInstance().getDB(), AppDB.getInstance().getDB());
        // The progress text gets the file length twice: bytes received equal the total.
        assertEquals(activity.getString(R.string.download_progress, content.length, content.length),
                ((TextView) activity.findViewById(R.id.download_progress)).getText().toString());

        // recorded and on disk: opened again without the portal
        portal.stop();
        // No settle is needed here. With the file recorded and on disk, the chooser starts at
        // once, without a network call.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, portal.url() + "/public/PEFile/17/" + hash);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void pageReloadsWhenTheConnectionComesBack() throws Exception {
        WebActivity activity = openPortal();
        WebView webView = activity.findViewById(R.id.web_view);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // The rounds go disconnected, then connected. The reload count is cumulative, so it is
        // expected to be 0 after the first round and 1 after the second.
        for (NetworkInfo.State state : new NetworkInfo.State[]{NetworkInfo.State.DISCONNECTED, NetworkInfo.State.CONNECTED}) {
            NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
            shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state));
            // Mobile stays disconnected in both rounds, so only the Wi-Fi state changes between
            // them.
            shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
            activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
            // Idling the main looper delivers the broadcast before the reload count is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(state == NetworkInfo.State.CONNECTED ? 1 : 0, shadowOf(webView).getReloadInvocations());
        }
    }
}
