/*
 * Keeps the signed-in account as one JSON string in preferences and turns it back into an object
 * on demand. login, register and deviceLogin send their request through Api, store the server's
 * "data" object under UserSaveKey, then call postLoginEvent to broadcast the login, register the
 * web socket and bind the push account. getCurrentUser re-parses that string on every call, so
 * each caller gets a fresh snapshot, while refreshInBackground overwrites the stored string
 * without touching the instance it was called on. logOut undoes the push binding, tells the
 * server, empties the string and broadcasts a LogoutEvent.
 */
package com.prilavel.Utils;

import com.prilavel.MyApp;
import com.prilavel.NetWork.Api;
import com.prilavel.NetWork.HttpUtils;
import com.prilavel.event.LoginEvent;
import com.prilavel.event.LogoutEvent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class HLUser {
    /**
     * Preference key that holds the whole account JSON; an empty value means nobody is signed in.
     */
    private static String UserSaveKey = "user_key.tech.cozylife.smshelper";
    // 默认数据
    private String username = "";
    private String email = "";
    private String password = "";
    private String id = "";
    private String uid = "";
    private String udid = "";
    private String secureCode = "";
    private String authKey = "";
    // 如下是非默认数据
    private Boolean enableSecureCode = false;
    private Boolean enableLoginAlert = false;
    private int deviceCount = 1;
    private Date createdAt = null;
    private Date deadline = null;

    private Boolean isVip = false;
    private Boolean inBlacklist = false;
    private Boolean deleted = false;

    private HLUser() {

    }

    /**
     * Builds a new instance from the stored JSON on each call, returning null when the stored
     * string is empty or cannot be parsed. Missing keys fall back to the org.json defaults: empty
     * strings and false.
     */
    public static HLUser getCurrentUser() {
        HLUser currentUser = new HLUser();
        String jsonString = PreferenceUtils.getString(UserSaveKey);
        if (jsonString.isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonString);
            currentUser.setUsername(json.optString("username"));
            currentUser.setPassword(json.optString("password"));
            currentUser.setId(json.optString("id"));
            currentUser.setUid(json.optString("uid"));
            currentUser.setUdid(json.optString("udid"));
            currentUser.setEmail(json.optString("email"));
            currentUser.setSecureCode(json.optString("secure_code"));
            currentUser.setVip(json.optBoolean("is_vip"));
            currentUser.setAuthKey(json.optString("auth_key"));
            currentUser.setDeleted(json.optBoolean("deleted"));
            currentUser.setInBlacklist(json.optBoolean("in_blacklist"));
            currentUser.setEnableSecureCode(json.optBoolean("enable_secure_code"));
            currentUser.setEnableLoginAlert(json.optBoolean("enable_login_alert"));
            // Without a device_count key the count is 1, which matches the field's initial value.
            currentUser.setDeviceCount(json.optInt("device_count", 1));
            currentUser.setCreatedAt(CommonUtils.iso2Date(json.optString("createdAt")));
            currentUser.setDeadline(CommonUtils.iso2Date(json.optString("deadline")));
            return currentUser;
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * The current user is read before the record is cleared, because afterwards getCurrentUser
     * returns null and the push unbinding and server logout would be skipped. The server's answer
     * is ignored. The local clear, the LogoutEvent and registerIfNeed run even when nobody was
     * signed in.
     */
    public static void logOut() {
        HLUser user = getCurrentUser();
        if (user != null) {
            MiPushClient.unsetUserAccount(MyApp.getInstance(), user.getUsername(), null);
            Api.logout(new com.alibaba.fastjson.JSONObject(), new HttpUtils.Callback() {
                @Override
                public void done(Boolean success, JSONObject result) {
                }
            });
        }
        PreferenceUtils.putString(UserSaveKey, "");
        EventBus.getDefault().post(new LogoutEvent());
        WebSockerUtils.registerIfNeed();
    }

    /**
     * Meant to run after the account JSON has been stored, because the push account is bound to
     * the username read back from preferences; if nothing is stored, only the event and the web
     * socket call happen.
     */
    public static void postLoginEvent() {
        EventBus.getDefault().post(new LoginEvent());
        WebSockerUtils.registerIfNeed();
        HLUser user = getCurrentUser();
        if (user != null) {
            String username = user.getUsername();
            MiPushClient.setUserAccount(MyApp.getInstance(), username, null);
        }
    }

    /**
     * Signs in by this device's UDID alone. The callback always receives a null result and is
     * called without a null check: true after the account is stored and the login event posted,
     * false with the server's msg shown as a toast when status is false, and false with no message
     * when the request itself fails.
     */
    public static void deviceLogin(HttpUtils.Callback callback) {
        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        params.put("udid", CommonUtils.getUDID());
        Api.deviceLogin(params, new HttpUtils.Callback() {
            @Override
            public void done(Boolean success, JSONObject result) {
                if (success) {
                    Boolean status = result.optBoolean("status", false);
                    if (status) {
                        JSONObject json = result.optJSONObject("data");
                        PreferenceUtils.putString(UserSaveKey, json.toString());
                        HLUser.postLoginEvent();
                        callback.done(true, null);
                    } else {
                        String msg = result.optString("msg");
                        ToastUtils.show(msg);
                        LogUtils.w(msg);
                        callback.done(false, null);
                    }
                } else {
                    callback.done(false, null);
                }
            }
        });
    }

    /**
     * Same flow as deviceLogin, but with a username and password; the stored JSON is whatever the
     * server returns in data, so a field such as password appears locally only if the server
     * includes it.
     */
    public static void login(String userName, String pwd, HttpUtils.Callback callback) {
        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        params.put("password", pwd);
        params.put("username", userName);
        Api.login(params, new HttpUtils.Callback() {
            @Override
            public void done(Boolean success, JSONObject result) {
                if (success) {
                    Boolean status = result.optBoolean("status", false);
                    if (status) {
                        JSONObject json = result.optJSONObject("data");
                        PreferenceUtils.putString(UserSaveKey, json.toString());
                        HLUser.postLoginEvent();
                        callback.done(true, null);
                    } else {
                        String msg = result.optString("msg");
                        ToastUtils.show(msg);
                        LogUtils.w(msg);
                        callback.done(false, null);
                    }
                } else {
                    callback.done(false, null);
                }
            }
        });
    }

    /**
     * Same flow as login, adding invite_id to the request; a successful registration stores the
     * returned account and counts as signed in.
     */
    public static void register(String username, String password, int inviteId, HttpUtils.Callback callback) {
        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        params.put("password", password);
        params.put("username", username);
        params.put("invite_id", inviteId);
        Api.register(params, new HttpUtils.Callback() {
            @Override
            public void done(Boolean success, JSONObject result) {
                if (success) {
                    Boolean status = result.optBoolean("status", false);
                    if (status) {
                        JSONObject json = result.optJSONObject("data");
                        PreferenceUtils.putString(UserSaveKey, json.toString());
                        HLUser.postLoginEvent();
                        callback.done(true, null);
                    } else {
                        String msg = result.optString("msg");
                        ToastUtils.show(msg);
                        LogUtils.w(msg);
                        callback.done(false, null);
                    }
                } else {
                    callback.done(false, null);
                }
            }
        });
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getDeviceCount() {
        return deviceCount;
    }

    public void setDeviceCount(int deviceCount) {
        this.deviceCount = deviceCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Boolean getInBlacklist() {
        return inBlacklist;
    }

    public void setInBlacklist(Boolean inBlacklist) {
        this.inBlacklist = inBlacklist;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean getVip() {
        return isVip;
    }

    public void setVip(Boolean vip) {
        isVip = vip;
    }

    /**
     * Falls back to an empty string when secureCode has been set to null, so callers can compare
     * it without a null check.
     */
    public String getSecureCode() {
        if (secureCode == null) {
            return "";
        }
        return secureCode;
    }

    public void setSecureCode(String secureCode) {
        this.secureCode = secureCode;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getDeadline() {
        return deadline;
    }

    public void setDeadline(Date deadline) {
        this.deadline = deadline;
    }

    public Boolean getEnableSecureCode() {
        return enableSecureCode;
    }

    public void setEnableSecureCode(Boolean enableSecureCode) {
        this.enableSecureCode = enableSecureCode;
    }

    public Boolean getEnableLoginAlert() {
        return enableLoginAlert;
    }

    public void setEnableLoginAlert(Boolean enableLoginAlert) {
        this.enableLoginAlert = enableLoginAlert;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Returns at once, without calling the callback, when the stored udid matches this device's
     * UDID. Otherwise it fetches the user by uid. Success rewrites the stored JSON but leaves this
     * object's fields unchanged, so call getCurrentUser again to see the new values.
     */
    public void refreshInBackground(HttpUtils.Callback callback) {
        if (CommonUtils.getUDID().equals(udid)) {
            return;
        }
        Api.getUser(uid, new HttpUtils.Callback() {
            @Override
            public void done(Boolean success, JSONObject result) {
                if (success) {
                    Boolean status = result.optBoolean("status", false);
                    if (status) {
                        JSONObject json = result.optJSONObject("data");
                        PreferenceUtils.putString(UserSaveKey, json.toString());
                    } else {
                        // When the server answers with code 3005, the toast says the current user
                        // does not exist and the session is logged out; other failure codes leave
                        // the stored account as it is.
                        if (result.optInt("code") == 3005) {
                            ToastUtils.show("当前用户不存在");
                            HLUser.logOut();
                        }
                    }
                    // callback may be null here. It receives the server's status, so a 3005 answer
                    // reports false after the logout.
                    if (callback != null) {
                        callback.done(status, null);
                    }
                } else {
                    if (callback != null) {
                        callback.done(false, null);
                    }
                }
            }
        });
    }

}
