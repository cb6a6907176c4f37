/*
 * Receives the "com.wingsdk.APIMessageEvent" broadcasts that Wing_Payments registers and ignores
 * each one.
 */
package com.alvenia.noorunited.ced_magenative_wing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {

    public MyReceiver()
    {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
