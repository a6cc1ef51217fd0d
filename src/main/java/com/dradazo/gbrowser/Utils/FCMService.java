package com.dradazo.gbrowser.Utils;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * The app's Firebase Cloud Messaging service.
 */
public class FCMService extends FirebaseMessagingService {
    private static final String TAG = FCMService.class.getSimpleName();

    /**
     * Requests the push token and logs it when it comes.
     */
    public static void requestToken(Context context) {
        // the default app, from the app's own settings; the existing one when there is one
        FirebaseApp.initializeApp(context);
        // getToken is asynchronous, so the token is only logged when the listener runs and is
        // never returned to the caller.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "裝置Token: " + task.getResult());
                } else {
                    // On failure only the exception is logged, since getResult would throw instead
                    // of giving a token.
                    Log.d(TAG, "getToken failed: " + task.getException());
                }
            }
        });
    }
}
