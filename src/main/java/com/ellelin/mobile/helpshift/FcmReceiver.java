package com.ellelin.mobile.helpshift;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.helpshift.Helpshift;

import java.util.Map;

/**
 * Receives what the notifications SDK forwards to HelpShift by this class's name: a new push
 * token under "TOKEN", or the data of a push whose origin is "helpshift" under "MESSAGE", and
 * hands it to the Helpshift SDK.
 */
public class FcmReceiver extends BroadcastReceiver {

    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        String token = extras.getString("TOKEN");
        if (token != null) {
            Helpshift.registerPushToken(token);
        }
        Map<String, String> message = (Map<String, String>) extras.getSerializable("MESSAGE");
        if (message != null) {
            Helpshift.handlePush(message);
        }
    }
}
