/*
 * Fixed settings: backend addresses, page URLs built from them, the privacy HTML shown before
 * consent, and fixed texts and numbers. API and SOCKET come from system properties when the class
 * loads, with local defaults. Every page URL is joined to API at that moment, so a property set
 * later has no effect.
 */
package com.prilavel.Utils;

/**
 * 常量：后端地址（可用系统属性 prilavel.api / prilavel.socket 指定）、帮助页面和提示文字。
 */
public class Constant {

    // 后端接口地址，结尾不带 "/"
    public static final String API = System.getProperty("prilavel.api", "http://localhost:8721");
    // 后端socket服务地址
    public static final String SOCKET = System.getProperty("prilavel.socket", "http://localhost:8722");

    // 为true时不显示任何toast
    public static final boolean NO_ICON = false;

    // 正式签名证书的SHA1；此值不是任何构建的签名，启动时总会显示盗版提示
    public static final String APP_SHA1 = "00:00:00:00:00:00:00:00:00:00:00:00:00:00:00:00:00:00:00:00";

    /**
     * API has no trailing slash, so each path starts with "/".
     */
    public static final String URL_AGREEMENT = API + "/page/agreement";
    public static final String URL_POLICY = API + "/page/policy";
    public static final String URL_SHARE = API + "/page/download";
    public static final String FAQ_URL = API + "/page/faq";
    public static final String FILTER_URL = API + "/page/filter";
    public static final String WEB_SEND_URL = API + "/page/web-send";
    // 资源下载地址，以 "/" 结尾
    public static final String RESOURCE_PREFIX = API + "/resource/";

    /**
     * Links point to URL_AGREEMENT and URL_POLICY, so they follow the API address.
     */
    public static final String POLICY_HTML = "<p>欢迎使用！在使用前，请阅读并同意<a href=\"" + URL_AGREEMENT
            + "\">《用户协议》</a>和<a href=\"" + URL_POLICY + "\">《隐私政策》</a>。</p>"
            + "<p>1. 本应用读取短信和应用通知，仅用于按您的设置进行转发。</p>"
            + "<p>2. 转发配置保存在本机；登录后使用云端功能时，相关内容会发送到服务器。</p>"
            + "<p>3. 您可以随时在设置中关闭转发或退出登录。</p>";

    /**
     * Under the rule below, user id 5 shows invite code 10005.
     */
    public static final String INVITE_TIP = "邀请好友注册使用，好友注册时填写您的邀请码，捐赠可享9折优惠。";
    // 邀请码 = 用户id + INVITE_BASE_NUMBER
    public static final int INVITE_BASE_NUMBER = 10000;

    // 需捐赠才能使用的功能，在内容中插入此标记
    public static final String VIP_TIP = "【该功能需捐赠后使用】";

    // 客服微信，为空时不提示
    public static final String WX = "";
    // QQ转发机器人的QQ号
    public static final String QQ2 = "";
}
