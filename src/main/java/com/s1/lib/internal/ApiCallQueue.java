/*
 * Holds deferred reflective method calls in one process-wide queue until flush is called. enqueue
 * records the class, method name, parameter types, target and arguments as a Call and appends it
 * to pendingCalls. flush posts an empty message to a QueueHandler bound to the main looper, which
 * later invokes the pending calls on the main thread and removes them. Calls enqueued after flush
 * but before the handler runs are still picked up by that run.
 */
package com.s1.lib.internal;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.s1.lib.config.SdkConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;

public final class ApiCallQueue {

	/**
	 * One recorded invocation. target is the receiver passed to Method.invoke, so it may be null
	 * when methodName names a static method.
	 */
	static final class Call {
		Class<?> clazz;
		String methodName;
		Class<?>[] paramTypes;
		Object target;
		Object[] args;
	}

	private static ApiCallQueue instance = new ApiCallQueue();

	public static ApiCallQueue getInstance() {
		return instance;
	}

	private static void invokeCall(Call c) {
		try {
			Method m = c.clazz.getDeclaredMethod(c.methodName, c.paramTypes);
			m.invoke(c.target, c.args);
		} catch (Exception e) {
			Log.e("ApiCallQueue", "call " + c.methodName + " failed--------------");
			e.printStackTrace();
		}
	}

	private Handler handler;

	{
		// Queued calls are executed on the main thread.
		handler = new QueueHandler(this, Looper.getMainLooper());
	}

	ArrayList<Call> pendingCalls = new ArrayList<Call>();

	private boolean containsCall(Class<?> clazz,
			Object target, String methodName, Class<?>[] paramTypes) {
		for (Call c : pendingCalls) {
			if (c.clazz.equals(clazz) && c.methodName.equals(methodName)
					&& c.paramTypes.equals(paramTypes) && target == c.target) {
				return true;
			}
		}

		return false;
	}

	public final void enqueue(Class<?> clazz,
			Object target, String methodName, Class<?>[] paramTypes,
			Object[] args) {
		Call call = new Call();
		call.methodName = methodName;
		call.args = args;
		call.clazz = clazz;
		call.paramTypes = paramTypes;
		call.target = target;
		pendingCalls.add(call);

		if (SdkConfig.DEBUG) {
			Log.d("ApiCallQueue", "clazz:" + clazz + "  methodName:" + methodName);
		}
	}

	public final void flush() {
		handler.sendEmptyMessage(0);
	}
}
