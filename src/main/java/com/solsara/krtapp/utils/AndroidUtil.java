/*
 * Static helpers for fading a view in or out and for checking whether Wi-Fi or mobile data is
 * connected.
 */
package com.solsara.krtapp.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

public class AndroidUtil {
    /**
     * When showing, the view starts at alpha 0 and fades to toAlpha. When hiding, it stays VISIBLE
     * while fading to 0, and toVisibility (for example GONE) is applied only when the animation
     * ends.
     */
    public static void animateView(final View view, final int toVisibility, float toAlpha, int duration) {
        boolean show = toVisibility == View.VISIBLE;
        if (show) {
            view.setAlpha(0);
        }
        view.setVisibility(View.VISIBLE);
        view.animate()
                .setDuration(duration)
                .alpha(show ? toAlpha : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(toVisibility);
                    }
                });
    }
    /**
     * Only the Wi-Fi and mobile network types are checked, and a network that is still connecting
     * already counts as online.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return (netInfo!= null && netInfo.isConnectedOrConnecting())
                || (mobile != null && mobile.isConnectedOrConnecting());
    }

}
