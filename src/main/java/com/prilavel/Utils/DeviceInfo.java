/*
 * Reports the app's package name and a fingerprint of its signing certificate: getAppSHA1Key looks
 * the package up through getPackageName, hashes the first signature's certificate with SHA-1 and
 * hands the digest to byte2HexFormatted, which renders it as colon-separated uppercase hex.
 */
package com.prilavel.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

public class DeviceInfo {

    /**
     * 获取当前应用包名
     *
     * @param context 应用上下文
     */
    public static String getPackageName(Context context) {
        if (context == null) {
            return null;
        }
        return context.getPackageName();
    }

    //获取签名证书的SHA1值
    public static String getAppSHA1Key(Context context) {
        // Any failure, including a null context or a missing signature, is caught and yields null.
        // The digest covers the whole encoded certificate, not only its key.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(context), 64);
            byte[] cert = packageInfo.signatures[0].toByteArray();
            ByteArrayInputStream input = new ByteArrayInputStream(cert);
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            X509Certificate c = (X509Certificate)cf.generateCertificate(input);
            byte[] publicKey = MessageDigest.getInstance("SHA1").digest(c.getEncoded());
            String appKey = byte2HexFormatted(publicKey);
            return appKey;
        } catch (Exception exception) {
            return null;
        }
    }

    private static String byte2HexFormatted(byte[] arr) {
        StringBuilder str = new StringBuilder(arr.length * 2);

        for(int i = 0; i < arr.length; ++i) {
            // toHexString sign-extends negative bytes: -128 gives "ffffff80", which is cut to its
            // last two digits "80" below, while 5 gives "5", which is padded to "05".
            String h = Integer.toHexString(arr[i]);
            int l = h.length();
            if(l == 1) {
                h = "0" + h;
            }

            if(l > 2) {
                h = h.substring(l - 2, l);
            }

            str.append(h.toUpperCase(Locale.getDefault()));
            if(i < arr.length - 1) {
                str.append(':');
            }
        }

        return str.toString();
    }
}
