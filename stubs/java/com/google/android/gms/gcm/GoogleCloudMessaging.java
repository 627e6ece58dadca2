// Stand-in for Play services' GoogleCloudMessaging: not the real push service; register hands back an id
// made once for this install (kept in the stand-in's own preferences), not a fixed string.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final SharedPreferences mPrefs;

    private GoogleCloudMessaging(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences("gcm_standin", Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * The sender ids are ignored, unlike GCM, which registers for them.
     */
    public String register(String... senderIds) throws IOException {
        String installId = mPrefs.getString("install_id", null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            mPrefs.edit().putString("install_id", installId).commit();
        }
        return "standin-" + installId;
    }
}
