/*
 * Checks the JNIInterface calls the engine uses to place and drive native views over the GL view,
 * to render text into a pixel buffer, to copy and delete files, and to play a video with a skip
 * button. Each test starts the game, builds a JNIInterface from its GL view, and keeps the
 * activity in a field so container() can find the layout stacked on the GL view. Views are
 * addressed by the string handle that their create call returns. Tests run the main looper with
 * idle() between a call and the check that reads its effect.
 */
package com.zx.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.text.InputType;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zx.mrj.wandoujia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Native views, text and files for the engine, and video with a skip button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineViewsTest {
	/**
	 * Set by engineInterface(), and read by container() and playIntro(), so each test must call
	 * engineInterface() before either of them.
	 */
	private ZxActivity activity;

	/** The game started, and the JNIInterface its GLThread hands the engine. */
	private JNIInterface engineInterface() {
		activity = Game.start();
		// Built from the same activity, GL thread and view that the GLThread uses to build the
		// engine's instance, so its calls reach the started game's views.
		return Game.engineInterface(activity);
	}

	/**
	 * Runs the tasks now due on the main looper, so work that an engine call left queued there is
	 * done before the next check reads a view.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The container the engine's views go into, over the GL view. */
	private ViewGroup container() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The content view holds the GL view first and the engine's container second, and this
		// check fails a test early if that order changes.
		assertTrue(content.getChildAt(0) instanceof GLSurfaceView);
		return (ViewGroup) content.getChildAt(1);
	}

	/**
	 * The margins and size the engine gave a view, which the tests compare as {left, top, width,
	 * height}.
	 */
	private static RelativeLayout.LayoutParams place(View view) {
		return (RelativeLayout.LayoutParams) view.getLayoutParams();
	}

	@Test
	public void editTextIsCreatedAndChangedAsTheEngineAsks() {
		JNIInterface jni = engineInterface();
		// The call places the field at x 10 and y 20 with size 200 by 40, text size 18, red text,
		// visible, and initial text "hello". The returned flag is the handle that every later call
		// passes.
		String flag = jni.createEditText(10, 20, 200, 40, 18, Color.RED, true, true, "hello", false, 1, 1);
		idle();
		assertEquals(1, container().getChildCount());
		EditText edit = (EditText) container().getChildAt(0);
		assertEquals("hello", edit.getText().toString());
		assertEquals(18f, edit.getTextSize(), 0);
		assertEquals(Color.RED, edit.getCurrentTextColor());
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType());
		assertEquals(Gravity.CENTER, edit.getGravity());
		assertArrayEquals(new int[] { 10, 20, 200, 40 },
				new int[] { place(edit).leftMargin, place(edit).topMargin, place(edit).width, place(edit).height });

		jni.setText(flag, "abc");
		idle();
		assertEquals("abc", jni.getText(flag));
		// Text set through setText does not count as a change. Only the append below, standing for
		// a player's typing, sets the flag.
		assertFalse("the engine's own text is no change", jni.isEditTextChanged(flag));
		edit.append("5"); // the player types
		assertTrue(jni.isEditTextChanged(flag));
		jni.clearText(flag);
		idle();
		assertEquals("", jni.getText(flag));

		jni.setTextSize(flag, 24);
		jni.setTextColor(flag, Color.BLUE);
		idle();
		assertEquals(Color.BLUE, edit.getCurrentTextColor());
		// The size is checked after the colour is set, so the check fails if setTextColor's value
		// lands in the text size.
		assertEquals("a colour is not read as a size", 24f, edit.getTextSize(), 0);

		jni.setTextMaxLength(flag, 3);
		// With a maximum length of 3, "abcdef" is cut to "abc".
		jni.setText(flag, "abcdef");
		idle();
		assertEquals("abc", jni.getText(flag));

		jni.hideView(flag);
		idle();
		assertEquals(View.INVISIBLE, edit.getVisibility());
		jni.showView(flag);
		jni.setViewPosition(flag, 30, 40);
		jni.setViewWidth(flag, 120);
		jni.setViewHeight(flag, 50);
		idle();
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertArrayEquals(new int[] { 30, 40, 120, 50 },
				new int[] { place(edit).leftMargin, place(edit).topMargin, place(edit).width, place(edit).height });

		jni.removeView(flag);
		idle();
		assertEquals(0, container().getChildCount());
		// After removal, getText on the old handle gives an empty string, and the setText below
		// must not throw.
		assertEquals("", jni.getText(flag));
		jni.setText(flag, "gone"); // a removed view is left alone
		idle();
	}

	@Test
	public void editTextCreationFlags() {
		JNIInterface jni = engineInterface();
		// The two fields sit at container indices 0 and 1 in creation order. Read from the
		// asserts, the last argument picks the horizontal alignment: 2 is right and 0 is left
		// here, 1 is centre in the test above, and all are centred vertically.
		jni.createEditText(0, 0, 100, 30, 12, Color.BLACK, false, true, "", true, 0, 2);
		jni.createEditText(0, 0, 100, 30, 12, Color.BLACK, true, false, "", false, 0, 0);
		idle();
		EditText password = (EditText) container().getChildAt(0);
		assertEquals(View.INVISIBLE, password.getVisibility());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
		assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, password.getGravity());
		EditText lines = (EditText) container().getChildAt(1);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, lines.getInputType());
		assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, lines.getGravity());
	}

	@Test
	public void hideKeyboardReturnsOnceTheMainThreadHasHiddenIt() throws Exception {
		JNIInterface jni = engineInterface();
		AtomicBoolean hidden = new AtomicBoolean();
		long start = System.currentTimeMillis();
		// the engine calls it on its GL thread and waits for the main thread
		Thread engine = new Thread(() -> hidden.set(jni.xHideKeyboard()));
		engine.start();
		Game.idleUntil("xHideKeyboard returns", () -> !engine.isAlive());
		// The 2.5 s bound shows that the call returned on the main thread's answer and not through
		// its 3 s limit.
		assertTrue("returned before its 3 s limit", System.currentTimeMillis() - start < 2500);
		assertTrue(hidden.get());
	}

	@Test
	public void webViewIsCreatedAndDrivenAsTheEngineAsks() {
		JNIInterface jni = engineInterface();
		// The last argument false turns off the vertical scroll bar, as checked below. The
		// returned flag is the handle for every later webView call.
		String flag = jni.webViewCreate(5, 6, 300, 200, "http://localhost/notice.html", Color.WHITE, false);
		idle();
		WebViewItem web = (WebViewItem) container().getChildAt(0);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("http://localhost/notice.html", shadow.getLastLoadedUrl());
		assertEquals(Color.WHITE, shadow.getBackgroundColor());
		assertFalse(web.isVerticalScrollBarEnabled());
		assertArrayEquals(new int[] { 5, 6, 300, 200 },
				new int[] { place(web).leftMargin, place(web).topMargin, place(web).width, place(web).height });

		jni.webViewLoadUrl(flag, "http://localhost/news.html");
		idle();
		assertEquals("http://localhost/news.html", shadow.getLastLoadedUrl());
		// the pages finish loading into the history
		shadow.pushEntryToHistory("http://localhost/notice.html");
		shadow.pushEntryToHistory("http://localhost/news.html");
		assertTrue(jni.webViewCanGoBack(flag));
		jni.webViewGoBack(flag);
		jni.webViewGoForward(flag);
		jni.webViewRefresh(flag);
		jni.webViewStop(flag);
		jni.webViewSetVisible(flag, false);
		jni.webViewSetCacheEnabled(flag, false);
		idle();
		// Each navigation call is made once above, so each counter must read exactly 1.
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals(1, shadow.getGoForwardInvocations());
		assertEquals(1, shadow.getReloadInvocations());
		assertEquals(View.INVISIBLE, web.getVisibility());
		assertEquals(WebSettings.LOAD_NO_CACHE, web.getSettings().getCacheMode());

		jni.webViewClose(flag);
		idle();
		assertTrue(shadow.wasDestroyCalled());
		assertEquals(0, container().getChildCount());
		// After close, the handle finds no view, so the query answers false instead of failing.
		assertFalse(jni.webViewCanGoBack(flag));
	}

	@Test
	public void renderTextMeasuresAndDrawsIntoTheEnginesBuffer() {
		JNIInterface jni = engineInterface();
		TextPaint paint = new TextPaint();
		paint.setTextSize(20);
		// With a null buffer the call only measures. It packs the width into the high 16 bits and
		// the height into the low 16. For example, a width of 45 and a height of 24 give 45 << 16
		// | 24 = 2949144.
		int packed = jni.renderText("Hello", 20, 0, 1, 1f, 0f, 0f, 256, 64, null);
		// The width is compared with TextPaint's measurement at the same size 20, rounded up,
		// within 1.
		assertEquals("width, rounded up", Math.ceil(paint.measureText("Hello")), packed >>> 16, 1);
		int height = packed & 0xFFFF;
		assertTrue(height > 10 && height < 40);

		// where this host's bitmaps keep the red byte of a pixel
		Bitmap red = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteBuffer redPixel = ByteBuffer.allocate(4);
		red.copyPixelsToBuffer(redPixel);

		// 256 by 64 pixels at 4 bytes each, matching the width and height passed to renderText.
		// Given a buffer, the call returns 0.
		byte[] pixels = new byte[256 * 64 * 4];
		assertEquals(0, jni.renderText("Hello", 20, 0, 0, 1f, 0f, 0f, 256, 64, pixels));
		int inked = 0;
		// Every pixel with non-zero alpha counts as ink. For premultiplied red, the red byte
		// equals the alpha byte and the other two bytes are 0.
		for (int i = 0; i < pixels.length; i += 4) {
			if (pixels[i + 3] != 0) {
				inked++;
				for (int c = 0; c < 3; c++) {
					// red, with the alpha premultiplied
					assertEquals("pixel " + i / 4 + " byte " + c, redPixel.get(c) == 0 ? 0 : pixels[i + 3], pixels[i + c]);
				}
				// i / 4 / 256 is the pixel's row, so ink must stay within the height measured
				// above.
				assertTrue("inside the text's rows", i / 4 / 256 < height);
			}
		}
		assertTrue(inked > 50);
	}

	@Test
	public void filesAreCopiedAndDeletedForTheEngine() throws Exception {
		JNIInterface jni = engineInterface();
		File from = new File(activity.getFilesDir(), "patch");
		new File(from, "maps").mkdirs();
		Files.write(new File(from, "a.bin").toPath(), new byte[3000]);
		Files.write(new File(from, "maps/b.txt").toPath(), "map".getBytes(StandardCharsets.UTF_8));
		// The destination lies under the engine's data directory. xDirCopy is given it with a
		// trailing slash.
		File to = new File(jni.xGetDataDirectory(), "res");

		// A return of 0 means success, and the whole tree is copied, including the nested maps
		// folder.
		assertEquals(0, jni.xDirCopy(from.getPath(), to.getPath() + "/"));
		assertEquals(3000, new File(to, "a.bin").length());
		assertEquals("map", new String(Files.readAllBytes(new File(to, "maps/b.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals(0, jni.xFileCopySdcardFile(new File(from, "maps/b.txt").getPath(), new File(to, "c.txt").getPath()));
		assertEquals(3, new File(to, "c.txt").length());

		assertEquals(0, jni.xDirDelete(to.getPath()));
		assertFalse(to.exists());
		File missing = new File(from, "missing");
		// Each call returns -1 when its source is missing. The target was deleted above, so list()
		// giving null shows that the failed copy created nothing.
		assertEquals(-1, jni.xDirCopy(missing.getPath(), to.getPath() + "/"));
		assertEquals(-1, jni.xFileCopySdcardFile(missing.getPath(), new File(from, "d.txt").getPath()));
		assertEquals(-1, jni.xDirDelete(missing.getPath()));
		assertNull(to.list());
	}

	private ZxVideoMediaPlayer playIntro() throws Exception {
		// Registers the path with a 10000 ms duration, so the shadow player can prepare it and
		// seek within it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/intro.mp4"), new ShadowMediaPlayer.MediaInfo(10000, 0));
		ZxVideoMediaPlayer player = new ZxVideoMediaPlayer();
		player.setDataSource("/sdcard/intro.mp4");
		player.prepare();
		// Puts the video's SurfaceView into the container as its first child.
		activity.startPlayVideo(player);
		return player;
	}

	@Test
	public void videoPlaysWithASkipButtonAndIsRemovedAtItsEnd() throws Exception {
		engineInterface();
		ZxVideoMediaPlayer player = playIntro();
		SurfaceView surface = (SurfaceView) container().getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// The fake holder does not report its surface by itself, so the test calls surfaceCreated
		// on each registered callback. Playback is expected only after that.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder); // the surface is ready
		}
		assertTrue(player.isPlaying());

		// The first tap on the video adds the skip button as the container's second child.
		surface.performClick();
		assertEquals(2, container().getChildCount());
		ImageButton skip = (ImageButton) container().getChildAt(1);
		assertEquals(View.VISIBLE, skip.getVisibility());
		StateListDrawable states = (StateListDrawable) skip.getDrawable();
		assertEquals(3, states.getStateCount());
		// A StateListDrawable takes the first set that matches, so pressed and focused come before
		// the empty set that matches any state.
		int[][] stateSets = { { android.R.attr.state_pressed }, { android.R.attr.state_focused }, {} };
		int[] images = { R.drawable.pressed, R.drawable.focused, R.drawable.normal };
		for (int i = 0; i < 3; i++) {
			assertArrayEquals(stateSets[i], states.getStateSet(i));
			assertEquals(images[i], shadowOf(states.getStateDrawable(i)).getCreatedFromResId());
		}

		skip.performClick();
		idle();
		// Skipping seeks to 9000 ms, one second before the 10000 ms end. It also hides the button
		// and leaves neither view clickable.
		assertEquals(9000, player.getCurrentPosition());
		assertEquals(View.INVISIBLE, skip.getVisibility());
		assertFalse(skip.isClickable());
		assertFalse(surface.isClickable());

		// One more second of looper time reaches the end of the video. The video's views are then
		// removed and the player is in its END state.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(0, container().getChildCount());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void laterTapsShowAndHideTheSkipButton() throws Exception {
		engineInterface();
		playIntro();
		SurfaceView surface = (SurfaceView) container().getChildAt(0);
		surface.performClick();
		View skip = container().getChildAt(1);
		// After the first tap has added the button, each further tap toggles its visibility
		// without adding another button.
		surface.performClick();
		assertEquals(View.INVISIBLE, skip.getVisibility());
		surface.performClick();
		assertEquals(View.VISIBLE, skip.getVisibility());
		assertEquals("the button is added once", 2, container().getChildCount());
	}
}
