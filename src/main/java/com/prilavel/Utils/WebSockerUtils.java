/*
 * Holds at most one socket.io connection, tied to the logged-in user through the static socket and
 * socketUser fields. registerIfNeed must run before emit or send can reach the server; without a
 * socket they answer locally instead. Every callback, whether it comes from the server or is made
 * locally, is posted to the main thread through one Handler. A remote-control event of type
 * user-logout logs the user out.
 */
package com.prilavel.Utils;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * 与后台的 socket.io 长连接：登录后连接，退出后断开。
 * 回调都在主线程执行。
 */
public class WebSockerUtils {

    public interface SocketCallBack {
        void resultCallBack(Object result);
    }

    /**
     * Null while disconnected; socketUser holds the username this socket was opened for.
     */
    private static Socket socket;
    private static String socketUser;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static String getClientId() {
        return CommonUtils.getUDID();
    }

    /**
     * 发送事件并等待服务器应答；未连接时应答 {status:false}
     */
    public static void emit(String event, JSONObject data, SocketCallBack cb) {
        if (socket == null) {
            JSONObject res = new JSONObject();
            try {
                res.put("status", false);
                res.put("msg", "未连接服务器，请先登录");
            } catch (Exception e) {
                LogUtils.w(e.getMessage());
            }
            // Posted rather than called directly, so the callback never runs inside emit, even on
            // failure.
            handler.post(() -> cb.resultCallBack(res));
            return;
        }
        socket.emit(event, new Object[]{data}, new Ack() {
            @Override
            public void call(Object... args) {
                // A server acknowledgement with no arguments reaches the callback as null.
                Object result = args.length > 0 ? args[0] : null;
                handler.post(() -> cb.resultCallBack(result));
            }
        });
    }

    /**
     * 频道请求（如 query_device），应答为设备列表；未连接时为空列表
     */
    public static void send(JSONObject data, SocketCallBack cb) {
        if (socket == null) {
            // Answers with an empty device list rather than a status object, so callers can treat
            // the result as an array.
            handler.post(() -> cb.resultCallBack(new JSONArray()));
            return;
        }
        emit("message", data, cb);
    }

    /**
     * 已登录则连接（换了用户则重连），未登录则断开
     */
    public static synchronized void registerIfNeed() {
        HLUser user = HLUser.getCurrentUser();
        String username = user == null ? null : user.getUsername();
        // The connection is kept as long as the user is unchanged; the method does not check
        // whether it is still connected.
        if (socket != null && username != null && username.equals(socketUser)) {
            return;
        }
        if (socket != null) {
            // Removing the listeners before disconnecting stops the old socket from firing
            // remote-control for the previous user.
            socket.off();
            socket.disconnect();
            socket = null;
            socketUser = null;
        }
        if (username == null) {
            return;
        }
        try {
            IO.Options options = new IO.Options();
            // forceNew makes a new connection manager, so the query below is sent instead of a
            // cached connection being reused.
            options.forceNew = true;
            // Each value is URL-encoded, e.g. the username "a b" becomes "a+b".
            options.query = "username=" + URLEncoder.encode(username, "UTF-8")
                    + "&client_id=" + URLEncoder.encode(getClientId(), "UTF-8")
                    + "&device=android"
                    + "&device_name=" + URLEncoder.encode(String.valueOf(CommonUtils.getSystemModel()), "UTF-8");
            socket = IO.socket(Constant.SOCKET, options);
            socketUser = username;
            socket.on("remote-control", args -> {
                // Only a JSONObject first argument is read; any other payload is ignored.
                JSONObject data = args.length > 0 && args[0] instanceof JSONObject ? (JSONObject) args[0] : null;
                if (data != null && "user-logout".equals(data.optString("type"))) {
                    handler.post(() -> {
                        LogUtils.i("收到远程下线指令");
                        HLUser.logOut();
                    });
                }
            });
            socket.connect();
        } catch (Exception e) {
            LogUtils.w("连接服务器失败：" + e.getMessage());
            // Clearing both fields lets the next registerIfNeed call try again.
            socket = null;
            socketUser = null;
        }
    }
}
