// Part of the engine stand-in (stubs/engine/xgame.c): the engine reports each call it gets here, so a run
// shows on stderr what reached the engine and a test can read it back.
package stubs.engine;

import java.util.ArrayList;
import java.util.List;

public final class EngineLog {
	private static final List<String> calls = new ArrayList<String>();

	public static synchronized void report(String line) {
		calls.add(line);
		System.err.println("[engine] " + line);
	}

	/** The calls reported so far, oldest first. */
	public static synchronized List<String> calls() {
		return new ArrayList<String>(calls);
	}
}
