// Stand-in for Fabric (a crash-reporting service, not served): with() records the kits it is
// given so that Crashlytics.getInstance() answers; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static final List<Kit> sKits = new ArrayList<>();

    public static void with(Context context, Kit... kits) {
        sKits.addAll(Arrays.asList(kits));
    }

    public static <T extends Kit> T getKit(Class<T> type) {
        for (Kit kit : sKits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }
}
