package com.dornero.android.joint.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ApiClient;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the channel adapters. One adapter is used per build: the one the SDK config names under
 * "platform_type". An adapter drives its channel's plugin class (named by getClassName()) through
 * getDeclaredMethod and invoke.
 *
 * A default that takes a callback answers it at once: OK where the step has nothing to do for the
 * channel (initialize, logout, exit, pause), ERROR where the channel has no such feature (login,
 * charge, dashboard, anti-addiction query, real-name register).
 */
public abstract class SdkPluginBase {
    /**
     * The config value is appended as is. Renaming an adapter class or this package breaks the
     * lookup.
     */
    private static final String ADAPTER_PREFIX = "com.dornero.android.joint.api.Api";
    private static SdkPluginBase instance;

    /**
     * Bound to the main looper when built, so post works from any thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The one instance of the plugin class that invoke calls on; created on first use. */
    private Object plugin;

    final String TAG = getClass().getSimpleName();
    final String logTag = TAG;
    final String tag = TAG;
    final HashMap<String, String> loginInfo = new HashMap<String, String>();
    final HashMap<String, String> snsLoginInfo = new HashMap<String, String>();
    boolean toastEnabled = true;

    /**
     * Creates, on the first call, the adapter named by the config value "platform_type"
     * ("WanDouJia" gives ApiWanDouJia).
     */
    public static synchronized SdkPluginBase getInstace() {
        // Synchronized, so two threads cannot create two adapters.
        if (instance == null) {
            String type = SdkContext.getInstance().getConfigValue("platform_type");
            try {
                // The adapter needs a no-argument constructor that is not private. A missing
                // "platform_type" turns into "Apinull" and fails.
                instance = (SdkPluginBase) Class.forName(ADAPTER_PREFIX + type)
                        .getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                // instance stays null after a failure, so the next call tries again and throws
                // again.
                throw new IllegalStateException("no adapter for platform_type " + type, e);
            }
        }
        return instance;
    }

    /** The channel plugin class that getDeclaredMethod and invoke use. */
    abstract String getClassName();

    /** The adapter class itself, whose declared methods getMethodNames lists. */
    abstract Class<?> getSonClass();

    /** The channel's payment-method code sent with each order. */
    public abstract int getPaymentMethod();

    /** Exchanges the channel's login result for the SDK's tokens on the server. */
    public abstract void requestIdsOauth(String oauthResult, ApiCallback callback);

    /**
     * The method of the plugin class; null, and logged, when the class or the method is missing.
     */
    Method getDeclaredMethod(String name, Class<?>... types) {
        try {
            // The class is loaded on every call. Only methods the class declares itself are found;
            // inherited ones are not.
            return Class.forName(getClassName()).getDeclaredMethod(name, types);
        } catch (ClassNotFoundException e) {
            Log.e(logTag, "plugin class not found: " + getClassName());
        } catch (NoSuchMethodException e) {
            Log.e(logTag, "plugin method not found: " + getClassName() + "." + name);
        }
        return null;
    }

