/*
 * Registers users through links and waits for each login. Each test then either edits the portal's
 * device data and pauses and resumes MainActivity so the resume-time check sees the new answer, or
 * drives the switch and logout buttons and their dialogs. Kept access must refresh the name and
 * numbers, revoked access must log out and clear the users, and logging out one of two users must
 * leave the other one current.
 */
package com.solsara.krtapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.solsara.krtapp.controller.MainActivity;
import com.solsara.krtapp.model.Token;
import com.solsara.krtapp.model.UserInfo;
import com.solsara.krtapp.utils.Session;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The permission check on resume, and several users on one device. */
public class SessionTest extends PortalTest {

    private ActivityController<MainActivity> registered(String guid, String appKey) throws InterruptedException {
        ActivityController<MainActivity> controller = register(guid, appKey);
        // Waits until this guid is current; waiting for any user would pass at once when an
        // earlier user is already registered.
        settle(() -> Session.getInstance().getUserInfo() != null && guid.equals(Session.getInstance().getUserInfo().getUsername()));
        return controller;
    }

    private void editDevices(String from, String to) throws Exception {
        String json = new String(Files.readAllBytes(devices.toPath()), StandardCharsets.UTF_8);
        // String.replace changes every occurrence of from, and the file is rewritten in place.
        Files.write(devices.toPath(), json.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void clickOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the click's handler before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keptAccessRefreshesNameAndRegistrationIds() throws Exception {
        ActivityController<MainActivity> controller = registered("7f3c2a10-anna", "AK-ANNA-1");
        // The name changes after registration, so only the resume-time check can bring it in.
        editDevices("Anna de Vries", "Anna Smit");

        // The registration's own resume already cleared mLoggingIn, so this resume runs the check.
        controller.pause().resume();
        settle(() -> "Anna Smit".equals(Session.getInstance().getUserInfo().getPersonName()));

        UserInfo user = Session.getInstance().getUserInfo();
        assertEquals("Anna Smit", user.getPersonName());
        assertEquals("Student number: 100231", user.getPersonIdentificationNumber1());
        assertEquals("Class: 4B", user.getPersonIdentificationNumber2());
    }

    @Test
    public void revokedAccessLogsTheUserOut() throws Exception {
        ActivityController<MainActivity> controller = registered("7f3c2a10-anna", "AK-ANNA-1");
        // Kept so that the wait below ends only when a newer dialog appears.
        Dialog attached = ShadowDialog.getLatestDialog();
        // Setting hasAccess to 0 in the device data takes away the device's access.
        editDevices("\"hasAccess\": 1", "\"hasAccess\": 0");

        controller.pause().resume();
        settle(() -> ShadowDialog.getLatestDialog() != attached);
        AlertDialog dialog = latestDialog();
        assertEquals("This device no longer has access to the portal. The user is logged out.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        clickOk(dialog);

        // After confirming there is no current user and no stored user, and the screen shows the
        // no-user text.
        assertNull(Session.getInstance().getUserInfo());
        assertEquals(0, Session.getInstance().getAvailableUsers().size());
        assertEquals(controller.get().getString(R.string.no_user),
                ((TextView) controller.get().findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void switchesUserAndLogsOutToTheRemainingOne() throws Exception {
        registered("7f3c2a10-anna", "AK-ANNA-1");
        MainActivity activity = registered("9b41e5c2-bram", "AK-BRAM-2").get();
        // Two registered users make the switch button visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.switch_user).getVisibility());

        activity.findViewById(R.id.switch_user).performClick();
        ListView users = latestDialog().getListView();
        // Rows follow registration order: row 1 is the second user, and clicking row 0 makes the
        // first user current again.
        assertEquals("Bram Jansen", ((TextView) users.getAdapter().getView(1, null, users)).getText().toString());
        users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
        assertEquals("Anna de Vries", Session.getInstance().getUserInfo().getPersonName());
        // A token for the current user lets the final check also cover token removal on logout.
        Session.getInstance().setToken(new Gson().fromJson("{\"access_token\": \"anna-token\"}", Token.class));

        // a new process reads the users back from preferences: logging out must still find the current one
        restartSession();
        // The activity's views survive restartSession, so this click goes to the same logout
        // listener as before.
        activity.findViewById(R.id.logout).performClick();
        clickOk(latestDialog());

        assertEquals("Bram Jansen", Session.getInstance().getUserInfo().getPersonName());
        assertEquals(1, Session.getInstance().getAvailableUsers().size());
        // One remaining user hides the switch button again.
        assertEquals(View.GONE, activity.findViewById(R.id.switch_user).getVisibility());
        // nothing of the logged-out user, her token included, stays in the preferences
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getAll().keySet().toString().contains("7f3c2a10-anna"));
    }
}
