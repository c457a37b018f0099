/*
 * Ends the whole app process as soon as any message reaches this handler, on whichever looper it
 * was built with.
 */
package com.s1.lib.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class KillProcessHandler extends Handler {

    KillProcessHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
