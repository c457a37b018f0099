package com.zx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.engine.EngineLog;
import stubs.server.SdkServer;

/** Keys and touches reach the engine; the engine's alert and edit-box dialogs. */
@RunWith(RobolectricTestRunner.class)
public class EngineInputTest {

	/**
	 * A single-pointer event at (x, y) with no meta state, its down time and event time both now.
	 */
	private static MotionEvent touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	@Test
	public void keysAndTouchesReachTheEngineOnlyOnceItIsInitialised() {
		SdkServer.start(Game.serverPort());
		int mark = Game.engineMark();
		ZxActivity activity;
		// The engine stand-in reports every call under EngineLog's lock: holding it here keeps the GL
		// thread inside nativeInit, so the GL view is up while the engine is not yet initialised.
		synchronized (EngineLog.class) {
			activity = Robolectric.buildActivity(ZxActivity.class).setup().get();
			// Resources still being copied: no GL view yet.
			activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			ZxActivity started = activity;
			// Idles until the GL view exists. While the lock is held the engine cannot finish
			// init, which the next line confirms.
			Game.idleUntil("the GL view is up", () -> started.getGlSurfaceView() != null);
			assertFalse(activity.getGlSurfaceView().getGLThread().hasEngineInited());
			// These events arrive before init and must be dropped, not queued. The checks below
			// read the first call of each kind, so a queued event would show up there.
			activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
			activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
		}
		ZxActivity started = activity;
		// Leaving the lock lets init finish, and events from here on reach the engine.
		Game.idleUntil("the engine is initialised", () -> started.getGlSurfaceView().getGLThread().hasEngineInited());

		assertTrue("back is kept from the system",
				activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Coordinates are cut to whole numbers, so 10.7 and 20.2 arrive as 10 and 20. The single
		// pointer gets id 0.
		activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10.7f, 20.2f));
		activity.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 40));
		activity.onTouchEvent(touch(MotionEvent.ACTION_UP, 50, 60));

		// The up is the last event sent, so the test waits for it before reading the earlier
		// calls.
		Game.awaitEngineCall(mark, "nativeOnTouchUp");
		// the first of each kind: nothing sent before the engine was initialised
		assertEquals("nativeOnKeysDown keyCode=4", Game.engineCall(mark, "nativeOnKeysDown"));
		assertEquals("nativeOnKeysUp keyCode=4", Game.engineCall(mark, "nativeOnKeysUp"));
		assertEquals("nativeOnTouchDown x=10 y=20 id=0", Game.engineCall(mark, "nativeOnTouchDown"));
		assertEquals("nativeOnTouchMove x=30 y=40 id=0", Game.engineCall(mark, "nativeOnTouchMove"));
		assertEquals("nativeOnTouchUp x=50 y=60 id=0", Game.engineCall(mark, "nativeOnTouchUp"));
	}

	@Test
	public void engineDialogsShowAndTheConfirmedTextReachesTheEngine() {
		ZxActivity activity = Game.start();
		int mark = Game.engineMark();

		// The title and message are shown exactly as passed.
		activity.showDialog("提示", "网络连接失败");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("提示", shadowOf(alert).getTitle());
		assertEquals("网络连接失败", shadowOf(alert).getMessage());

		// a single line of text, capitals, "done", at most 5 characters
		activity.showEditTextDialog("昵称", "abc", 6, 4, 1, 5);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		// The edit box is the dialog's custom view.
		EditText edit = (EditText) shadowOf(box).getView();
		assertEquals("昵称", shadowOf(box).getTitle());
		assertEquals("abc", edit.getText().toString());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, edit.getInputType());
		assertEquals(EditorInfo.IME_ACTION_DONE, edit.getImeOptions());
		// Text past the limit is cut as it is set: eight characters keep the first five.
		edit.setText("abcdefgh");
		assertEquals("abcde", edit.getText().toString());

		// Confirming sends the text as it was cut.
		box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("nativeSetEditTextDialogResult text=abcde", Game.engineCall(mark, "nativeSetEditTextDialogResult"));
	}

	@Test
	public void editBoxRules() {
		ZxActivity activity = Game.start();
		int mark = Game.engineMark();

		// any text, password, no length limit; cancelled
		activity.showEditTextDialog("密码", "", 0, 0, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		EditText edit = (EditText) shadowOf(box).getView();
		// With the last four arguments all 0, the box takes any text as a password with no length
		// filter; a 32-character text is kept whole.
		assertEquals("a password is one line", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
				edit.getInputType());
		edit.setText("a long secret of many characters");
		assertEquals("a long secret of many characters", edit.getText().toString());
		// Cancelling closes the box.
		box.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(box.isShowing());
		assertNull("a cancelled box sends nothing", Game.engineCall(mark, "nativeSetEditTextDialogResult"));

		// an integer password
		activity.showEditTextDialog("PIN", "", 2, 0, 0, 4);
		shadowOf(Looper.getMainLooper()).idle();
		edit = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// Changing the third argument from 0 to 2 turns the class into a signed number and keeps
		// the password variation.
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_VARIATION_PASSWORD,
				edit.getInputType());
	}
}
