/*
 * Maps each server operation to an HTTP method and a path under Constant.API, and sends every one
 * of them through request. request attaches a shared set of identifying headers and hands off to
 * HttpUtils.request. Results arrive only later, through the HttpUtils.Callback, once the
 * asynchronous call finishes. Most GET and DELETE wrappers pass a null body, while POST and PATCH
 * wrappers forward the caller's JSONObject. Header values are rebuilt on every call from the
 * clock, the stored user and the push client, so nothing is cached between requests.
 */
package com.prilavel.NetWork;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.prilavel.MyApp;
import com.prilavel.Utils.BizUtils;
import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.Constant;
import com.prilavel.Utils.HLUser;
import com.prilavel.Utils.PreferenceUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

public class Api {
    public static void register(JSONObject param, HttpUtils.Callback callback){
        request("POST", Constant.API + "/user", param, callback);
    }

    public static void login(JSONObject param, HttpUtils.Callback callback){
        request("POST", Constant.API + "/user/login", param, callback);
    }

    public static void logout(JSONObject param, HttpUtils.Callback callback){
        request("POST", Constant.API + "/user/logout", param, callback);
    }

    /**
     * The uid is concatenated into the path without URL encoding, so it must already be path-safe.
     */
    public static void getUser(String uid, HttpUtils.Callback callback){
        request("GET", Constant.API + "/user/" + uid, null, callback);
    }

    /**
     * PATCH needs a non-null param, because HttpUtils.request calls param.toString() to build the
     * body for this method.
     */
    public static void patchUser(String uid, JSONObject param, HttpUtils.Callback callback){
        request("PATCH", Constant.API + "/user/" + uid, param, callback);
    }

    public static void getControl(HttpUtils.Callback callback){
        request("GET", Constant.API + "/control/v1/config", null, callback);
    }

    public static void getVersion(HttpUtils.Callback callback){
        request("GET", Constant.API + "/control/v1/update", null, callback);
    }

    public static void backupConfig(JSONObject param, HttpUtils.Callback callback){
        request("POST", Constant.API + "/backup/backup-config", param, callback);
    }

    public static void recoverConfig(JSONObject param, HttpUtils.Callback callback){
        request("POST", Constant.API + "/backup/recover-config", param, callback);
    }

    public static void createSMS(JSONObject param, HttpUtils.Callback callback){
        request("POST", Constant.API + "/sms", param, callback);
    }

    /**
     * index is sent as the skip offset and size as the limit. For example, getSMS(20, 10) requests
     * "/sms/?skip=20&limit=10", which is the third page of ten.
     */
    public static void getSMS(int index, int size, HttpUtils.Callback callback){
        request("GET", Constant.API + "/sms/?skip=" + index + "&limit=" + size, null, callback);
    }

    public static void deleteSMS(String id, HttpUtils.Callback callback){
        request("DELETE", Constant.API + "/sms/" + id, null, callback);
    }

    /**
     * This uses the same collection path as deleteSMS, but with a trailing slash and no id.
     */
    public static void deleteAllSMS(HttpUtils.Callback callback){
        request("DELETE", Constant.API + "/sms/", null,  callback);
    }

    public static void createDonate(JSONObject param, HttpUtils.Callback callback){
        request("POST", Constant.API + "/donate/", param, callback);
    }

    /**
     * order is appended to the query string as given, with no encoding, so it must not contain
     * '&', '=' or spaces.
     */
    public static void getDonate(int index, int size, String order, HttpUtils.Callback callback){
        request("GET", Constant.API + "/donate/?skip=" + index + "&limit=" + size + "&order=" + order, null, callback);
    }

    public static void createFeedback(JSONObject param, HttpUtils.Callback callback){
        request("POST", Constant.API + "/feedback/", param, callback);
    }

    public static void resetPassword(JSONObject param, HttpUtils.Callback callback){
        request("POST", Constant.API + "/reset-pwd", param, callback);
    }

    public static void activeLicense(JSONObject param, HttpUtils.Callback callback){
        request("POST", Constant.API + "/activation", param, callback);
    }

    public static void sendQQMsg(JSONObject param, HttpUtils.Callback callback){
        request("POST", Constant.API + "/qq/send", param, callback);
    }

    public static void wxPusherQRcode(HttpUtils.Callback callback){
        request("GET", Constant.API + "/wxpusher/qrcode", null, callback);
    }

    public static void queryWXPusher(HttpUtils.Callback callback){
        request("GET", Constant.API + "/wxpusher", null, callback);
    }

    public static void toogleWXPusherStatus(JSONObject param, HttpUtils.Callback callback){
        request("POST", Constant.API + "/wxpusher/status", param, callback);
    }

    public static void deleteWXPusherUser(JSONObject param, HttpUtils.Callback callback){
        request("POST", Constant.API + "/wxpusher/delete-user", param, callback);
    }

    public static void sendWXPusherMsg(JSONObject param, HttpUtils.Callback callback){
        request("POST", Constant.API + "/wxpusher/send", param, callback);
    }

    public static void MPQRcode(HttpUtils.Callback callback){
        request("GET", Constant.API + "/mpuser/qrcode", null, callback);
    }

    public static void queryMPUser(HttpUtils.Callback callback){
        request("GET", Constant.API+"/mpuser", null, callback);
    }

    public static void toogleMPUserStatus(JSONObject param, HttpUtils.Callback callback){
        request("POST", Constant.API + "/mpuser/status", param, callback);
    }

    public static void deleteMPUser(JSONObject param, HttpUtils.Callback callback){
        request("POST", Constant.API + "/mpuser/delete-user", param, callback);
    }

