/*
 * Sends register links through DeepLinkActivity into MainActivity against the test portal, then
 * checks the dialog text and the session's user. A valid link attaches the user, a wrong app key
 * shows the portal's message, a repeated guid or reused app key is refused, and an unreachable
 * portal shows a connection message.
 */
package com.solsara.krtapp;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.solsara.krtapp.controller.MainActivity;
import com.solsara.krtapp.model.UserInfo;
import com.solsara.krtapp.utils.Session;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RegisterTest extends PortalTest {

    /**
     * Waits until a dialog exists, then reads the standard message view of the latest one.
     */
    private static String shownMessage() throws InterruptedException {
        settle(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void linkAttachesTheUser() throws Exception {
        MainActivity activity = register("7f3c2a10-anna", "AK-ANNA-1").get();

        assertEquals("Anna de Vries is attached to this device.", shownMessage());
        UserInfo user = Session.getInstance().getUserInfo();
        assertEquals("7f3c2a10-anna", user.getUsername());
        assertEquals("AK-ANNA-1", user.getAppkey());
        assertEquals(portal.url(), user.getWebsite());
        assertEquals("Anna de Vries", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void unknownDeviceShowsThePortalsMessage() throws Exception {
        register("7f3c2a10-anna", "AK-WRONG");

        assertEquals("This device is not known to the portal.", shownMessage());
        assertEquals(null, Session.getInstance().getUserInfo());
    }

    @Test
    public void registeredGuidOrAppKeyIsRefused() throws Exception {
        register("7f3c2a10-anna", "AK-ANNA-1");
        // The next links go out only after the first login has finished, so they meet an attached
        // user.
        settle(() -> Session.getInstance().getUserInfo() != null);

        register("7f3c2a10-anna", "AK-ANNA-1");
        assertEquals("This user is already attached to this device.", shownMessage());
        register("9b41e5c2-bram", "AK-ANNA-1");
        assertEquals("This app key is already used on this device.", shownMessage());
        // Neither refused link adds a user.
        assertEquals(1, Session.getInstance().getAvailableUsers().size());
    }

    @Test
    public void noConnectionShowsInvalidLogin() throws Exception {
        // Stopping the portal first makes the login request fail to connect.
        portal.stop();
        register("7f3c2a10-anna", "AK-ANNA-1");

        assertEquals("No connection to the portal. Check your internet connection.", shownMessage());
    }
}
