package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/** The API 33 registerReceiver with a flag; callers check the SDK level first. */
public final class ReceiverCompat {
    private ReceiverCompat() {
    }

    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // DOWNLOAD_COMPLETE is sent by the system download provider, another app, so the
        // receiver has to be exported.
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }
}
