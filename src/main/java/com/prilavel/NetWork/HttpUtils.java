/*
 * Runs one HTTP call off the main thread with OkHttp and reports either a parsed JSON object or a
 * failure through Callback. request turns a method name, a header map and JSON parameters into an
 * OkHttp Request. It builds a fresh client whose TLS checks go through MyTrustManager and executes
 * the call inside an AsyncTask. doInBackground returns either the parsed body or an Exception, and
 * onPostExecute branches on that type to toast and log the error or hand the result on.
 * MyTrustManager forwards every check to the platform's default X509 trust manager.
 */
package com.prilavel.NetWork;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSONObject;
import com.prilavel.Utils.LogUtils;
import com.prilavel.Utils.ToastUtils;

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

public class HttpUtils {


    /**
     * Results are org.json objects, although request takes fastjson objects as input. isSuccess is
     * true exactly when result holds the parsed body.
     */
    public interface Callback {
        void done(Boolean isSuccess, org.json.JSONObject result);
    }

    /**
     * If building the TLS context throws, including from the MyTrustManager constructor, the
     * exception is only printed and null is returned.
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
     * param must be non-null for POST, PATCH and PUT, since param.toString() is called on those
     * branches. header may be null. type is compared case-sensitively.
     */
    public static void request(String type, final String url, JSONObject header, JSONObject param, final Callback callback) {
        final MediaType JSON = MediaType.parse("application/json");
        final Request.Builder builder = new Request.Builder()
                .url(url);
        // instanceof is false for null, so a null header map adds nothing. addHeader appends, so a
        // repeated name would be sent twice.
        if (header instanceof JSONObject) {
            for (Map.Entry<String, Object> entry: header.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue().toString());
            }
        }
        if (type.equals("GET")) {
            builder.get();
        } else if (type.equals("POST")) {
            RequestBody requestBody = RequestBody.create(JSON, param.toString());
            // For URLs under this host, the JSON body built above is replaced by a multipart form.
            // Each entry becomes one field holding its toString value. For example,
            // {"title":"a","body":"b"} becomes the parts title=a and body=b, and a nested object
            // becomes its JSON text.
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
            // DELETE is built without a body, so param is not used on this branch.
            builder.delete();
        } else {
            builder.get();
        }
        final Request request = builder.build();
        // A new client is built for every call. The second MyTrustManager gives OkHttp the same
        // platform trust that the socket factory uses.
        final OkHttpClient client = new OkHttpClient.Builder()
                .sslSocketFactory(createSSLSocketFactory(), new MyTrustManager())
                .build();
        // doInBackground runs on a worker thread and onPostExecute on the main thread, so the
        // callback runs on the main thread. execute() uses AsyncTask's default serial executor,
        // which queues these calls one after another.
        new AsyncTask() {

            protected Object doInBackground(Object[] param) {
                Response response;
                try {
                    // execute() blocks until the response headers arrive. A network or TLS error
                    // is returned as a value, so onPostExecute can report it instead of it being
                    // thrown on the worker thread.
                    response = client.newCall(request).execute();
                } catch (Exception e) {
                    return e;
                }
                if (response.isSuccessful()) {
                    try {
                        // A 2xx response whose body is not a JSON object reaches the callback as a
                        // failure.
                        org.json.JSONObject responseJSON =  new org.json.JSONObject(response.body().string());
                        return responseJSON;
                    } catch (Exception e) {
                        // 响应体无法解析时按失败处理
                        return e;
                    }
                } else {
                    // The status text can be empty, as it is under HTTP/2. In that case a 404
                    // gives the message "url=<request url>，http_code=404".
                    String info = response.request().url().toString();
                    String message = response.message();
                    if (message.isEmpty()) message = String.format("url=%s，http_code=%s", info, response.code());
                    // The body is never read on this branch, so the response is closed here to
                    // release the connection. On the success branch, string() consumes and closes
                    // it.
                    response.close();
                    return new Exception(message);
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // Transport exceptions, non-2xx responses and unreadable bodies land here. The
                // callback always receives null as its result on failure, so callers must check
                // isSuccess first.
                if (result instanceof Exception) {
                    String message = ((Exception) result).getMessage();
                    // getMessage() can be null, for example for a NullPointerException, so
                    // toString() supplies at least the exception class name.
                    if (message == null) message = result.toString();
                    // This is a substring match on the DNS failure text. It swaps the raw message
                    // for a user-facing notice that the network may be down or unstable.
                    if (message.contains("Unable to resolve host")) {
                        message = "请求失败：可能断网或者网络不稳定";
                    }
                    // Every failure is both toasted and logged before the callback sees false.
                    ToastUtils.show(message);
                    LogUtils.e(message);
                    if (callback != null) {
                        callback.done(false, null);
                    }
                } else {
                    if (callback != null) {
                        callback.done(true, (org.json.JSONObject) result);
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
         * The field is resolved once per instance, in the constructor. If no trust manager is
         * found, the IllegalStateException escapes the constructor. Inside createSSLSocketFactory
         * it is caught and yields null, but from the direct construction in request it propagates
         * to the caller.
         */
        private final X509TrustManager defaultTrustManager = getDefaultTrustManager();

        private static X509TrustManager getDefaultTrustManager() {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the system's default CA store.
                tmf.init((KeyStore) null);
                // The first X509TrustManager the factory offers is the one used.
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
            // A chain the platform rejects raises CertificateException, which fails the handshake
            // and reaches doInBackground as a returned exception.
            defaultTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return defaultTrustManager.getAcceptedIssuers();
        }
    }
}
