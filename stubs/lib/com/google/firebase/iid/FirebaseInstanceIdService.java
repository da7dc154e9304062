/*
 * Stand-in for Firebase's instance-id service. There is no Firebase here: no token is ever
 * refreshed, so onTokenRefresh runs only when called directly.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
