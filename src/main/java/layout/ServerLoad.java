/*
 * Looks up this app's purchase state once per run, off the main thread. doInBackground sends a GET
 * with the package name and returns the first line of a 200 reply, or null on any other status, an
 * empty body or an IOException. onPostExecute then runs on the main thread and writes BUY and
 * LAST_CHECK_DAY together, but only for a non-empty answer.
 */
package layout;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import ua.com.garvabex.quickcallandsms.R;

/**
 * Asks the purchase server (R.string.server_url) for this app's purchase state. An answer is
 * stored for Global.getBuy together with today's LAST_CHECK_DAY; without one nothing is stored,
 * so the check runs again next time.
 */
public class ServerLoad extends AsyncTask<Void, Void, String> {

    private Context context;

    public ServerLoad(Context context) {
        // Holds the application context, so a task still waiting on the network keeps no Activity
        // alive.
        this.context = context.getApplicationContext();
    }

    @Override
    protected String doInBackground(Void... params) {
        // The package name goes in as a query parameter, so the request ends in
        // ?package=<application id>; ServerLoadTest expects exactly that query.
        String address = Uri.parse(context.getString(R.string.server_url)).buildUpon()
                .appendQueryParameter("package", context.getPackageName()).build().toString();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            // Each timeout is 5 s, so an unreachable or silent server fails with an IOException
            // instead of leaving the task hanging.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return null;
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String answer = reader.readLine();
                reader.close();
                // Only the first line is kept, and it is trimmed so a trailing newline or space is
                // not stored as part of the state.
                return answer == null ? null : answer.trim();
            } finally {
                // Runs on every path, including the early return for a non-200 status.
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.e("ServerLoad", e.toString());
            return null;
        }
    }

    @Override
    protected void onPostExecute(String state) {
        // Leaving both keys untouched keeps LAST_CHECK_DAY from marking today as checked when no
        // answer came.
        if (state == null || state.isEmpty())
            return;
        Global.getPrefs(context).edit()
                .putString(PrefsName.BUY, state)
                .putInt(PrefsName.LAST_CHECK_DAY, Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
                .apply();
    }
}
