/*
 * Turns one HTTP response into one value for the caller: a parsed object, the raw text, a decoded
 * bitmap or a saved file path. Failures come back as values rather than exceptions: ServerError
 * from the parse and bitmap methods, null from writeToFile. Each method checks the timeout flag
 * first, then the failure flag, then the status code. Each instance can be consumed by only one of
 * its methods, because the body stream is read once and then closed.
 */
package com.s1.lib.internal;

import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.gson.Gson;
import com.s1.lib.config.SdkConfig;
import com.s1.lib.net.HttpResponse;
import com.s1.lib.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ResponseWrapper {
    private static final String LOG_TAG = "ResponseWrapper";
    /**
     * Shared by all five fixed errors below; being negative, it never equals an HTTP status, so
     * these local failures can be told apart from server-reported codes.
     */
    private static final int ERROR_CODE = -75124;

    /**
     * Shared singletons returned by identity, so changing a field on one changes it for every
     * later response that hits that case.
     */
    public static final ServerError TIMEOUT_ERROR = new ServerError();
    public static final ServerError IO_ERROR = new ServerError();
    public static final ServerError PARSE_ERROR = new ServerError();
    public static final ServerError DATA_ERROR = new ServerError();
    public static final ServerError NETWORK_ERROR = new ServerError();

    static {
        TIMEOUT_ERROR.err_code = ERROR_CODE;
        TIMEOUT_ERROR.err_detail = "Timeout error";
        IO_ERROR.err_code = ERROR_CODE;
        IO_ERROR.err_detail = "IO error";
        PARSE_ERROR.err_code = ERROR_CODE;
        PARSE_ERROR.err_detail = "Parse JSON object error";
        DATA_ERROR.err_code = ERROR_CODE;
        DATA_ERROR.err_detail = "Data error";
        NETWORK_ERROR.err_code = ERROR_CODE;
        NETWORK_ERROR.err_detail = "Please reset your network, don't use Hot Spot like CMCC";
    }

    private HttpResponse response;
    /**
     * Set before anything is read, so a second call throws IllegalStateException even if the first
     * call ended in an error.
     */
    private boolean consumed;

    public ResponseWrapper(HttpResponse response) {
        this.response = response;
    }

    /**
     * Picks the result from the response state and status: the body converted to type on 200, or a
     * ServerError for timeouts, failures and every other status. A null type or String.class
     * returns the raw text.
     */
    public final Object parseAs(Class<?> type) {
        if (this.consumed) throw new IllegalStateException("The response has been consumed.");
        this.consumed = true;
        HttpResponse response = this.response;
        // Read before the flags are checked, so the stream is drained and closed even for
        // timed-out or failed responses; a null stream gives an empty string.
        String content = readString(response.inputStream, "UTF-8");
        int code = response.statusCode;
        Object result;
        // Timeout is tested before failure, so a response marked both reports TIMEOUT_ERROR.
        if (response.timedOut) {
            if (SdkConfig.DEBUG) {
                Log.i(LOG_TAG, response.describe() + "---[TIMEOUT], " + code);
            }
            result = TIMEOUT_ERROR;
        } else if (response.failed) {
            if (SdkConfig.DEBUG) {
                Log.i(LOG_TAG, response.describe() + "---[EXCEPTION], " + code);
                response.exception.printStackTrace();
            }
            result = IO_ERROR;
        } else {
            if (SdkConfig.DEBUG) {
                Log.i(LOG_TAG, response.describe() + "---" + content + ", " + code);
            }
            ServerError err;
            if (code == 200) {
                if (type != null && !type.equals(String.class)) {
                    Gson mapper = new Gson();
                    try {
                        // An object body with a result key is unwrapped: {"result":{"id":1}} is
                        // mapped from {"id":1}, while a number, string or null result gives
                        // PARSE_ERROR, since only objects and arrays are converted.
                        JSONObject object = new JSONObject(content);
                        if (object.has("result")) {
                            Object value = object.get("result");
                            result = value instanceof JSONObject ? mapper.fromJson(((JSONObject) value).toString(), type)
                                    : value instanceof JSONArray ? mapper.fromJson(((JSONArray) value).toString(), type) : PARSE_ERROR;
                        } else {
                            result = mapper.fromJson(content, type);
                        }
                    } catch (Exception e) {
                        // Reached when the body is not a JSON object, such as a top-level array
                        // [1,2], or when Gson rejected the unwrapped value; the whole body is then
                        // mapped directly.
                        try {
                            result = mapper.fromJson(content, type);
                        } catch (Exception e2) {
                            try {
                                // As a last resort, an object with an error key becomes a
                                // ServerError with the HTTP code (200 here) and its msg text. A
                                // missing msg throws, is logged in debug, and ends as PARSE_ERROR.
                                JSONObject object = new JSONObject(content);
                                if (object.has("error")) {
                                    err = new ServerError();
                                    result = err;
                                    err.err_code = code;
                                    err.err_detail = object.getString("msg");
                                    return result;
                                }
                            } catch (Exception e3) {
                                if (SdkConfig.DEBUG) {
                                    Log.i(LOG_TAG, e3.getMessage());
                                }
                            }
                            result = PARSE_ERROR;
                        }
                    }
                } else {
                    result = content;
                }
            } else if (code >= 400 && code <= 499) {
                // A 4xx body is read as a ServerError. If Gson cannot read it, one is built from
                // the raw body and the status, except that 403 gets a fixed message in place of
                // the body.
                try {
                    result = new Gson().fromJson(content, ServerError.class);
                } catch (Exception e) {
                    if (SdkConfig.DEBUG) {
                        e.printStackTrace();
                    }
                    err = new ServerError();
                    result = err;
                    if (code != 403) {
                        err.err_detail = content;
                        err.err_code = code;
                    } else {
                        err.err_detail = "\u7f51\u7edc\u9519\u8bef";
                        err.err_code = code;
                    }
                }
            } else {
                // Any other status, such as 201, 3xx or 5xx, becomes a ServerError whose detail is
                // the raw body; only exactly 200 counts as success.
                err = new ServerError();
                result = err;
                err.err_detail = content;
                err.err_code = code;
            }
        }
        return result;
    }

    /**
     * Follows the same decision flow as the Class overload, for generic types. Only a null type
     * returns the raw text; String gets no special case here.
     */
    public final Object parseAs(Type type) {
        if (this.consumed) throw new IllegalStateException("The response has been consumed.");
        this.consumed = true;
        HttpResponse response = this.response;
        String content = readString(response.inputStream, "UTF-8");
        int code = response.statusCode;
        Header[] headers = response.headers;
        // Looks for the ServerInfo header; the result is not used.
        if (headers != null && headers.length <= 0) {
            for (Header header : headers) {
                String name = header.getName();
                if (name != null && name.equalsIgnoreCase("ServerInfo")) {
                    break;
                }
            }
        }
        Object result;
        if (response.timedOut) {
            if (SdkConfig.DEBUG) {
                Log.i(LOG_TAG, response.describe() + "---[TIMEOUT], " + code);
            }
            result = TIMEOUT_ERROR;
        } else if (response.failed) {
            if (SdkConfig.DEBUG) {
                Log.i(LOG_TAG, response.describe() + "---[EXCEPTION], " + code);
                response.exception.printStackTrace();
            }
            result = IO_ERROR;
        } else {
            if (SdkConfig.DEBUG) {
                Log.i(LOG_TAG, response.describe() + "---" + content + ", " + code);
            }
            ServerError err;
            if (code == 200) {
                if (type == null) {
                    result = content;
                } else {
                    Gson mapper = new Gson();
                    try {
                        JSONObject object = new JSONObject(content);
                        if (object.has("result")) {
                            Object value = object.get("result");
                            result = value instanceof JSONObject ? mapper.fromJson(((JSONObject) value).toString(), type)
                                    : value instanceof JSONArray ? mapper.fromJson(((JSONArray) value).toString(), type) : PARSE_ERROR;
                        } else {
                            result = mapper.fromJson(content, type);
                        }
                    } catch (Exception e) {
                        try {
                            result = mapper.fromJson(content, type);
                        } catch (Exception e2) {
                            try {
                                JSONObject object = new JSONObject(content);
                                if (object.has("error")) {
                                    err = new ServerError();
                                    result = err;
                                    err.err_code = code;
                                    err.err_detail = object.getString("msg");
                                    return result;
                                }
                            } catch (Exception e3) {
                                if (SdkConfig.DEBUG) {
                                    Log.i(LOG_TAG, e3.getMessage());
                                }
                            }
                            result = PARSE_ERROR;
                        }
                    }
                }
            } else if (code >= 400 && code <= 499) {
                try {
                    result = new Gson().fromJson(content, ServerError.class);
                } catch (Exception e) {
                    if (SdkConfig.DEBUG) {
                        e.printStackTrace();
                    }
                    err = new ServerError();
                    result = err;
                    if (code != 403) {
                        err.err_detail = content;
                        err.err_code = code;
                    } else {
                        err.err_detail = "\u7f51\u7edc\u9519\u8bef";
                        err.err_code = code;
                    }
                }
            } else {
                err = new ServerError();
                result = err;
                err.err_detail = content;
                err.err_code = code;
            }
        }
        return result;
    }

    /**
     * Returns the decoded Bitmap or a ServerError. Non-200 statuses and undecodable data both end
     * as a ServerError with the status and a fixed detail: a 404 gives code 404, and a corrupt
     * image on 200 gives code 200.
     */
    public final Object decodeBitmap() {
        if (this.consumed) throw new IllegalStateException("The response has been consumed.");
        this.consumed = true;
        HttpResponse response = this.response;
        Object result;
        int code = response.statusCode;
        if (response.timedOut) {
            if (SdkConfig.DEBUG) {
                Log.i(LOG_TAG, response.describe() + "---[TIMEOUT], " + code);
            }
            result = TIMEOUT_ERROR;
        } else if (response.failed) {
            if (SdkConfig.DEBUG) {
                Log.i(LOG_TAG, response.describe() + "---[EXCEPTION], " + code);
            }
            result = IO_ERROR;
        } else {
            if (code == 200) {
                // BitmapFactory returns null instead of throwing on data it cannot decode, and the
                // null check below turns that into an error.
                result = BitmapFactory.decodeStream(response.inputStream);
            } else {
                result = null;
            }
            if (result == null) {
                ServerError err = new ServerError();
                err.err_code = code;
                err.err_detail = "Decode bitmap error";
                result = err;
            }
        }
        // Closed on every path, including timeout and failure, because nothing else here closes
        // this stream.
        close(response.inputStream);
        return result;
    }

    /**
     * Returns filename only when a 200 body was saved. Timeout, failure, any other status, or an
     * exception while saving all return null, so callers just test for null.
     */
    public final String writeToFile(String filename) {
        if (this.consumed) throw new IllegalStateException("The response has been consumed.");
        this.consumed = true;
        HttpResponse response = this.response;
        int code = response.statusCode;
        String result = null;
        if (response.timedOut) {
            if (SdkConfig.DEBUG) {
                Log.i(LOG_TAG, response.describe() + "---[TIMEOUT], " + code);
            }
        } else if (response.failed) {
            if (SdkConfig.DEBUG) {
                Log.i(LOG_TAG, response.describe() + "---[EXCEPTION], " + code);
            }
        } else if (code == 200) {
            try {
                FileUtils.saveStream(this.response.inputStream, filename);
                result = filename;
            } catch (Exception ignore) {
            }
        }
        close(response.inputStream);
        return result;
    }

    /**
     * Consumes the response without reading it and blocks any later parse.
     */
    private void closeStream() {
        if (this.consumed) throw new IllegalStateException("The response has been consumed.");
        this.consumed = true;
        close(this.response.inputStream);
    }

    /**
     * Buffers the whole stream in 1024-byte chunks and decodes it with encoding. Any IOException,
     * including an unsupported encoding, returns an empty string, so a read failure looks like an
     * empty body to parseAs.
     */
    private static String readString(InputStream inputStream, String encoding) {
        if (inputStream == null) return "";
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream(1024);
            byte[] byteData = new byte[1024];
            int offset;
            while ((offset = inputStream.read(byteData)) > 0) {
                byteArrayOutputStream.write(byteData, 0, offset);
            }
            return byteArrayOutputStream.toString(encoding);
        } catch (IOException ignore) {
            return "";
        } finally {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException ignore) {
                }
            }
            // The input stream is closed in every case, so callers must not read it again after
            // this.
            try {
                inputStream.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Accepts null and swallows IOException, so cleanup never turns a result into an exception.
     */
    private static void close(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignore) {
            }
        }
    }

    private static String readString(InputStream inputStream) {
        return readString(inputStream, "UTF-8");
    }

}
