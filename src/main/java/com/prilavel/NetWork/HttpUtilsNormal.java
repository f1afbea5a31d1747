/*
 * Sends an HTTP request to an arbitrary URL with OkHttp and hands the raw response text, not a
 * parsed object, to Callback. request rewrites one host prefix, builds the request from a method
 * name, header map and JSON parameters, and runs it in an AsyncTask on a fresh client. That client
 * checks TLS through MyTrustManager. doInBackground returns either the body string or an
 * Exception, and onPostExecute toasts and logs failures or passes the string on. MyTrustManager
 * forwards each check to the platform's default X509 trust manager.
 */
package com.prilavel.NetWork;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSONObject;
import com.prilavel.Utils.LogUtils;
import com.prilavel.Utils.ToastUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtilsNormal {
    public interface Callback {
        /**
         * On success, result is the response body as a String that the caller must parse itself.
         * On failure it is null.
         */
        void done(Boolean isSuccess, Object result);
    }

    /**
     * If TLS setup throws, the error is printed and null is returned instead of a factory.
     */
    private static SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[] {
                    new MyTrustManager()
            }, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssfFactory;
    }

    /**
     * url is reassigned by the rewrite, so every later step, including the multipart host check,
     * sees the new host. param must be non-null for POST, PATCH and PUT.
     */
    public static void request(String type, String url, JSONObject header, JSONObject param, final Callback callback) {
        //将server酱旧域名替换为新域名
        if (url.startsWith("https://sc.ftqq.com")) {
            // String.replace swaps every occurrence of the old prefix, not only the leading one.
            url = url.replace("https://sc.ftqq.com", "https://sctapi.ftqq.com");
        }

        final MediaType JSON = MediaType.parse("application/json");

        final Request.Builder builder = new Request.Builder()
                .url(url);

        // A null header map fails instanceof and adds no headers.
        if (header instanceof JSONObject) {
            for (Map.Entry<String, Object> entry : header.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue().toString());
            }
        }

        if (type.equals("GET")) {
            builder.get();
        } else if (type.equals("POST")) {
            RequestBody requestBody = RequestBody.create(JSON, param.toString());
            // Requests to this host are sent as multipart form fields instead of JSON. For
            // example, {"title":"a"} becomes one part, title=a.
            if (url.startsWith("https://api.day.app")) {
                MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM);
                if (param instanceof JSONObject) {
                    for (Map.Entry<String, Object> entry: param.entrySet()) {
                        bodyBuilder.addFormDataPart(entry.getKey(), entry.getValue().toString());
                    }
                }
                requestBody = bodyBuilder.build();
            }
            builder.post(requestBody);
        } else if (type.equals("PATCH")) {
            RequestBody requestBody = RequestBody.create(JSON, param.toString());
            builder.patch(requestBody);
        } else if (type.equals("PUT")) {
            RequestBody requestBody = RequestBody.create(JSON, param.toString());
            builder.put(requestBody);
        } else if (type.equals("DELETE")) {
            // DELETE carries no body; param is not sent.
            builder.delete();
        } else {
            builder.get();
        }
        final Request request = builder.build();
        // A client is built per call and uses the same system trust store through MyTrustManager.
        final OkHttpClient client = new OkHttpClient.Builder()
                .sslSocketFactory(createSSLSocketFactory(), new MyTrustManager())
                .build();

        // The callback runs on the main thread from onPostExecute. execute() queues the task on
        // AsyncTask's default serial executor.
        new AsyncTask() {

            protected Object doInBackground(Object[] param) {
                Response response;
                try {
                    response = client.newCall(request).execute();
                } catch (Exception e) {
                    return e;
                }
                if (response.isSuccessful()) {
                    try {
                        // The body is returned unparsed, so any 2xx response counts as success,
                        // even an empty one, which yields "".
                        String body = response.body().string();
                        return body;
                    } catch (IOException e) {
                        // A failure while reading the body reaches the callback as a failure.
                        return e;
                    }
                } else {
                    String info = response.request().url().toString();
                    String message = response.message();
                    // If the status text is empty, a 500 gives the message "url=<request
                    // url>，http_code=500".
                    if (message.isEmpty()) message = String.format("url=%s，http_code=%s", info, response.code());
                    // The unread body is closed here. On the success branch, string() closes it.
                    response.close();
                    return new Exception(message);
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (result instanceof Exception) {
                    String message = ((Exception) result).getMessage();
                    // This falls back to toString() when an exception carries no message.
                    if (message == null) message = result.toString();
                    // A DNS resolution failure is replaced with a user-facing notice that the
                    // network may be down or unstable.
                    if (message.contains("Unable to resolve host")) {
                        message = "请求失败：可能断网或者网络不稳定";
                    }
                    ToastUtils.show(message);
                    LogUtils.e(message);
                    if (callback != null) {
                        callback.done(false, null);
                    }
                } else {
                    if (callback != null) {
                        // result is the String body returned by doInBackground.
                        callback.done(true, result);
                    }
                }
            }

            @Override
            protected void onProgressUpdate(Object[] values) {
                super.onProgressUpdate(values);
            }
        }.execute();
    }

    // 使用系统默认的证书校验
    public static class MyTrustManager implements X509TrustManager {
        /**
         * This is looked up per instance. If no trust manager is found, the constructor throws
         * IllegalStateException.
         */
        private final X509TrustManager defaultTrustManager = getDefaultTrustManager();

        private static X509TrustManager getDefaultTrustManager() {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore selects the system default CA store.
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        return (X509TrustManager) tm;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            throw new IllegalStateException("No X509TrustManager available");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            defaultTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // A rejected chain throws CertificateException, which fails the call and reaches the
            // callback as a failure.
            defaultTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return defaultTrustManager.getAcceptedIssuers();
        }
    }

}
