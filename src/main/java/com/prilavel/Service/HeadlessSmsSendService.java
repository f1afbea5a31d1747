package com.prilavel.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Exists only to be declared; it does no work and allows no binding.
 */
public class HeadlessSmsSendService extends Service {
    public HeadlessSmsSendService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses every bind request.
        return null;
    }
}
