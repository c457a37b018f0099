/*
 * Carries a status code together with one value and its text form. Each constructor records a kind
 * constant matching the value's static type, stores the value, and derives the text from it; any
 * null reference gives KIND_NULL with null text. Gson is used to turn values into a JSON tree and
 * to parse the text back into a requested type.
 */
package com.s1.lib.plugin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Generic result class to return any of the following:
 *      plain text
 *      json
 *      integer
 *      float
 *      boolean
 *      map
 *      object
 */
public final class Result {
	/**
	 * Indexed by ResultCode ordinal, so its entries must stay in the same order as the enum and
	 * cover every constant, or the one-argument constructor fails.
	 */
	private static String LABELS[] = {"OK", "Error", "Cancel", "Wait"};

	public enum ResultCode {
		OK,
		ERROR,
		CANCEL,
		WAIT
	};

	public static final int KIND_STRING = 1;
	public static final int KIND_RESPONSE = 2;
	public static final int KIND_TREE = 3;
	public static final int KIND_NUMBER = 4;
	public static final int KIND_BOOLEAN = 5;
	public static final int KIND_NULL = 6;
	public static final int KIND_MAP = 7;
	public static final int KIND_OBJECT = 8;

	private final ResultCode status;
	private final int kind;
	private String text;
	private Object value;

	public Result(ResultCode status) {
		// The default text comes from the status label; for example, CANCEL has ordinal 2, giving
		// "Cancel" with KIND_STRING.
		this(status, LABELS[status.ordinal()]);
	}

	public Result(ResultCode status, String text) {
		this.status = status;
		this.kind = (text == null) ? KIND_NULL : KIND_STRING;
		this.text = text;
		// For strings, value and text are the same reference.
		this.value = text;
	}

	private Result(ResultCode status, JsonElement value) {
		this.status = status;
		this.kind = (value == null) ? KIND_NULL : KIND_TREE;
		this.text = (value != null) ? value.toString() : null;
		this.value = value;
	}

	public Result(ResultCode status, JsonObject value) {
		this.status = status;
		this.kind = (value == null) ? KIND_NULL : KIND_RESPONSE;
		this.text = (value != null) ? value.toString() : null;
		this.value = value;
	}

	/**
	 * Overload choice uses the argument's static type, so a String declared as Object lands here
	 * as KIND_OBJECT, with its text taken from toString.
	 */
	public Result(ResultCode status, Object value) {
		this.status = status;
		this.kind = (value == null) ? KIND_NULL : KIND_OBJECT;
		this.text = (value != null) ? value.toString() : null;
		this.value = value;
	}

	private Result(ResultCode status, Map<String, Object> value) {
		this.status = status;
		this.kind = (value == null) ? KIND_NULL : KIND_MAP;
		this.text = (value != null) ? value.toString() : null;
		this.value = value;
	}

	/**
	 * The int is autoboxed into an Integer when stored as the value.
	 */
	public Result(ResultCode status, int value) {
		this.status = status;
		this.kind = KIND_NUMBER;
		this.text = String.valueOf(value);
		this.value = value;
	}

	private Result(ResultCode status, float value) {
		this.status = status;
		this.kind = KIND_NUMBER;
		this.text = String.valueOf(value);
		this.value = value;
	}

	private Result(ResultCode status, boolean value) {
		this.status = status;
		this.kind = KIND_BOOLEAN;
		this.text = String.valueOf(value);
		this.value = value;
	}

	public final ResultCode getStatus() {
		return status;
	}

	private int getKind() {
		return kind;
	}

	public final String getText() {
		return text;
	}

	public final Object getValue() {
		return value;
	}

	private static Result wrap(Object value) {
		Gson mapper = new Gson();
		// toJsonTree returns a JsonElement, so the private JsonElement constructor is chosen and
		// the result is KIND_TREE, even when the tree is actually a JSON object.
		return new Result(ResultCode.OK, mapper.toJsonTree(value));
	}

	private Object parseAs(Type responseType) {
		Gson mapper = new Gson();
		// Parsing reads the text, not the value, so it depends on the text holding JSON, as it
		// does for tree and response kinds.
		return mapper.fromJson(text, responseType);
	}

	private Object parseAs(Class<?> responseType) {
		Gson mapper = new Gson();
		return mapper.fromJson(text, responseType);
	}
}
