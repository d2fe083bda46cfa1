/*
 * Home screen for the session's current user, with buttons that open the user's portal, switch
 * among registered users and log out. Each action reads or changes the Session singleton and then
 * calls updateUI, which rebuilds the name text and the button visibility from it. A launch
 * carrying a guid extra hands guid, appkey and website to the inherited doLogin and sets
 * mLoggingIn, so the next checkPermission call returns without checking.
 */
package com.solsara.krtapp.controller;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solsara.krtapp.R;
import com.solsara.krtapp.adapter.UserInfoAdapter;
import com.solsara.krtapp.model.UserInfo;
import com.solsara.krtapp.utils.Session;

import java.util.List;

public class MainActivity extends BaseActivity {
    private TextView mUserNameTextView;
    private View mOpenPortalButton;
    private View mSwitchUserButton;
    private View mLogoutButton;
    /**
     * Set in onCreate when a guid extra starts a login; the next checkPermission call clears it
     * and skips the check that one time.
     */
    private boolean mLoggingIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mUserNameTextView = findViewById(R.id.user_name);
        mOpenPortalButton = findViewById(R.id.open_portal);
        mSwitchUserButton = findViewById(R.id.switch_user);
        mLogoutButton = findViewById(R.id.logout);

        mOpenPortalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reachable with a current user, since updateUI hides this button when
                // getUserInfo is null; the colour, title and true flag go to the inherited
                // openWebView.
                openWebView(R.color.portal, getString(R.string.open_portal), Session.getInstance().getUserInfo().getWebsite(), true);
            }
        });
        mSwitchUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSwitchUserDialog();
            }
        });
        mLogoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = Session.getInstance().getUserInfo().getPersonName();
                showConfirmationDialog(getString(R.string.logout), getString(R.string.logout_message, name), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logout happens only on confirming; updateUI then shows whichever user
                        // the session now holds, or the no-user text.
                        Session.getInstance().logout();
                        updateUI();
                    }
                });
            }
        });
        updateUI();

        String guid = getIntent().getStringExtra("guid");
        if (guid != null) {
            mLoggingIn = true;
            doLogin(guid, getIntent().getStringExtra("appkey"), getIntent().getStringExtra("website"));
        }
    }

    @Override
    public void checkPermission() {
        // on the resume right after a link, the answer for the user who was current would come back to the one logging in
        if (mLoggingIn) {
            mLoggingIn = false;
            return;
        }
        super.checkPermission();
    }

    private void showSwitchUserDialog() {
        final List<UserInfo> users = Session.getInstance().getAvailableUsers();
        // indexOf uses UserInfo.equals on username and appkey, so the current user is preselected
        // even when it is a separate instance; -1 leaves no row checked.
        int checked = users.indexOf(Session.getInstance().getUserInfo());
        new AlertDialog.Builder(this).setTitle(R.string.switch_user).setSingleChoiceItems(new UserInfoAdapter(this, users), checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Session.getInstance().switchUser(users.get(which));
                dialog.dismiss();
                updateUI();
            }
        }).show();
    }

    @Override
    protected void updateUI() {
        UserInfo userInfo = Session.getInstance().getUserInfo();
        StringBuilder text = new StringBuilder();
        if (userInfo == null) {
            text.append(getString(R.string.no_user));
        } else {
            text.append(userInfo.getPersonName());
            // Each non-null number adds its own line: a name with both numbers shows three lines,
            // and a name with neither shows one.
            for (String number : new String[]{userInfo.getPersonIdentificationNumber1(), userInfo.getPersonIdentificationNumber2()}) {
                if (number != null) {
                    text.append('\n').append(number);
                }
            }
        }
        mUserNameTextView.setText(text);
        int userVisibility = userInfo != null ? View.VISIBLE : View.GONE;
        mOpenPortalButton.setVisibility(userVisibility);
        mLogoutButton.setVisibility(userVisibility);
        // The switch button follows hasMultipleUsers alone, whether or not a user is current.
        mSwitchUserButton.setVisibility(Session.getInstance().hasMultipleUsers() ? View.VISIBLE : View.GONE);
    }
}
