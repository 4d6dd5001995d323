// The host's PendingIntent as the platform has it: FLAG_CANCEL_CURRENT cancels the current one even with
// FLAG_NO_CREATE. Robolectric reads FLAG_NO_CREATE first and hands the current one back uncancelled.
package com.dortedex.bwc;

import static android.app.PendingIntent.FLAG_CANCEL_CURRENT;
import static android.app.PendingIntent.FLAG_NO_CREATE;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

@Implements(PendingIntent.class)
public class PendingIntentShadow extends ShadowPendingIntent {
    @Implementation
    protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
        if ((flags & FLAG_CANCEL_CURRENT) == 0 || (flags & FLAG_NO_CREATE) == 0) {
            return ShadowPendingIntent.getBroadcast(context, requestCode, intent, flags);
        }
        PendingIntent current = ShadowPendingIntent.getBroadcast(context, requestCode, intent, flags & ~FLAG_CANCEL_CURRENT);
        if (current != null) {
            current.cancel();
        }
        return current;
    }
}
