/*
 * Offers a static check, built on the system ConnectivityManager, of whether an active network is
 * connected.
 */
package com.cylanex.apps.goldmynetv;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class GoldMyneTVApplication extends Application {

    /*
        True only when there is a connected network.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null test has to
        // come before isConnected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
