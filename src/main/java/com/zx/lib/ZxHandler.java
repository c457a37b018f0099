/*
 * Keeps a registry of the engine's native views keyed by string flags and applies commands to them
 * on the main thread. A caller first gets a fresh flag from allocViewFlag, which is safe to call
 * off the main thread, then posts a create message carrying it; later messages name the same flag
 * in their bundle. Create and window-level codes are handled before the lookup, and every other
 * code acts on the registered view or is dropped if none is found. hideKeyboard publishes its
 * answer through mKeyboardHided and notifyAll for a thread waiting on this handler's monitor.
 */
package com.zx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds and changes the engine's native views on the main thread, in ZxActivity's container. Each
 * view is keyed by the flag allocViewFlag handed out; the message codes are those JNIInterface
 * sends. Positions and sizes are pixels.
 */
public class ZxHandler extends Handler {
	private ZxActivity mActivity;
	/**
	 * Concurrent because findView and findMyEditText may read it from other threads while the main
	 * thread adds and removes entries.
	 */
	private ConcurrentHashMap<String, View> mViews = new ConcurrentHashMap<String, View>();
	/**
	 * Starts at 0, so the first flag is "1"; flags are not reused within a run, even after their
	 * view is removed.
	 */
	private AtomicInteger mLastViewFlag = new AtomicInteger();
	/**
	 * Volatile so the waiting thread sees the value the main thread wrote.
	 */
	private volatile boolean mKeyboardHided = false;

	/**
	 * The activity is the ZxActivity. The handler runs on its main looper, since it is created on
	 * the GL thread.
	 */
	public ZxHandler(Activity activity) {
		super(activity.getMainLooper());
		// Throws ClassCastException unless the activity is a ZxActivity.
		mActivity = (ZxActivity) activity;
	}

	public String allocViewFlag() {
		return String.valueOf(mLastViewFlag.incrementAndGet());
	}

	public View findView(String viewFlag) {
		return mViews.get(viewFlag);
	}

	public MyEditText findMyEditText(String viewFlag) {
		// Returns null for an unknown flag and throws ClassCastException if the flag belongs to a
		// web view.
		return (MyEditText) mViews.get(viewFlag);
	}

	public boolean hasKeyboardHided() {
		return mKeyboardHided;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		switch (msg.what) {
		// These codes return early because they create a view or act on the window rather than on
		// a registered one.
		case 6:
			createEditText(data);
			return;
		case 13:
			WindowManager.LayoutParams attributes = mActivity.getWindow().getAttributes();
			// Read by the window as 0 to 1, with a negative value meaning the system default.
			attributes.screenBrightness = data.getFloat("brightness");
			mActivity.getWindow().setAttributes(attributes);
			return;
		case 14:
			hideKeyboard();
			return;
		case 16:
			createWebView(data);
			return;
		default:
			break;
		}

		// An unknown or already removed flag ends here silently, so a move sent after a remove
		// does nothing.
		View view = findView(data.getString("viewFlag"));
		if (view == null) {
			return;
		}
		// The cast holds because every view is added with the RelativeLayout params from
		// getLayoutParams; they are changed in place and set back below so the layout is redone.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		switch (msg.what) {
		case 0:
			view.setVisibility(View.VISIBLE);
			break;
		case 1:
			view.setVisibility(View.INVISIBLE);
			break;
		case 2:
			// Dropped from the map first so later messages for this flag stop at the null check.
			mViews.remove(data.getString("viewFlag"));
			mActivity.removeView(view);
			break;
		case 3:
			lp.leftMargin = data.getInt("x");
			lp.topMargin = data.getInt("y");
			view.setLayoutParams(lp);
			break;
		case 4:
			lp.width = data.getInt("viewWidth");
			view.setLayoutParams(lp);
			break;
		case 5:
			lp.height = data.getInt("viewHeight");
			view.setLayoutParams(lp);
			break;
		// Clearing mTextChanged after setText matters because the TextWatcher also fires for text
		// the engine itself sets.
		case 8:
			((MyEditText) view).setText("");
			((MyEditText) view).mTextChanged = false;
			break;
		case 9:
			((MyEditText) view).setText(data.getString("strValue"));
			((MyEditText) view).mTextChanged = false;
			break;
		// The size is in pixels, as at creation.
		case 11:
			((MyEditText) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, data.getInt("textSize"));
			break;
		case 12:
			((MyEditText) view).setTextColor(data.getInt("textColor"));
			break;
		// The limit comes from msg.arg1, not the bundle, and replaces any filters the field had.
		case 15:
			((MyEditText) view).setFilters(new InputFilter[] { new InputFilter.LengthFilter(msg.arg1) });
			break;
		// Codes 17 to 28 cast to WebViewItem, so sending them for an edit text throws.
		case 17:
			((WebViewItem) view).loadUrl(data.getString("url"));
			break;
		case 18:
			((WebViewItem) view).goForward();
			break;
		case 19:
			((WebViewItem) view).goBack();
			break;
		case 20:
			((WebViewItem) view).stopLoading();
			break;
		// The web view leaves the map and the container before destroy, so nothing refers to it
		// once it is torn down.
		case 21:
			mViews.remove(data.getString("viewFlag"));
			mActivity.removeView(view);
			((WebViewItem) view).destroy();
			break;
		case 24:
			view.setVisibility(data.getBoolean("bVisible") ? View.VISIBLE : View.INVISIBLE);
			break;
		case 26:
			((WebViewItem) view).reload();
			break;
		case 28:
			((WebViewItem) view).getSettings().setCacheMode(
					data.getBoolean("cacheEnabled") ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
			break;
		default:
			break;
		}
	}

