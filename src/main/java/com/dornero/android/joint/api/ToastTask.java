/*
 * Shows the stored message as a long toast, but only if the owner's toastEnabled flag is set at
 * the moment the task runs. Toast needs a thread with a Looper, normally the UI thread.
 */
package com.dornero.android.joint.api;

import android.content.Context;
import android.widget.Toast;

final class ToastTask implements Runnable {
    final SdkPluginBase owner;
    final Context context;
    final CharSequence message;

    ToastTask(SdkPluginBase owner, Context context, CharSequence message) {
        this.owner = owner;
        this.context = context;
        this.message = message;
    }

    @Override
    public final void run() {
        if(this.owner.toastEnabled) {
            Toast.makeText(this.context, this.message, Toast.LENGTH_LONG).show();
        }

    }
}
