/*
 * Turns engine requests into Android dialogs: each message carries a DialogMessage or
 * EditBoxMessage in msg.obj, and the edit box maps the engine's numeric input mode, input flag and
 * return type onto Android input-type and IME-action constants before the dialog is built. Only
 * the edit box's positive button reports anything; dismissing either dialog any other way sends
 * the engine nothing.
 */
package com.zx.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * Shows the engine's dialogs on the main thread: what 1 is an alert (DialogMessage), what 2 an
 * edit box (EditBoxMessage) whose text goes back to the engine when it is confirmed.
 */
public class ZxEngineHandler extends Handler {
	private ZxActivity mActivity;

	public ZxEngineHandler(ZxActivity activity) {
		// Binding to the main looper lets any thread post here while every view and dialog is
		// still built on the UI thread.
		super(activity.getMainLooper());
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// The cast ties what 1 to DialogMessage; any other object in msg.obj throws
			// ClassCastException here.
			showDialog((DialogMessage) msg.obj);
			break;
		case 2:
			showEditBoxDialog((EditBoxMessage) msg.obj);
			break;
		// Unknown codes are dropped without any answer to the engine.
		default:
			break;
		}
	}

	private void showDialog(DialogMessage dialogMessage) {
		// The positive button has no listener, so it only dismisses the alert; nothing goes back
		// to the engine.
		new AlertDialog.Builder(mActivity)
				.setTitle(dialogMessage.title)
				.setMessage(dialogMessage.message)
				.setPositiveButton("确定", null)
				.show();
	}

	private void showEditBoxDialog(EditBoxMessage editBoxMessage) {
		// Final so the click listener can read the box when the button is pressed, which picks up
		// the player's edits rather than the starting content.
		final EditText editText = new EditText(mActivity);
		editText.setText(editBoxMessage.content);
		editText.setInputType(getInputType(editBoxMessage.inputMode, editBoxMessage.inputFlag));
		editText.setImeOptions(getImeAction(editBoxMessage.returnType));
		// A length of 0 or less means no limit.
		if (editBoxMessage.maxLength > 0) {
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(editBoxMessage.maxLength) });
		}
		// Cancel has no listener, so a cancelled edit box gives the engine no result at all.
		new AlertDialog.Builder(mActivity)
				.setTitle(editBoxMessage.title)
				.setView(editText)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Runs on the main thread; ZxHelper then queues the text for the
								// engine instead of calling native code here.
								ZxHelper.setEditTextDialogResult(editText.getText().toString());
							}
						})
				.show();
	}

	/**
	 * Input modes: 0 any text (several lines), 1 e-mail address, 2 integer, 3 phone number, 4 URL,
	 * 5 decimal number, 6 a single line of text. Input flags: 0 password, 1 sensitive (no
	 * suggestions), 2 capitalise words, 3 capitalise sentences, 4 capitalise all characters.
	 */
	private static int getInputType(int inputMode, int inputFlag) {
		int inputType;
		switch (inputMode) {
		case 1:
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			break;
		case 2:
			inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
			break;
		case 3:
			inputType = InputType.TYPE_CLASS_PHONE;
			break;
		case 4:
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
			break;
		case 5:
			inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
			break;
		case 6:
			inputType = InputType.TYPE_CLASS_TEXT;
			break;
		default:
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
			break;
		}
		// Worked after the mode so flags only touch text classes: mode 2 with flag 2 gives
		// TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_SIGNED and the capitalise flag is skipped.
		boolean isText = (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT;
		switch (inputFlag) {
		case 0:
			// A password replaces the variation of its class and cannot span several lines.
			if (isText) {
				// This also drops the mode's own variation, so mode 1 or 4 with a password becomes
				// a plain password field.
				inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			} else if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER) {
				// Keeps the number flags: mode 5 with flag 0 stays decimal and signed with the
				// password variation added; the phone class (mode 3) gets no password at all.
				inputType |= InputType.TYPE_NUMBER_VARIATION_PASSWORD;
			}
			break;
		case 1:
			inputType |= isText ? InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS : 0;
			break;
		case 2:
			inputType |= isText ? InputType.TYPE_TEXT_FLAG_CAP_WORDS : 0;
			break;
		case 3:
			inputType |= isText ? InputType.TYPE_TEXT_FLAG_CAP_SENTENCES : 0;
			break;
		case 4:
			inputType |= isText ? InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS : 0;
			break;
		// An unknown flag leaves the type the mode chose.
		default:
			break;
		}
		return inputType;
	}

	/**
	 * Return types: 0 default, 1 done, 2 send, 3 search, 4 go.
	 */
	private static int getImeAction(int returnType) {
		switch (returnType) {
		case 1:
			return EditorInfo.IME_ACTION_DONE;
		case 2:
			return EditorInfo.IME_ACTION_SEND;
		case 3:
			return EditorInfo.IME_ACTION_SEARCH;
		case 4:
			return EditorInfo.IME_ACTION_GO;
		default:
			// Any unknown return type, including 0, asks for no particular action key.
			return EditorInfo.IME_ACTION_NONE;
		}
	}

	public static class DialogMessage {
		public String title;
		public String message;

		public DialogMessage(String title, String message) {
			this.title = title;
			this.message = message;
		}
	}

	public static class EditBoxMessage {
		public String title;
		public String content;
		public int inputMode;
		public int inputFlag;
		public int returnType;
		public int maxLength;

		public EditBoxMessage(String title, String content, int inputMode,
				int inputFlag, int returnType, int maxLength) {
			this.title = title;
			this.content = content;
			this.inputMode = inputMode;
			this.inputFlag = inputFlag;
			this.returnType = returnType;
			this.maxLength = maxLength;
		}
	}
}
