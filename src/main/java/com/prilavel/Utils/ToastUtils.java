/*
 * Shows short toasts, through the application instance when show is used, and suppresses every
 * toast while Constant.NO_ICON is true.
 */
package com.prilavel.Utils;

import android.content.Context;
import android.widget.Toast;

import com.prilavel.MyApp;

public class ToastUtils {

    protected static Toast toast;
    private static long oneTime=0;
    private static long twoTime=0;
    private static String oldMsg;

    public static void show(String msg){
        showToast(MyApp.getInstance(), msg);
    }

    public static void showToast(Context mContext, String msg) {
        if (Constant.NO_ICON){
            return;
        }
        Toast.makeText(mContext,msg, Toast.LENGTH_SHORT).show();
    }
}