    public static void changeMPNickname(JSONObject param, HttpUtils.Callback callback){
        request("POST", Constant.API + "/mpuser/change-nickname", param, callback);
    }

    public static void changeMPInfo(JSONObject param, HttpUtils.Callback callback){
        request("POST", Constant.API + "/mpuser/change-info", param, callback);
    }

    public static void sendMPMsg(JSONObject param, HttpUtils.Callback callback){
        request("POST", Constant.API + "/mpuser/send", param, callback);
    }

    public static void queryWebFilter(HttpUtils.Callback callback){
        request("GET", Constant.API + "/web-filter", null, callback);
    }

    public static void addWebFilter(JSONObject param, HttpUtils.Callback callback){
        request("POST", Constant.API + "/web-filter", param, callback);
    }

    public static void deleteWebFilter(String id, JSONObject param, HttpUtils.Callback callback){
        request("DELETE", Constant.API + "/web-filter/" + id, param, callback);
    }

    public static void editWebFilter(String id, JSONObject param, HttpUtils.Callback callback){
        request("PATCH", Constant.API + "/web-filter/" + id, param, callback);
    }

    public static void sendEmail(JSONObject param, HttpUtils.Callback callback){
        request("POST", Constant.API + "/utils/email", param, callback);
    }

    public static void deviceLogin(JSONObject param, HttpUtils.Callback callback) {
        request("POST", Constant.API + "/user/device-login", param, callback);
    }

    public static void deviceLicenseInfo(JSONObject param, HttpUtils.Callback callback) {
        request("POST", Constant.API + "/license/device-license-info", param, callback);
    }

    /**
     * Only a stored "web_script_language" value exactly equal to "python" selects run-py. Any
     * other value, including a different letter case, goes to runjs with the same param.
     */
    public static void webJS(JSONObject param, HttpUtils.Callback callback) {
        String script_type = PreferenceUtils.getString("web_script_language");
        if (script_type.equals("python")) {
            request("POST", Constant.API + "/utils/run-py", param, callback);
        } else {
            request("POST", Constant.API + "/utils/runjs", param, callback);
        }
    }

    public static void getUserApiAuthKey(HttpUtils.Callback callback) {
        request("GET", Constant.API + "/auth-key", null, callback);
    }

    public static void resetUserApiAuthKey(HttpUtils.Callback callback) {
        request("GET", Constant.API + "/reset-key", null, callback);
    }

    public static void transferActivation(JSONObject param, HttpUtils.Callback callback) {
        request("POST", Constant.API + "/user/transfer-activation", param, callback);
    }

    public static void changeAccountType(JSONObject param, HttpUtils.Callback callback) {
        request("POST", Constant.API + "/user/change-account-type", param, callback);
    }

    public static void shorUrl(JSONObject param, HttpUtils.Callback callback) {
        request("POST", Constant.API + "/suo", param, callback);
    }

    public static void linshiPhone(HttpUtils.Callback callback) {
        request("GET", Constant.API + "/linshi/phone", null, callback);
    }

    public static void linshiPhoneSMS(String id, HttpUtils.Callback callback) {
        request("GET", Constant.API + "/linshi/phone/" + id, null, callback);
    }

    public static void mipushBroadcast(JSONObject param, HttpUtils.Callback callback) {
        request("POST", Constant.API + "/mipush/broadcast", param, callback);
    }

    public static void mipushRegId(HttpUtils.Callback callback) {
        request("GET", Constant.API + "/mipush/regid", null, callback);
    }

    public static void queryWXPushCount(HttpUtils.Callback callback) {
        request("GET", Constant.API + "/wxuser/count", null, callback);
    }

    /**
     * type must be one of the method strings HttpUtils.request checks, and is case-sensitive. Any
     * other value falls back to GET there.
     */
    public static void request(String type, String url, JSONObject param, final HttpUtils.Callback callback){
        // This is the current time in whole seconds as a decimal string. For example, 12345678 ms
        // becomes "12345".
        String timeStamp = (System.currentTimeMillis() / 1000L) + "";
        // The sign is derived only from the timestamp, as the MD5 of that string written twice.
        // For example, "12345" is hashed as "1234512345", so the receiver can recompute it from
        // the timestamp header alone.
        String sign = CommonUtils.MD5(timeStamp + timeStamp);
        String udid = CommonUtils.getUDID();

        JSONObject header = new JSONObject();
        header.put("Content-Type", "application/json");
        header.put("timestamp", timeStamp);
        header.put("sign", sign);
        header.put("device", "android");
        header.put("version", CommonUtils.versionName(MyApp.getInstance()));
        header.put("model", CommonUtils.getSystemModel());
        // Base64.DEFAULT wraps long output and ends it with a newline. Those newlines are stripped
        // because HTTP header values cannot contain line breaks, and OkHttp refuses to add such a
        // header.
        header.put("custom-model", Base64.encodeToString(BizUtils.getDeviceIdentifier().getBytes(), Base64.DEFAULT).replace("\n", ""));
        header.put("udid", udid);

        // uid is sent only when a user is stored. The auth key is added only for VIP users, so a
        // signed-in non-VIP request carries uid without auth.
        HLUser user = HLUser.getCurrentUser();
        if (user != null) {
            header.put("uid", user.getUid());
            if (user.getVip()) {
                header.put("auth", user.getAuthKey());
            }
        }
        // regid is sent only once push registration has produced a non-empty id. Before that,
        // requests go out without this header.
        String regid = MiPushClient.getRegId(MyApp.getInstance());
        if (regid != null && !regid.isEmpty()) {
            header.put("regid", regid);
        }
        // This returns immediately; the callback fires after the background call completes.
        HttpUtils.request(type, url, header, param, callback);
    }
}
