package com.solsara.krtapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.solsara.krtapp.controller.BaseActivity;
import com.solsara.krtapp.controller.DeepLinkActivity;
import com.solsara.krtapp.controller.MainActivity;
import com.solsara.krtapp.db.AppDB;
import com.solsara.krtapp.utils.Session;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import portal.PortalStandIn;

/** Runs each test against its own copy of the portal stand-in's data, with the API base setting pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected File devices;
    protected PortalStandIn portal;

    @Before
    public void startPortal() throws Exception {
        File data = folder.newFolder("portal");
        for (String name : new String[]{"devices.json", "files", "files/17_timetable.txt"}) {
            Files.copy(new File("stubs/portal", name).toPath(), new File(data, name).toPath());
        }
        devices = new File(data, "devices.json");
        portal = new PortalStandIn(data, 0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(BaseActivity.API_BASE_URL_SETTING, portal.url()).commit();
        restartSession();
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    /** Drops the session and database singletons, as a new process would: it reads its users back from preferences. */
    protected static void restartSession() throws Exception {
        for (Field instance : new Field[]{Session.class.getDeclaredField("mInstance"), AppDB.class.getDeclaredField("instance")}) {
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Hands the OS's register link to the app; returns the MainActivity it starts. */
    protected ActivityController<MainActivity> register(String guid, String appKey) {
        String link = "peapp://register/?guid=" + guid + "&appkey=" + appKey + "&website=" + Uri.encode(portal.url());
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** Lets network answers come back on the main looper until done holds (at most ten seconds). */
    protected static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
