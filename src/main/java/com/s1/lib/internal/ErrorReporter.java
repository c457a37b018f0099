package com.s1.lib.internal;

import android.content.Context;
import android.util.Log;

/**
 * Reports an error that the user was not shown, to the log.
 */
public final class ErrorReporter {

	private ErrorReporter() {
	}

	public static void report(Context context, ServerError error) {
		// Relies on ServerError.toString() for the code and the detail.
		Log.e("ErrorReporter", context.getPackageName() + ": " + error);
	}
}
