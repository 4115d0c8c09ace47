package com.jallevo.educatednumbers;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Registers the push token with the numbers service and keeps it as the registration id.
 */
public class TokenRegistrar {

    public static final String registrationIdKey = "registrationId";

    /** Returns true when the service accepted the token; only then is it stored. */
    public static boolean register(Context context, String url, boolean force, String token) {
        String answer;
        try {
            answer = JsonHttpClient.fetch(url + "/register", "token=" + URLEncoder.encode(token, "UTF-8") + "&force=" + (force ? "1" : "0"));
        } catch (UnsupportedEncodingException e) {
            return false;
        }
        if (answer == null || !answer.trim().equals("OK")) {
            return false;
        }
        Utils.getPreferences(context).edit().putString(registrationIdKey, token).apply();
        return true;
    }
}
