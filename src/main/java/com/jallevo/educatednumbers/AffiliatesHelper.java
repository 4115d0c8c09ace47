/*
 * Fetches the service's affiliate list on a background thread and fills a list view with it once
 * the fetch ends; tapping an entry opens that affiliate's link. The JSON array read in
 * doInBackground is passed to onPostExecute, and it is used both for the shown names and for the
 * link looked up on each tap.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevo.gosloto536numbers.AppInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the service's affiliates (other apps than this one); tapping one opens its link.
 */
public class AffiliatesHelper {

    public static void setup(final Activity activity, final View rootView, final String url, final AppInfo appInfo) {
        new AsyncTask<Void, Void, JSONArray>() {
            @Override
            protected JSONArray doInBackground(Void... voids) {
                // The app's package name goes in the query. fetch returns null when the call
                // fails, so a failed request ends up the same way as a bad answer.
                String answer = JsonHttpClient.fetch(url + "/affiliates?app=" + appInfo.packageName, null);
                try {
                    // A network failure and a body that is not a JSON array both yield null, and
                    // null makes onPostExecute show the unavailable message.
                    return answer == null ? null : new JSONArray(answer);
                } catch (JSONException e) {
                    Utils.log("AffiliatesHelper JSONException", e.toString());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final JSONArray affiliates) {
                TextView message = rootView.findViewById(R.id.tvAffiliatesMessage);
                if (affiliates == null) {
                    message.setText(R.string.affiliatesUnavailable);
                    return;
                }
                // The message is hidden only when a list was read, even if that list is empty.
                message.setVisibility(View.GONE);
                ArrayList<String> names = new ArrayList<>();
                for (int i = 0; i < affiliates.length(); i++) {
                    names.add(affiliates.optJSONObject(i).optString("name"));
                }
                ListView list = rootView.findViewById(R.id.affiliatesList);
                list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position matches the array index because the names were added in array
                        // order.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(affiliates.optJSONObject(position).optString("url"))));
                    }
                });
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
