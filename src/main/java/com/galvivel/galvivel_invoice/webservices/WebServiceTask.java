package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galvivel.galvivel_invoice.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One call to the back end at R.string.base_url, made off the main thread. A reading task hands
 * the answer to the screen's method named by callback; a saving task shows the server's message
 * and takes the user back to the list screen. A failure is shown in a "Status" dialog.
 */
public abstract class WebServiceTask extends AsyncTask<Object, Void, Object> {
    protected final Activity activity;
    private final String method;
    private final String path;
    private final String callback;
    private final Class<?> listActivity;
    private Exception error;

    protected WebServiceTask(Activity activity, String method, String path, String callback) {
        this(activity, method, path, callback, null);
    }

    protected WebServiceTask(Activity activity, String method, String path, Class<?> listActivity) {
        this(activity, method, path, null, listActivity);
    }

    private WebServiceTask(Activity activity, String method, String path, String callback, Class<?> listActivity) {
        this.activity = activity;
        this.method = method;
        this.path = path;
        this.callback = callback;
        this.listActivity = listActivity;
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            return call(params);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    /** Strings and numbers among the params are added to the path, a JSONObject is the body. */
    protected Object call(Object... params) throws Exception {
        StringBuilder url = new StringBuilder(path);
        JSONObject body = null;
        for (Object param : params) {
            if (param instanceof JSONObject) {
                body = (JSONObject) param;
            } else {
                url.append('/').append(param);
            }
        }
        return request(method, url.toString(), body);
    }

    /** Reads each path in turn, for screens that fill several spinners at once. */
    protected String[] getAll(String... paths) throws IOException {
        String[] results = new String[paths.length];
        for (int i = 0; i < paths.length; i++) {
            results[i] = request("GET", paths[i], null);
        }
        return results;
    }

    protected String request(String method, String path, JSONObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(activity.getString(R.string.base_url) + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            String answer = read(status < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream());
            if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new IOException(messageOf(answer, "Server error " + status));
            }
            return answer;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        return bytes.toString("UTF-8");
    }

    private static String messageOf(String answer, String fallback) {
        try {
            return new JSONObject(answer).getString("message");
        } catch (Exception e) {
            return fallback;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (error != null) {
            showStatus(error.getMessage() != null ? error.getMessage() : error.toString());
        } else if (callback != null) {
            try {
                activity.getClass().getMethod(callback, result.getClass()).invoke(activity, result);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        } else if (listActivity != null) {
            Toast.makeText(activity, messageOf((String) result, "Saved"), Toast.LENGTH_SHORT).show();
            // Clears the forms above the list; the list fetches again when it comes back.
            Intent intent = new Intent(activity, listActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            activity.finish();
        } else {
            showStatus(messageOf((String) result, "Done"));
        }
    }

    private void showStatus(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Status");
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }
}
