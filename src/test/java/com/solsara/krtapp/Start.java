package com.solsara.krtapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solsara.krtapp.controller.BaseActivity;
import com.solsara.krtapp.controller.DeepLinkActivity;
import com.solsara.krtapp.controller.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import portal.PortalStandIn;

/**
 * The app's start, run the way the OS would run it, with Robolectric as its host: starts the portal stand-in,
 * points the API base setting at it, hands the app each link of -Dlink (or the launcher intent), taps each name
 * of -Dtap (a view id, "ok" for a dialog's OK button, "item{n}" for a dialog's list entry, a URL for a
 * link tapped in the web page), then prints the screen and saves a picture of it in target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        PortalStandIn portal = new PortalStandIn(new File("stubs/portal"), Integer.getInteger("port", 8765));
        // commit() writes synchronously, so the setting is in place before the first activity is
        // built and reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(BaseActivity.API_BASE_URL_SETTING, portal.url()).commit();
        // Storage state is set to mounted, so app code that checks it before saving a download
        // goes ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        System.out.println("Portal stand-in at " + portal.url());
        Activity screen = null;
        // When -Dlink is missing or blank, the split yields one empty string. The loop then still
        // runs once, and the launcher intent opens MainActivity.
        for (String link : System.getProperty("link", "").trim().split("\\s+")) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction(Intent.ACTION_MAIN);
            if (!link.isEmpty()) {
                // DeepLinkActivity only starts the matched activity. Robolectric records that
                // start instead of running it, so the recorded intent is popped and replaces the
                // launcher intent.
                Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            screen = open(intent);
        }
        // The taps are split on commas, with any surrounding spaces dropped. A blank -Dtap gives
        // one empty tap, which only waits for the app to settle.
        for (String tap : System.getProperty("tap", "").trim().split("\\s*,\\s*")) {
            // This is null unless the latest dialog is an AlertDialog. Only "ok" and "item{n}" use
            // it.
            AlertDialog dialog = ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
            if (tap.equals("ok")) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            } else if (tap.startsWith("item")) {
                ListView list = dialog.getListView();
                // For example, "item2" gives position 2, which is also passed as the row id.
                int position = Integer.parseInt(tap.substring(4));
                list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
            } else if (tap.startsWith("http")) {
                WebView webView = screen.findViewById(R.id.web_view);
                // This calls the page's client as a tapped link would. Its return value is
                // ignored.
                shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, tap);
            } else if (!tap.isEmpty()) {
                // The tap name is looked up as an id resource in the app's package, so
                // "open_portal" resolves to R.id.open_portal.
                screen.findViewById(screen.getResources().getIdentifier(tap, "id", screen.getPackageName())).performClick();
            }
            settle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent naming a component becomes the new screen. One without a component, such
            // as a chooser, is only printed with its title and inner intent.
            if (next != null && next.getComponent() != null) {
                screen = open(next);
            } else if (next != null) {
                System.out.println("Asked the OS: " + next.getStringExtra(Intent.EXTRA_TITLE) + " " + next.getParcelableExtra(Intent.EXTRA_INTENT));
            }
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        save(screen.getWindow().getDecorView(), new File("target/screen.png"));
        System.out.println("Picture of the screen: target/screen.png");
        portal.stop();
    }

    private static Activity open(Intent intent) throws InterruptedException {
        // The choice goes by class name alone. Any component not ending in "WebActivity" is built
        // as MainActivity with the given intent.
        Class<? extends Activity> type = intent.getComponent().getClassName().endsWith("WebActivity")
                ? com.solsara.krtapp.controller.WebActivity.class : MainActivity.class;
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets the network answers come back on the main looper. */
    private static void settle() throws InterruptedException {
        // This makes 30 rounds of 50 ms, about 1.5 s of wall time. Each round runs whatever
        // background network threads have posted to the main looper so far.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void print(View view, String indent) {
        // Views that are INVISIBLE or GONE are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println(indent + "[web page " + shadowOf((WebView) view).getLastLoadedUrl() + " " + shadowOf((WebView) view).getLastAdditionalHttpHeaders() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace("\n", "\n" + indent));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static void save(View view, File file) throws Exception {
        // Each side is at least 1, because createBitmap rejects a zero size, as for a view that
        // was never laid out. The target folder must already exist, or FileOutputStream throws.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