    /**
     * Calls the method on the plugin instance and returns its result. A null method, or a plugin
     * class that cannot be instantiated, is logged and gives null; what the method throws is
     * thrown on to the caller.
     */
    Object invoke(Method method, Object... args) {
        if (method == null) {
            Log.e(logTag, "invoke: no method");
            return null;
        }
        // Even a static plugin method needs the class to be instantiable, because the target is
        // created first.
        Object target = getPlugin();
        if (target == null) {
            return null;
        }
        try {
            // Arguments of the wrong type or count throw IllegalArgumentException straight to the
            // caller.
            return method.invoke(target, args);
        } catch (IllegalAccessException e) {
            Log.e(logTag, "invoke: " + method.getName() + " is not accessible", e);
            return null;
        } catch (InvocationTargetException e) {
            // The cause is unwrapped, so the caller sees the plugin's own exception; a checked
            // cause is wrapped in RuntimeException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }

    /**
     * Synchronized, so concurrent first calls create only one plugin instance.
     */
    private synchronized Object getPlugin() {
        if (plugin == null) {
            try {
                // On failure plugin stays null and creation is tried again on the next call.
                plugin = Class.forName(getClassName()).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                Log.e(logTag, "cannot create plugin " + getClassName(), e);
            }
        }
        return plugin;
    }

    /** Runs the signed request on ApiClient's executor; the callback is called on that thread. */
    void requestOauth(String method, String url, HashMap<String, String> params,
            ApiCallback callback) {
        // This returns at once. The callback runs later on the executor thread.
        ApiClient.getExecutor().execute(new ApiRequestTask(this, method, url, params, callback));
    }

    /** The value URL-encoded (UTF-8) for a query string; null gives "null". */
    static String encode(Object value) {
        try {
            // Example: "a b&c" becomes "a+b%26c". UTF-8 is always supported, so the catch is not
            // reached in practice.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Shows a long toast on the main thread while toastEnabled is set. */
    void makeToast(Context context, String text) {
        post(new ToastTask(this, context, text));
    }

    /** Runs r on the main thread. */
    void post(Runnable r) {
        // The task always runs later, even when called on the main thread.
        mainHandler.post(r);
    }

    /** Names of the methods the adapter class declares itself (the channel's own features). */
    public List<String> getMethodNames() {
        List<String> names = new ArrayList<String>();
        // The order is not fixed. Base-class defaults a channel keeps are not listed.
        for (Method m : getSonClass().getDeclaredMethods()) {
            names.add(m.getName());
        }
        return names;
    }

    public void initialize(Context context, Map<String, Object> params, PluginResultHandler callback) {
        answer(callback, Result.ResultCode.OK);
    }

    public void showLoginView(Context context, Map<String, Object> params,
            PluginResultHandler callback) {
        answer(callback, Result.ResultCode.ERROR);
    }

    public void showChargePage(Activity activity, Map<String, Object> params,
            PluginResultHandler callback) {
        answer(callback, Result.ResultCode.ERROR);
    }

    public void logout(Context context, PluginResultHandler callback) {
        answer(callback, Result.ResultCode.OK);
    }

    public void exit(Context context, PluginResultHandler callback) {
        answer(callback, Result.ResultCode.OK);
    }

    /**
     * Logs out, then shows the login again; the callback gets the result of that login.
     */
    public void changeAccount(Context context, PluginResultHandler callback) {
        // The null callback drops the logout result.
        logout(context, null);
        // Login starts as soon as logout returns; nothing waits for an asynchronous logout to
        // finish.
        showLoginView(context, null, callback);
    }

    public void pause(Context context, PluginResultHandler callback) {
        answer(callback, Result.ResultCode.OK);
    }

    public void showDashboard(Context context, Map<String, Object> params,
            PluginResultHandler callback) {
        answer(callback, Result.ResultCode.ERROR);
    }

    public void antiAddictionQuery(Activity activity, PluginResultHandler callback) {
        answer(callback, Result.ResultCode.ERROR);
    }

    public void realNameRegister(Activity activity, PluginResultHandler callback) {
        answer(callback, Result.ResultCode.ERROR);
    }

    public void showFloatView(Context context) {
    }

    public void dismissFloatView(Context context) {
    }

    public void onRestart(Context context) {
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public void onStop(Context context) {
    }

    public void onDestroy(Context context) {
    }

    public void setExtraBundle(Bundle bundle) {
    }

    public void setExtraObject(Object object) {
    }

    public void setApiCurrentContext(Activity activity) {
    }

    /** Extra order parameters of the channel; null when it has none. */
    public HashMap<String, String> getExtParams(Activity activity) {
        return null;
    }

    /** Keeps what the channel's login returned; by default nothing is kept. */
    public void setSnsLoginInfo(String loginResult) {
    }

    /** The channel user's login info ("id"); empty by default. */
    public HashMap<String, String> getSnsLoginInfo() {
        // This is the live map, so changes made by callers persist.
        return snsLoginInfo;
    }

    static void answer(PluginResultHandler callback, Result.ResultCode code) {
        // The answer comes at once on the caller's thread; a null callback is ignored.
        if (callback != null) {
            callback.onHandlePluginResult(new Result(code));
        }
    }
}
