/*
 * Executes ApiCallQueue's pending calls on the main looper when flush posts a message, invoking
 * each one by reflection and then removing it.
 */
package com.s1.lib.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

final class QueueHandler extends Handler {

	final ApiCallQueue queue;

	QueueHandler(ApiCallQueue queue, Looper mainLooper) {
		super(mainLooper);
		this.queue = queue;
	}

	@Override
	public final void handleMessage(Message msg) {
		// The count is read once, so calls enqueued by the invoked methods themselves stay for the
		// next flush. Every processed call is removed even if it threw, so failures are logged but
		// never retried.
		int size = queue.pendingCalls.size();
		ArrayList<ApiCallQueue.Call> willBeRemovedList = new ArrayList<ApiCallQueue.Call>();
		for (int i = 0; i < size; i++) {
			ApiCallQueue.Call c = queue.pendingCalls.get(i);
			try {
				Method m = c.clazz.getDeclaredMethod(c.methodName,
						c.paramTypes);
				m.invoke(c.target, c.args);
			} catch (Exception e) {
				Log.e("ApiCallQueue", "call " + c.methodName
						+ " failed--------------");
				e.printStackTrace();
			}

			willBeRemovedList.add(c);
		}

		for (int i = 0; i < willBeRemovedList.size(); i++) {
			queue.pendingCalls.remove(willBeRemovedList.get(i));
		}
	}
}
