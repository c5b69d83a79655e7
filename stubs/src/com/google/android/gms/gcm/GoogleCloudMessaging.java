/*
 * Stand-in for Google Cloud Messaging (com.google.android.gms.gcm; a Google service, not served
 * here): register() makes a registration token on this device, from a random UUID, and keeps it
 * in the app's preferences until unregister(); nothing goes over the network. getMessageType reads
 * the "message_type" extra of a received message, which GCM leaves out of ordinary messages.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final String PREFS_NAME = "gcm_stand_in";
    private static final String KEY_TOKEN = "registration_id";

    /** The token lives in the preferences, so every instance shares it; this guards it. */
    private static final Object LOCK = new Object();

    private final SharedPreferences prefs;

    private GoogleCloudMessaging(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /** "gcm" for an ordinary message, else the type GCM put in the "message_type" extra. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }

    /** The token of this device, the same one on every call until unregister(). */
    public String register(String... senderIds) throws IOException {
        // senderIds is ignored here, so the token does not depend on the senders and an empty list
        // is accepted; GCM ties the token to the senders and refuses an empty list. This
        // register() never throws IOException, while GCM throws it when its servers cannot be
        // reached or when called on the main thread.
        synchronized (LOCK) {
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_TOKEN, token).commit();
            }
            return token;
        }
    }

    public void unregister() throws IOException {
        synchronized (LOCK) {
            prefs.edit().remove(KEY_TOKEN).commit();
        }
    }

    /** Nothing is held open by this stand-in, so there is nothing to release. */
    public void close() {
    }
}