	private static RelativeLayout.LayoutParams getLayoutParams(Bundle data) {
		// "w" and "h" are the pixel size and "x", "y" the offset from the container's top-left
		// corner.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(data.getInt("w"), data.getInt("h"));
		lp.leftMargin = data.getInt("x");
		lp.topMargin = data.getInt("y");
		return lp;
	}

	/**
	 * Keyboard types: 0 text, 1 number, 2 phone, 3 e-mail, 4 URL. Align types: 0 left, 1 centre,
	 * 2 right.
	 */
	private void createEditText(Bundle data) {
		MyEditText editText = new MyEditText(mActivity);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, data.getInt("textSize"));
		editText.setTextColor(data.getInt("textColor"));
		editText.setVisibility(data.getBoolean("isVisible") ? View.VISIBLE : View.INVISIBLE);

		int inputType;
		// isPassword is honoured only for type 1 and the default text type: type 3 with isPassword
		// true still gives a visible e-mail field.
		switch (data.getInt("keyboardType")) {
		case 1:
			inputType = InputType.TYPE_CLASS_NUMBER
					| (data.getBoolean("isPassword") ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : 0);
			break;
		case 2:
			inputType = InputType.TYPE_CLASS_PHONE;
			break;
		case 3:
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			break;
		case 4:
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
			break;
		default:
			inputType = InputType.TYPE_CLASS_TEXT
					| (data.getBoolean("isPassword") ? InputType.TYPE_TEXT_VARIATION_PASSWORD : 0);
			break;
		}
		// Set before setSingleLine, because setInputType replaces the whole type and would
		// otherwise undo the multi-line choice.
		editText.setInputType(inputType);
		// Adds or removes the multi-line flag of a text input type.
		editText.setSingleLine(data.getBoolean("isSingleLine"));

		switch (data.getInt("alignType")) {
		case 1:
			editText.setGravity(Gravity.CENTER);
			break;
		case 2:
			editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			break;
		default:
			editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			break;
		}
		editText.setText(data.getString("defaultString"));
		// Cleared after the default text, so only later edits count as changes.
		editText.mTextChanged = false;

		// A flag already in the map then names the new view, while the earlier view stays in the
		// container.
		mViews.put(data.getString("viewFlag"), editText);
		mActivity.addView(editText, getLayoutParams(data));
	}

	private void createWebView(Bundle data) {
		WebViewItem webView = new WebViewItem(mActivity);
		webView.setBackgroundColor(data.getInt("bgColor"));
		webView.setVerticalScrollBarEnabled(data.getBoolean("bScrollbar"));
		webView.setHorizontalScrollBarEnabled(data.getBoolean("bScrollbar"));
		// Loading starts before the view is attached to the container.
		webView.loadUrl(data.getString("url"));

		mViews.put(data.getString("viewFlag"), webView);
		mActivity.addView(webView, getLayoutParams(data));
	}

	/**
	 * JNIInterface.xHideKeyboard waits on this handler, so it is notified once the keyboard has
	 * been asked to hide.
	 */
	private synchronized void hideKeyboard() {
		// Synchronized because notifyAll needs this handler's monitor, the same one the waiting
		// thread holds in wait.
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// hideSoftInputFromWindow returns true only if a keyboard was actually hidden, so a
		// keyboard that was not showing yields false.
		mKeyboardHided = imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
		notifyAll();
	}

	/**
	 * An edit text of the engine; mTextChanged is set when its text changes, and cleared when the
	 * engine sets the text.
	 */
	public static class MyEditText extends EditText {
		/**
		 * Volatile because the engine reads and clears it from another thread.
		 */
		public volatile boolean mTextChanged = false;

		public MyEditText(Context context) {
			super(context);
			addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Fires for every change, including setText from the handler, which is why the
					// handler clears the flag after each such call.
					mTextChanged = true;
				}
			});
		}
	}
}
