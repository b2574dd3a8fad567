// Stand-in for Urban Airship's PlayServicesUtils (a push service, not served): asks the package
// manager for the Play Store, and Play services (served) for its state, showing its error dialog
// when the user can resolve it.
package com.urbanairship.google;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.urbanairship.UAirship;

public class PlayServicesUtils {
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";
    private static final int REQUEST_RESOLVE_ERROR = 1000;

    public static boolean isGooglePlayStoreAvailable() {
        try {
            UAirship.getApplicationContext().getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void handleAnyPlayServicesError(Context context) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int status = availability.isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS && availability.isUserResolvableError(status)
                && context instanceof Activity) {
            availability.showErrorDialogFragment((Activity) context, status, REQUEST_RESOLVE_ERROR);
        }
    }
}
