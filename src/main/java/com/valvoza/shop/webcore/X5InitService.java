/*
 * Runs the X5 web core setup on the IntentService worker thread. On Android O and later, onCreate
 * creates a low-importance notification channel and enters the foreground. onHandleIntent then
 * opens the preferences store, applies settings and starts the X5 environment. The callback stores
 * the init result under x5_init_done, and the next run reads it: when the flag is false or absent,
 * QbSdk.reset is called before initialising again.
 */
package com.valvoza.shop.webcore;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;
import com.valvoza.shop.webcore.core.ValvoZaWeb;
import com.valvoza.shop.webcore.util.PrefsHelper;

import java.util.HashMap;

public class X5InitService extends IntentService {

    public X5InitService() {
        super("X5InitService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("X5InitService"
                    , "webcore", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(getApplicationContext(), "X5InitService").build();
            // The notification id passed to startForeground must be nonzero; below O no channel or
            // foreground state is set up.
            startForeground(1, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Must run before every PrefsHelper get or put below, including the one in the callback.
        PrefsHelper.init(getApplicationContext(), "XIAO_E_SDK");
        QbSdk.PreInitCallback x5InitCallback = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean x5Init) {
                if (ValvoZaWeb.isDebug) {
                    Log.d("X5InitService", "The X5 core init success = " + x5Init);
                }
                // Stores the outcome, so the next run knows whether to reset first.
                PrefsHelper.put("x5_init_done", x5Init);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };


        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        QbSdk.initTbsSettings(map);

        // Reset the X5 core if the last init did not succeed
        boolean x5Init = (boolean) PrefsHelper.get("x5_init_done", false);
        if (!x5Init) {
            QbSdk.reset(getApplicationContext());
        }
        QbSdk.setDownloadWithoutWifi(true);
        // Settings, reset and the Wi-Fi flag must come before this call, since initialisation
        // starts here.
        QbSdk.initX5Environment(getApplicationContext(), x5InitCallback);
    }
}
