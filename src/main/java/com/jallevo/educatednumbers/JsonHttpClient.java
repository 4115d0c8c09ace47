package com.jallevo.educatednumbers;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network call of the app. With the system property numbersServer set (for example
 * http://127.0.0.1:8765), each request goes to that origin with the URL's own path and query.
 */
public class JsonHttpClient {

    /** POSTs the form parameters and reads the answer as a JSON object; null when the call fails. */
    public static JSONObject postForJson(Context context, String url, String params) {
        String answer = fetch(url, params);
        try {
            return answer == null ? null : new JSONObject(answer);
        } catch (JSONException e) {
            Utils.log("JsonHttpClient JSONException", e.toString());
            return null;
        }
    }

    /** GETs the URL, or POSTs the form parameters when they are given; null when the call fails. */
    public static String fetch(String url, String params) {
        HttpURLConnection connection = null;
        try {
            URL target = new URL(url);
            String server = System.getProperty("numbersServer");
            if (server != null && server.length() > 0) {
                target = new URL(server + target.getFile());
            }
            connection = (HttpURLConnection) target.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (params != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(params.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } catch (IOException e) {
            Utils.log("JsonHttpClient IOException", e.toString());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
