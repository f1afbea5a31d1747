package com.prilavel.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.net.URISyntaxException;

/**
 * Checks for and launches the Alipay client by its package name.
 */
public class AlipayUtil {

    private static final String ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone";

    public static boolean hasInstalledAlipayClient(Context context) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager()
                    .getPackageInfo(ALIPAY_PACKAGE_NAME, 0);
        } catch (Exception e) {
           // A missing package also lands here, so each check without Alipay installed shows the
           // exception message.
           ToastUtils.show(e.getMessage());
        }
        return info != null;
    }

    public static void pay(Context context,String urlCode) {
        Intent intent=null;
        String _intentFullUrl = "intent://platformapi/startapp?saId=10000007&" +
                    "clientVersion=3.7.0.0718&qrcode=https%3A%2F%2Fqr.alipay.com%2F{urlCode}%3F_s" +
                    "%3Dweb-other&_t=1472443966571#Intent;" +
                    "scheme=alipayqr;package=com.eg.android.AlipayGphone;end";

        // urlCode is inserted into an already percent-encoded qrcode value and is not encoded
        // here, so it must be URL-safe.
        _intentFullUrl = _intentFullUrl.replace("{urlCode}",urlCode);
        try {
            intent = Intent.parseUri(_intentFullUrl,
                    Intent.URI_INTENT_SCHEME );
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // If parsing fails, intent stays null and is still passed to startActivity.
        context.startActivity(intent);
    }


}
