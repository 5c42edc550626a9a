package com.belratix.base;

import android.util.Log;

import com.belratix.app.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The game server's client, shared by every game. The wire protocol lives here: each call is
 * POST http://host/api/callName with its parameters form-encoded (UTF-8), and the server answers
 * a JSON object, which JsonParserYajl turns into the result. The calls go out one at a time in the
 * order they were made, on a background thread. Every answer carries "serverErrorCode" ("" when
 * none, "sessionTimeOut" when the session has run out). Each result comes back on the main thread:
 * merged into the game context first, then seen by delegate.willReceiveResult, the call's own
 * delegate, delegate.didReceiveResult and delegate.completed. A call that gets no answer (no
 * connection, an HTTP error, text that is not JSON) gives a result with a nonzero
 * requestErrorCode, which callSucceeded rejects.
 */
public abstract class StormApiBase
{
    /**
     * The app-wide listener; the application sets itself.
     */
    public StormApiDelegate delegate;

    // One thread, so the server sees the calls, and the change events they carry, in order.
    private final ExecutorService queue = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable job) {
            Thread thread = new Thread(job, "StormApi");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static StormApiBase instance()
    {
        return (StormApiBase)ConfigManager.instance().getValue("StormApi");
    }

    /**
     * The server's host (and port), "storm.host" when that system property is set (runs and tests
     * point it at the stand-in server on this machine), else AppConfig.BASE_HOST. Content files
     * are fetched from the same host.
     */
    public static String host()
    {
        return System.getProperty("storm.host", AppConfig.BASE_HOST);
    }

    /**
     * True when the server answered and reported no error. The game's own "success" key is left
     * to the callers.
     */
    public static boolean callSucceeded(StormHashMap result)
    {
        return result != null && result.getInt("requestErrorCode") == 0 && result.getString("serverErrorCode").length() == 0;
    }

    /**
     * Sends the pending change events; see the game's client.
     */
    public abstract void applyChanges(StormApiRequestDelegate requestDelegate);

    /**
     * Fresh ads; they arrive in the game context's "ads".
     */
    public void getAds(StormApiRequestDelegate requestDelegate)
    {
        call("getAds", new LinkedHashMap<String, String>(), requestDelegate);
    }

    /**
     * Hands a market purchase (the market's signed data and signature) to the server, which
     * checks it and credits what was bought.
     */
    public void verifyPurchase(String signedData, String signature, StormApiRequestDelegate requestDelegate)
    {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("signedData", signedData);
        params.put("signature", signature);
        call("verifyPurchase", params, requestDelegate);
    }

    /**
     * Adds what every call carries (who is asking, for instance); called on the calling thread.
     */
    protected void addSessionParameters(Map<String, String> params)
    {
    }

    protected void call(String name, Map<String, String> params, StormApiRequestDelegate requestDelegate)
    {
        addSessionParameters(params);
        final String callName = name;
        final String body = formEncode(params);
        final StormApiRequestDelegate callDelegate = requestDelegate;
        queue.execute(new Runnable() {
            public void run() {
                final StormHashMap result = request(callName, body);
                RootAppBase.runOnUiThread(new Runnable() {
                    public void run() {
                        deliver(result, callDelegate);
                    }
                });
            }
        });
    }

    /**
     * Runs on the background thread: the result of the call, never null.
     */
    protected StormHashMap request(String callName, String body)
    {
        int errorCode = -1;
        try {
            String text = post(callName, body);
            StormHashMap result = JsonParserYajl.instance().parse(text);
            if (result != null) {
                received(callName, text, result);
                // The request went through; the server reports its own errors in serverErrorCode.
                result.put("requestErrorCode", 0);
                return result;
            }
        } catch (HttpError e) {
            errorCode = e.status;
        } catch (Exception e) {
            Log.d("Storm8", "call " + callName + " failed: " + e);
        }
        StormHashMap failure = new StormHashMap();
        failure.put("success", false);
        failure.put("connectionError", true);
        failure.put("requestErrorCode", errorCode);
        failure.put("serverErrorCode", "");
        return failure;
    }

    /**
     * Runs on the background thread for each parsed answer, with its text.
     */
    protected void received(String callName, String text, StormHashMap result)
    {
    }

    private String post(String callName, String body) throws Exception
    {
        URL url = new URL("http://" + host() + "/api/" + callName);
        if (AppConfig.API_LOGGING) Log.d("Storm8", "api " + url + " " + body);
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new HttpError(status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            if (AppConfig.API_LOGGING) Log.d("Storm8", "api " + callName + " answered " + text.size() + " bytes");
            return text.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * On the main thread: the game context takes what the server sent, then the listeners hear of
     * the result.
     */
    protected void deliver(StormHashMap result, StormApiRequestDelegate requestDelegate)
    {
        if (callSucceeded(result)) {
            RootGameContext.instance().mergeChanges(result);
        }
        if (delegate != null) delegate.willReceiveResult(result);
        if (requestDelegate != null) requestDelegate.apiCalledWithResult(result);
        if (delegate != null) {
            delegate.didReceiveResult(result);
            delegate.completed(requestDelegate);
        }
    }

    private static String formEncode(Map<String, String> params)
    {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(param.getKey()).append('=');
                body.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is always supported.
        }
        return body.toString();
    }

    private static class HttpError extends Exception
    {
        final int status;

        HttpError(int status)
        {
            super("HTTP " + status);
            this.status = status;
        }
    }
}
