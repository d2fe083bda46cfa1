/*
 * Shows a page in a WebView under a toolbar coloured and titled from intent extras. With the ISAPP
 * extra, the page loads with a bearer token from the Session, which is first fetched by a password
 * grant when none is held. Portal file links are downloaded instead of opened: a stored Download
 * whose file still exists goes straight to share. Otherwise the file is fetched with progress
 * shown, saved to the app's external files directory, recorded and shared.
 */
package com.solsara.krtapp.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solsara.krtapp.Constants;
import com.solsara.krtapp.R;
import com.solsara.krtapp.db.AppDB;
import com.solsara.krtapp.db.DownloadDao;
import com.solsara.krtapp.model.Download;
import com.solsara.krtapp.model.DownloadService;
import com.solsara.krtapp.model.Token;
import com.solsara.krtapp.model.TokenService;
import com.solsara.krtapp.model.UserInfo;
import com.solsara.krtapp.utils.RetrofitClient;
import com.solsara.krtapp.utils.Session;

import io.sentry.Sentry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import pl.prilarel.retrofit_progress.ProgressListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WebActivity extends BaseActivity {
    /**
     * Captures the file id and hash; e.g. /public/PEFile/42/abc?x=1 gives id 42 and hash abc,
     * because [^/?#] stops before the query.
     */
    private static final Pattern FILE_LINK = Pattern.compile("/public/PEFile/([^/]+)/([^/?#]+)");
    /**
     * Reads the file name from Content-Disposition, quoted or not, stopping at a quote or
     * semicolon; e.g. attachment; filename="report.pdf" gives report.pdf.
     */
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"?([^\";]+)");

    private WebView mWebView;
    private TextView mProgressTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        mToolbar = findViewById(R.id.toolbar);
        mProgressTextView = findViewById(R.id.download_progress);
        mWebView = findViewById(R.id.web_view);

        Intent intent = getIntent();
        // R.color.primary is used when the caller passed no colour; MainActivity passes
        // R.color.portal.
        int colorResource = intent.getIntExtra(Constants.Extras.WEB_VIEW_COLOR_RESOURCE, R.color.primary);
        setActionBarColor(colorResource);
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, colorResource));
        mToolbar.setTitle(intent.getStringExtra(Constants.Extras.WEB_VIEW_TITLE));

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // find() matches anywhere in the URL, so host and query don't matter; returning
                // true keeps the WebView from navigating, which leaves a file link to download
                // alone.
                Matcher matcher = FILE_LINK.matcher(url);
                if (!matcher.find()) {
                    return false;
                }
                download(matcher.group(1), matcher.group(2));
                return true;
            }
        });

        String url = intent.getStringExtra(Constants.Extras.WEB_VIEW_URL);
        // Only ISAPP pages get the token; other pages load without extra headers.
        if (intent.getBooleanExtra(Constants.Extras.WEB_VIEW_ISAPP, false)) {
            loadWithToken(url);
        } else {
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void updateUI() {
    }

    private void loadWithToken(final String url) {
        Token token = Session.getInstance().getToken();
        if (token != null) {
            mWebView.loadUrl(url, Collections.singletonMap("Authorization", "Bearer " + token.getAccessToken()));
            return;
        }
        // Without a token, a password grant is posted as a form with the user's guid as username
        // and appkey as password; a null current user throws here.
        UserInfo userInfo = Session.getInstance().getUserInfo();
        FormBody body = new FormBody.Builder()
                .add("grant_type", "password")
                .add("username", userInfo.getGuid())
                .add("password", userInfo.getAppkey())
                .build();
        TokenService tokenService = RetrofitClient.getClient(getApiBaseUrl(userInfo.getWebsite())).create(TokenService.class);
        tokenService.getToken(body).enqueue(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                if (response.isSuccessful()) {
                    Session.getInstance().setToken(response.body());
                    // The token is stored before the recursive call, so that call takes the branch
                    // above and loads the page.
                    loadWithToken(url);
                } else {
                    showErrorAlertDialog(getString(R.string.login_error));
                }
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                showErrorAlertDialog(getString(R.string.invalid_login));
            }
        });
    }

    /**
     * id is the portal file id and also the Download primary key; hash is only sent with the
     * request.
     */
    private void download(final String id, String hash) {
        final DownloadDao downloadDao = AppDB.getInstance().getDB().downloadDao();
        final List<Download> known = downloadDao.loadAllByIds(new String[]{id});
        // A record is reused only while its file still exists; after a deleted file, known stays
        // non-empty, so the new record is saved with update.
        if (!known.isEmpty() && new File(known.get(0).path).exists()) {
            share(new File(known.get(0).path), known.get(0).contentType);
            return;
        }
        mProgressTextView.setVisibility(View.VISIBLE);
        DownloadService downloadService = RetrofitClient.getDownloadClient(getApiBaseUrl(Session.getInstance().getUserInfo().getWebsite())).create(DownloadService.class);
        downloadService.download(id, hash, new ProgressListener() {
            @Override
            public void update(final long currentBytes, final long totalBytes) {
                // Progress updates may arrive off the main thread, so the text change is posted to
                // it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressTextView.setText(getString(R.string.download_progress, currentBytes, totalBytes));
                    }
                });
            }
        }).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Hidden first, so every outcome of the response leaves no progress showing.
                mProgressTextView.setVisibility(View.GONE);
                if (!response.isSuccessful() || !isExternalStorageWritable()) {
                    showErrorAlertDialog(getString(R.string.download_error));
                    return;
                }
                // String.valueOf turns a missing header into the text null, which the pattern
                // can't match, so the name falls back to the id.
                Matcher fileName = FILE_NAME.matcher(String.valueOf(response.headers().get("Content-Disposition")));
                Download download = new Download();
                download.uuid = id;
                download.fileName = fileName.find() ? fileName.group(1) : id;
                download.contentType = String.valueOf(response.body().contentType());
                // The stored path is what the existence check above looks for on the next click.
                File file = new File(getExternalFilesDir(null), download.fileName);
                download.path = file.getPath();
                // bytes() reads the whole body into memory before writing; on failure the error
                // goes to Sentry, a dialog shows and nothing is recorded.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(response.body().bytes());
                } catch (IOException exception) {
                    Sentry.captureException(exception);
                    showErrorAlertDialog(getString(R.string.download_error));
                    return;
                }
                if (known.isEmpty()) {
                    downloadDao.insertAll(download);
                } else {
                    downloadDao.update(download);
                }
                share(file, download.contentType);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mProgressTextView.setVisibility(View.GONE);
                showErrorAlertDialog(getString(R.string.download_error));
            }
        });
    }

    @Override
    protected void onConnectionStateChange(boolean isConnected) {
        // Only regaining a connection reloads; losing one does nothing.
        if (isConnected) {
            mWebView.reload();
        }
    }
}
