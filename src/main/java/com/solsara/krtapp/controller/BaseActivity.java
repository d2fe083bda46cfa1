/*
 * Shared base for the app's screens. It hides the action bar and watches Wi-Fi and network
 * broadcasts to report connectivity changes to subclasses. On each resume it asks the API whether
 * the session user still has access and syncs that user's profile fields. doLogin rejects a guid
 * or app key already stored in the Session, then posts the credentials with device details and
 * makes the returned user current. After that it calls the subclass's updateUI and shows a timed
 * confirmation before notifying the caller. Helpers build alert dialogs, choose the API host for a
 * website, open the in-app web view and share files through a FileProvider.
 */
package com.solsara.krtapp.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solsara.krtapp.Constants;
import com.solsara.krtapp.R;
import com.solsara.krtapp.model.AuthenticatedUser;
import com.solsara.krtapp.model.AuthenticatedUserService;
import com.solsara.krtapp.model.PermissionService;
import com.solsara.krtapp.model.UserInfo;
import com.solsara.krtapp.model.UserLogin;
import com.solsara.krtapp.utils.AndroidUtil;
import com.solsara.krtapp.utils.ColorUtil;
import com.solsara.krtapp.utils.RetrofitClient;
import com.solsara.krtapp.utils.Session;

import io.sentry.Breadcrumb;
import io.sentry.Sentry;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Subclasses must supply updateUI, which the login and access-revoked paths call after changing
 * the Session. They may override onConnectionStateChange to react to connectivity changes.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /** Setting that points the API at another host than the one mapped from the website. */
    public static final String API_BASE_URL_SETTING = "api_base_url";
    protected Toolbar mToolbar;
    private TextView mToolbarTitleTextView;
    /**
     * Holds the last reported online state; it starts from the check in onCreate, so the receiver
     * reports only real transitions.
     */
    private boolean isConnected;
    final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both Wi-Fi actions are handled the same way, and the callback fires only when the
            // online state differs from isConnected, so repeated broadcasts with no change are
            // ignored. Example: isConnected is false and the device comes online, so the flag
            // becomes true and onConnectionStateChange(true) is called once.
            if (intent != null && intent.getAction() != null)
                switch (intent.getAction()) {
                    case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                        if (!isConnected && AndroidUtil.isOnline(BaseActivity.this)) {
                            isConnected = true;
                            onConnectionStateChange(isConnected);
                        } else if (isConnected && !AndroidUtil.isOnline(BaseActivity.this)) {
                            isConnected = false;
                            onConnectionStateChange(isConnected);
                        }
                        break;
                }
        }

    };

    /**
     * True between onResume and onPause; it starts true, so isActive reads true before the first
     * resume.
     */
    private boolean mActive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the theme gives this activity a support action bar to hide.
        getSupportActionBar().hide();
        isConnected = AndroidUtil.isOnline(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        // The receiver is registered here and unregistered in onDestroy, so it lives for the whole
        // activity lifetime, not only while the activity is visible.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {

        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    protected abstract void updateUI();

    /**
     * Does nothing without a session user. The request goes to the host that getApiBaseUrl picks
     * for the user's website and is keyed by the user's guid. The reply is read by hand as a JSON
     * tree rather than mapped to a model.
     */
    public void checkPermission() {
        if (Session.getInstance().getUserInfo() != null) {
            Sentry.addBreadcrumb("Check Permission");
            PermissionService permissionService = RetrofitClient.getClient(getApiBaseUrl(Session.getInstance().getUserInfo().getWebsite())).create(PermissionService.class);
            permissionService.hasPermission(Session.getInstance().getUserInfo().getGuid()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Any failure in this block is only sent to Sentry through the catch
                        // below, with nothing shown to the user. This includes a null body on an
                        // error response and a missing object, array or field.
                        String json = response.body().string();
                        Sentry.addBreadcrumb(getBreadcrumb("Response", "json", json));

                        // Reparsing with Gson into a JsonObject allows the nested lookups below
                        // without a response model.
                        JsonObject rootObject = new Gson().fromJson(json, JsonObject.class);

                        String dataKey = "";

                        // Access is read from the first row of the data0 array inside the object
                        // under dataKey. A value of 0 opens the revoked dialog; any other number
                        // leaves the user signed in.
                        int hasAccess = rootObject.getAsJsonObject(dataKey).getAsJsonArray("data0").get(0).getAsJsonObject().get("hasAccess").getAsInt();

                        if (hasAccess == 0) {
                            // On OK the session user is logged out and the UI refreshed. The app
                            // then returns to MainActivity with CLEAR_TOP unless the text of the
                            // current intent already mentions MainActivity.
                            showAlertDialog(getString(R.string.access_revoked_title), getString(R.string.access_revoked_message), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    Session.getInstance().logout();
                                    updateUI();

                                    if (!getIntent().toString().contains("MainActivity")) {
                                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                        // This sync runs whether or not access was revoked, because the dialog's
                        // logout happens only later, when OK is tapped.
                        UserInfo userInfo = Session.getInstance().getUserInfo();
                        if (userInfo != null) {
                            Sentry.addBreadcrumb("Update User Info");

                            JsonElement jsonPersonName = rootObject.getAsJsonObject(dataKey).getAsJsonArray("data0").get(0).getAsJsonObject().get("TblPersonName");
                            // A JSON null becomes a Java null, so the stored name is replaced only
                            // by a present value that differs from it.
                            String personName = (!jsonPersonName.isJsonNull()) ? jsonPersonName.getAsString() : null;
                            if (!(personName == null) && !personName.equals(userInfo.getPersonName())) {
                                userInfo.setPersonName(personName);
                                Session.getInstance().setAuthenticatedUser(userInfo);
                            }

                            JsonElement jsonPersonRegIdLabel1 = rootObject.getAsJsonObject(dataKey).getAsJsonArray("data0").get(0).getAsJsonObject().get("TblPersonregIDLabel");
                            String personRegIdLabel1 = (!jsonPersonRegIdLabel1.isJsonNull()) ? jsonPersonRegIdLabel1.getAsString() : null;

                            JsonElement jsonPersonRegIdValue1 = rootObject.getAsJsonObject(dataKey).getAsJsonArray("data0").get(0).getAsJsonObject().get("TblPersonregIDValue");
                            String personRegIdValue1 = (!jsonPersonRegIdValue1.isJsonNull()) ? jsonPersonRegIdValue1.getAsString() : null;

                            // Label and value are joined as "label: value"; for example, label ID
                            // and value 42 give "ID: 42". The string is built before the null
                            // checks, but the check below keeps a version with a missing part from
                            // being stored.
                            String personRegID1 = String.format("%s: %s", personRegIdLabel1, personRegIdValue1);
                            // The identifier is saved only when both parts exist and the joined
                            // text differs from the stored one. Each change is written back to the
                            // Session right away.
                            if (!(personRegIdLabel1 == null) && !(personRegIdValue1 == null) && !(personRegID1.equals(userInfo.getPersonIdentificationNumber1()))) {
                                userInfo.setPersonIdentificationNumber1(personRegID1);
                                Session.getInstance().setAuthenticatedUser(userInfo);
                            }

                            JsonElement jsonPersonRegIdLabel2 = rootObject.getAsJsonObject(dataKey).getAsJsonArray("data0").get(0).getAsJsonObject().get("TblPersonregIDLabel2");
                            String personRegIdLabel2 = (!jsonPersonRegIdLabel2.isJsonNull()) ? jsonPersonRegIdLabel2.getAsString() : null;

                            JsonElement jsonPersonRegIdValue2 = rootObject.getAsJsonObject(dataKey).getAsJsonArray("data0").get(0).getAsJsonObject().get("TblPersonregIDValue2");
                            String personRegIdValue2 = (!jsonPersonRegIdValue2.isJsonNull()) ? jsonPersonRegIdValue2.getAsString() : null;

                            // Same rule as the first identifier, using the fields with the suffix
                            // 2.
                            String personRegID2 = String.format("%s: %s", personRegIdLabel2, personRegIdValue2);
                            if (!(personRegIdLabel2 == null) && !(personRegIdValue2 == null) && !(personRegID2.equals(userInfo.getPersonIdentificationNumber2()))) {
                                userInfo.setPersonIdentificationNumber2(personRegID2);
                                Session.getInstance().setAuthenticatedUser(userInfo);
                            }
                        }
                    } catch (Exception exception) {
                        Sentry.captureException(exception);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Sentry.captureException(t);
                }
            });
        }
    }

    public void showErrorAlertDialog(String errorMessage) {
        showAlertDialog(getString(R.string.default_error_title), errorMessage);
    }

    public void showAlertDialog(String title, String message) {
        showAlertDialog(title, message, null);
    }

    /**
     * A null listener still shows the OK button, which then only dismisses the dialog.
     */
    public void showAlertDialog(String title, String message, final DialogInterface.OnClickListener onOkClickListener) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(getString(R.string.default_ok), onOkClickListener).show();
    }

    public void showConfirmationDialog(String title, String message, DialogInterface.OnClickListener positiveClickListener) {
        showConfirmationDialog(title, message, positiveClickListener, null);
    }

    /**
     * Both buttons dismiss the dialog; a null listener means nothing else happens on that button.
     */
    public void showConfirmationDialog(String title, String message, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(getString(R.string.default_ok), positiveClickListener).setNegativeButton(getString(R.string.default_cancel), negativeClickListener).show();
    }

    /**
     * Shows a non-cancelable message naming the session user for 3000 ms, then dismisses it and
     * calls the handler. With no session user nothing is shown and the handler is never called.
     */
    public void showAttachedDialog(final CompletionHandler completionHandler) {
        UserInfo userInfo = Session.getInstance().getUserInfo();

        if (userInfo != null) {
            // A new Timer is made for each dialog and cancels itself after its single run, so no
            // timer thread is left behind.
            final Timer timer = new Timer();

            final AlertDialog dialog = new AlertDialog.Builder(this).setMessage(String.format(getString(R.string.attached), userInfo.getPersonName())).setCancelable(false).create();

            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own background thread, so the dismiss and the
                    // handler call happen off the main thread.
                    dialog.dismiss();
                    completionHandler.onComplete();
                    timer.cancel();
                }
            };
            dialog.show();

            timer.schedule(timerTask, 3000);
        }
    }

    /**
     * Takes a color resource id, not a color value. On API 21 and later the status bar gets the
     * same color darkened by ColorUtil with the factor 0.15.
     */
    protected void setActionBarColor(int colorResource) {
        int color = ContextCompat.getColor(this, colorResource);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ColorUtil.darken(color, 0.15));
        }
    }

    public void openWebView(int color, String title, String url) {
        openWebView(color, title, url, false);
    }

    /**
     * Packs the color, title, URL and isApp flag into extras keyed by Constants.Extras and starts
     * WebActivity. The three-argument overload passes false for isApp.
     */
    public void openWebView(int color, String title, String url, boolean isApp) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra(Constants.Extras.WEB_VIEW_COLOR_RESOURCE, color);
        intent.putExtra(Constants.Extras.WEB_VIEW_TITLE, title);
        intent.putExtra(Constants.Extras.WEB_VIEW_URL, url);
        intent.putExtra(Constants.Extras.WEB_VIEW_ISAPP, isApp);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar's home/up button behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here so isActive reports false while the screen is paused.
        mActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActive = true;
        // Access is checked again on every resume, so a revoke is noticed whenever the user
        // returns to any screen built on this class.
        checkPermission();
    }

    protected boolean isActive() {
        return mActive;
    }

    protected String getModel() {
        return Build.MODEL;
    }

    protected String getSerial() {
        return Build.SERIAL;
    }

    /**
     * A non-null value under API_BASE_URL_SETTING in the default shared preferences wins over the
     * mapping. Otherwise the website string is matched exactly: the dev portal maps to the dev
     * API, and the test portal and the vendor site map to the acceptance API. The partner test
     * site maps to the partner dev API, and any other website maps to the live API. With no
     * override, a null website throws, because a switch on a null String does.
     */
    protected String getApiBaseUrl(String website) {
        String apiBaseUrl = PreferenceManager.getDefaultSharedPreferences(this).getString(API_BASE_URL_SETTING, null);
        if (apiBaseUrl != null) {
            return apiBaseUrl;
        }
        switch (website) {
            case "https://dev.portal.example":
                apiBaseUrl = "https://devapi.portal.example";
                break;
            case "https://test.portal.example":
            case "https://comp.vendor.example":
                apiBaseUrl = "https://accapi.portal.example";
                break;
            case "http://test.partner.example":
                apiBaseUrl = "https://devpartnerapi.portal.example";
                break;
            default:
                apiBaseUrl = "https://liveapi.portal.example";
                break;
        }
        return apiBaseUrl;
    }

    /**
     * Writable only when the state is exactly MEDIA_MOUNTED; a read-only mount counts as readable
     * below but not as writable here.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * The file must lie under a path exposed by the FileProvider with this authority, or
     * getUriForFile throws IllegalArgumentException. The ShareCompat chooser intent is turned into
     * a VIEW intent for the file's URI and type, with read permission granted. It is then wrapped
     * in a chooser titled with the open_with string.
     */
    protected void share(File file, String type) {
        Uri fileUri = FileProvider.getUriForFile(this, "com.solsara.pe.fileprovider", file);

        Intent intent = ShareCompat.IntentBuilder.from(this).addStream(fileUri).createChooserIntent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, type);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(intent, getString(R.string.open_with)));
    }

    protected void doLogin(final String guid, final String appKey, final String website) {
        doLogin(guid, appKey, website, null);
    }

    /**
     * Two duplicate checks run first and end the call with an error before any network work: first
     * a guid already in the Session, then an app key already in it. The login request goes
     * straight to the website's base URL, not to the host from getApiBaseUrl.
     */
    protected void doLogin(final String guid, final String appKey, final String website, final ResultHandler resultHandler) {
        if (Session.getInstance().userExists(guid)) {
            showAlertDialog(getResources().getString(R.string.login_duplicate_title), getResources().getString(R.string.login_duplicate_message));

            if (resultHandler != null) {
                resultHandler.onError();
            }
            return;
        } else if (Session.getInstance().appKeyExists(appKey)) {
            showAlertDialog(getResources().getString(R.string.scanner_duplicate_title), getResources().getString(R.string.scanner_duplicate_message));

            if (resultHandler != null) {
                resultHandler.onError();
            }
            return;
        }

        Retrofit retrofit = RetrofitClient.getClient(website);
        AuthenticatedUserService authenticatedUserService = retrofit.create(AuthenticatedUserService.class);

        // The login body carries the guid, app key, local time, device model, serial and the
        // display name of the default locale's language.
        UserLogin userLogin = new UserLogin(guid, appKey, getCurrentDateTimeAsFormattedString(), getModel(), getSerial(), getCulture());
        Call<AuthenticatedUser> call = authenticatedUserService.login(userLogin);

        call.enqueue(new Callback<AuthenticatedUser>() {
            @Override
            public void onResponse(Call<AuthenticatedUser> call, Response<AuthenticatedUser> response) {
                if (response.isSuccessful()) {
                    final UserInfo userInfo = response.body().getUserInfo();

                    // A result code of 0 means success. The guid, app key and website used for
                    // this login are stored on the returned user before switchUser makes it
                    // current. checkPermission later uses that website to pick its API host.
                    if (userInfo.getResultCode() == 0) {
                        userInfo.setUsername(guid);
                        userInfo.setAppkey(appKey);
                        userInfo.setWebsite(website);

                        Session.getInstance().switchUser(userInfo);
                        updateUI();

                        // onSuccess is delayed until the confirmation dialog has been shown for
                        // 3000 ms, and it runs on the Timer's thread.
                        showAttachedDialog(new CompletionHandler() {
                            @Override
                            public void onComplete() {
                                if (resultHandler != null) {
                                    resultHandler.onSuccess(userInfo);
                                }
                            }
                        });
                    } else {
                        // For a nonzero result code the server's message is shown; String.valueOf
                        // shows a null message as the text "null" instead of throwing.
                        showErrorAlertDialog(String.valueOf(userInfo.getMessage()));
                        if (resultHandler != null) {
                            resultHandler.onError();
                        }
                    }
                } else {
                    // Reached for an HTTP error status, where no body is read.
                    showErrorAlertDialog(getString(R.string.login_error));
                    if (resultHandler != null) {
                        resultHandler.onError();
                    }
                }
            }

            @Override
            public void onFailure(Call<AuthenticatedUser> call, Throwable t) {
                // onFailure covers a request that got no usable response, such as a network error.
                showErrorAlertDialog(getString(R.string.invalid_login));
                if (resultHandler != null) {
                    resultHandler.onError();
                }
            }
        });
    }

    private String getCurrentDateTimeAsFormattedString() {
        // No time zone is set, so the time is in the device's default zone and the string carries
        // no offset.
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date currentTime = new Date();
        return simpleFormat.format(currentTime);
    }

    private String getCulture() {
        Locale currentLocale = Locale.getDefault();
        // Returns the language name in the default locale's own display language, for example
        // "English" for an en_US device.
        return currentLocale.getDisplayLanguage();
    }

    /**
     * Wraps one key/value pair in a Sentry breadcrumb; checkPermission uses it to attach the raw
     * JSON reply.
     */
    protected Breadcrumb getBreadcrumb(String message, String dataKey, Object dataValue) {
        Breadcrumb breadcrumb = new Breadcrumb(message);
        breadcrumb.setData(dataKey, dataValue);

        return breadcrumb;
    }

    /**
     * Empty by default; the receiver calls it only when the online state changes.
     */
    protected void onConnectionStateChange(boolean isConnected) {

    }

    public interface CompletionHandler {
        void onComplete();
    }

    /**
     * doLogin calls onError for duplicates, server rejections, HTTP errors and failed requests,
     * and calls onSuccess only after a login with result code 0.
     */
    public interface ResultHandler {
        void onSuccess(UserInfo userInfo);

        void onError();
    }

}
