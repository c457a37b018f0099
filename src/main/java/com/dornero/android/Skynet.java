/*
 * Static entry point for a game SDK that sends each call to the "sdk_manager" plugin, the "skynet"
 * plugin or SdkPluginBase, and turns plugin Results back into the public listener interfaces.
 * initialize must run first: it starts one background HandlerThread whose Handler (sApiHandler)
 * runs login, charge, change-account, set-activity, anti-addiction and real-name tasks one at a
 * time in post order, while the other calls run on the caller's thread. Each request gets a
 * PluginResultHandler that reads Result status and value. The login and logout handlers report to
 * the static login listener as it stands when a result arrives. The init listener is captured
 * once, inside initialize.
 */
package com.dornero.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.dsstate.track.DsStateAPI;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.ConfigStore;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;
import com.s1.lib.plugin.interfaces.JointManagerInterface;
import com.dornero.android.joint.api.SdkPluginBase;

import java.util.Map;
import java.util.Set;

public abstract class Skynet {
  static String TAG = "Skynet";
  /**
   * Null until the first initialize; checkInit and setCurrentActivity test it, and every posted
   * task runs on its single thread in the order posted.
   */
  static Handler sApiHandler;
  static final Handler sMainHandler = new Handler(Looper.getMainLooper());

  /**
   * Set only after initialize reaches its last step, so it stays false if the plugin manager is
   * not ready or the reflective initialize call throws.
   */
  static boolean sHasInitializingDone = false;
  /**
   * Read only when initialize runs initCallback, so setInitListener must come before initialize; a
   * listener set afterwards never reaches the installed InitResultHandler.
   */
  private static InitListener mInitListener;

  /**
   * Guard used by the posting entry points; it checks only that the API thread exists, which stays
   * true even if a later step of initialize threw.
   */
  static void checkInit() {
    if (sApiHandler == null) {
      throw new IllegalStateException("please invoke Skynet.initialize() first");
    }
  }

  /**
   * Calls the named method of the plugin registered as "skynet"; argTypes and args must match in
   * order and length.
   */
  private static Object invokeSkynetPluginMethod(String method, Class<?>[] argTypes,
      Object[] args) {
    return PluginManager.getInstance(null).getPlugin("skynet").invoke(method, argTypes, args);
  }

  public interface LoginListener {
    final String EXTRAS_OPEN_ID = "open_id";
    final String EXTRAS_SESSION_ID = "session_id";
    final String EXTRAS_EXTRA_INFO = "extra_info";
    final String EXTRAS_GAME_ID = "game_id";

    /**
     * Codes passed to onCallBack; 1, 3 and 4 match the codes listed for showLoginView, and
     * USER_LOGOUT is also sent by LogoutResultHandler.
     */
    final int USER_CANCEL = 0x1;
    final int USER_SWITCH_ACCOUNT = 0x2;
    final int USER_LOGOUT = 0x3;
    final int USER_LOGOUT_CANCEL = 0x4;
    final int USER_ERROR = 0x5; //失败


    /**
     * login result callback
     *
     * @param data login data when login success
     */
    void onUserLoggedIn(Bundle data);

    /**
     * login result code
     *
     * @param code user cancel or user logout...
     */
    void onCallBack(int code);

  }

  /**
   * Read when a result arrives, not when a request is made, so replacing it redirects results
   * still pending; when null, login and logout results are dropped.
   */
  static LoginListener mLoginListener;
  /**
   * One shared handler for both LoginTask and ChangeAccountTask, so both flows report through the
   * same listener.
   */
  static PluginResultHandler loginHandler = new LoginResultHandler();


  public static void setLoginListener(LoginListener listener) {
    mLoginListener = listener;
  }


  /**
   * Returns at once; the plugin login runs on the API thread and its result goes to loginHandler.
   */
  public static void showLoginView(final Activity activity, final String extraInfo) {
    checkInit();

    sApiHandler.post(new LoginTask(activity, extraInfo));
  }


  /**
   * <p>显示充值界面.</p>
   *
   * @param extraInfo 额外信息.
   * @param serverId 服务器id.
   * @param productName 产品名称.
   */
  public static void showChargePage(
      final String extraInfo, String serverId, String productName, ChargeCallback callback) {
    // This overload has no price parameter and hands ChargeTask a price of -1.0F; the other
    // overload forwards the caller's price.
    checkInit();
    sApiHandler.post(new ChargeTask(callback, extraInfo, serverId, -1.0F, productName));
  }

  public static void showChargePage(
      final String extraInfo, String serverId, float price, String productName,
      final ChargeCallback chargeCallback) {
    checkInit();
    sApiHandler.post(new ChargeTask(chargeCallback, extraInfo, serverId, price, productName));
  }

  public interface ChargeCallback {
    void onOrderCreated(
        String orderId, String channelOrderId, String extraInfo);

    void onChargePageFinished();
  }


  public interface OnCallBack {
    void onComplete();
  }

  /**
   * Runs on the caller's thread without queuing; a successful logout is reported to the login
   * listener as USER_LOGOUT.
   */
  public static void logout(final Context context) {
    JointManagerInterface manager =
        (JointManagerInterface) PluginManager.getInstance(null).getPlugin("sdk_manager");
    //退出
    manager.logout(context, new LogoutResultHandler());
  }

  public static void showDashboard(Context context, OnCallBack callBack) {
    JointManagerInterface manager =
        (JointManagerInterface) PluginManager.getInstance(null).getPlugin("sdk_manager");

    manager.enterPlatform(context, new DashboardResultHandler(callBack));
  }

  /**
   * The exit event is recorded before the plugin is asked, so it is logged even when the exit
   * result is not OK and the game stays.
   */
  public static void exit(Context context, OnCallBack callBack) {
    //DsStateSDK退出游戏事件
    DsStateAPI.onExitEvent(context);
    JointManagerInterface manager =
        (JointManagerInterface) PluginManager.getInstance(null).getPlugin("sdk_manager");
    manager.exit(context, new ExitResultHandler(callBack));
  }

  public static boolean isNeedAchieveMethod(String str) {
    JointManagerInterface manager =
        (JointManagerInterface) PluginManager.getInstance(null).getPlugin("sdk_manager");
    return manager.hasMethod(str);
  }


  /**
   * Order matters: thread, then SdkConfig and runtime params, then plugin readiness, then the init
   * listener, then analytics, and last the skynet plugin's initialize.
   */
  public static void initialize(Activity activity, SkynetSettings settings) {
    // The thread is created only once; calling initialize again reuses it but repeats every later
    // step.
    if (sApiHandler == null) {
      HandlerThread apiCallThread = new HandlerThread("api_call_thread", Process.THREAD_PRIORITY_BACKGROUND);
      apiCallThread.start();
      sApiHandler = new Handler(apiCallThread.getLooper());
    }


    SdkConfig.init(activity);
    SdkContext runtime = SdkContext.getInstance(activity);
    runtime.setParam("consumer_key", settings.getLedou_consumer_key());
    runtime.setParam("consumer_secret", settings.getLedou_consumer_secret());
    runtime.setParam("channel_params", settings.getParams());
    runtime.load();

    runtime.setCurrentActivity(activity);
    PluginManager pm = PluginManager.getInstance(activity);
    // By now sApiHandler is set, so if this throws, checkInit still passes afterwards while
    // sHasInitializingDone stays false.
    if (!pm.isReady()) {
      throw new RuntimeException("See logs above");
    }

    if (SdkConfig.DEBUG) {
      Log.i(TAG, "SDK_VERSION=" + SdkContext.getInstance().getVersion());
    }

    //初始化一些参数
    JointManagerInterface manager =
        (JointManagerInterface) pm.getPlugin("sdk_manager");
    // Installed before the plugin initialize call so a result produced by that call can reach the
    // listener.
    initCallback(manager);
    String channel_id = SdkContext.getInstance().getChannelId();
    // Analytics gets the application context, the consumer key, the channel id from the loaded
    // runtime and the SDK version.
    DsStateAPI.initApi(activity.getApplicationContext(), settings.getLedou_consumer_key(), channel_id, SdkContext.getInstance().getVersion());
    //初始化

    String initName = "initialize";
    Class<?>[] argsTypes = new Class<?>[]{
        Activity.class, String.class, String.class, PluginResultHandler.class, boolean.class
    };
    // The PluginResultHandler slot is null and the boolean is false for this call.
    Object[] args = new Object[]{activity, settings.getLedou_consumer_key(), settings.getLedou_consumer_secret(), null, false};

    // Its return value is ignored; an exception here propagates and leaves sHasInitializingDone
    // false.
    Skynet.invokeSkynetPluginMethod(initName, argsTypes, args);
    sHasInitializingDone = true;
  }

  public static void setInitListener(InitListener listener) {
    mInitListener = listener;
  }

  public interface InitListener {
    void onSuccess();

    void onError(String msg);
  }

  /**
   * Wraps whatever mInitListener holds now; a null listener is accepted and InitResultHandler then
   * drops the result.
   */
  private static void initCallback(JointManagerInterface manager) {
    manager.setInitListener(new InitResultHandler(mInitListener));
  }

  /**
   * Posted rather than run directly so it is ordered with login and charge tasks on the API
   * thread.
   */
  public static void setCurrentActivity(final Activity activity) {
    if (sApiHandler == null) {
      throw new IllegalStateException("please invoke Skynet.initialize() first");
    }
    sApiHandler.post(new SetCurrentActivityTask(activity));
  }

  public static void showPausePage(Activity activity, OnCallBack callBack) {
    // Like the float-view and lifecycle calls below, this goes straight to SdkPluginBase on the
    // caller's thread without checking initialize.
    SdkPluginBase.getInstace().pause(activity, new PausePageResultHandler(callBack));
  }

  public static void showFloatView(Activity activity) {
    SdkPluginBase.getInstace().showFloatView(activity);
  }

  public static void dismissFloatView(Activity activity) {
    SdkPluginBase.getInstace().dismissFloatView(activity);
  }

  /**
   * Hands the activity to the channel adapter as its current context.
   */
  public static void setApiCurrentContext(Activity activity) {
    SdkPluginBase.getInstace().setApiCurrentContext(activity);
  }

  /**
   * Posts to the API thread; the new account's result arrives through the shared loginHandler like
   * a normal login.
   */
  public static void changeAccount(final Activity activity) {
    sApiHandler.post(new ChangeAccountTask(activity));
  }

  public static void onRestart(Activity activity) {
    SdkPluginBase.getInstace().onRestart(activity);
  }

  public static void onResume(Activity activity) {
    SdkPluginBase.getInstace().onResume(activity);
  }

  public static void onPause(Activity activity) {
    SdkPluginBase.getInstace().onPause(activity);
  }

  public static void onStop(Activity activity) {
    SdkPluginBase.getInstace().onStop(activity);

  }

  public static void onDestroy(Activity activity) {
    SdkPluginBase.getInstace().onDestroy(activity);

  }


  /**
   * Passed straight to the plugin on the caller's thread; setExtraObject below works the same way.
   */
  public static void setExtraBundle(Bundle bundle) {
    JointManagerInterface manager =
        (JointManagerInterface) PluginManager.getInstance(null).getPlugin("sdk_manager");
    manager.setExtraBundle(bundle);
  }


  public static void setExtraObject(Object object) {
    JointManagerInterface manager =
        (JointManagerInterface) PluginManager.getInstance(null).getPlugin("sdk_manager");
    manager.setExtraObject(object);
  }

  public interface onDispatcherCallback {
    void onFinished(Object obj);
  }

  /**
   * Posted to the API thread; the callback receives the raw Result value, whatever its type.
   */
  public static void antiAddictionQuery(final Activity activity, final onDispatcherCallback callBack) {
    sApiHandler.post(new AntiAddictionQueryTask(activity, callBack));
  }

  public static void realNameRegister(final Activity activity, final onDispatcherCallback callBack) {
    sApiHandler.post(new RealNameRegisterTask(activity, callBack));
  }

  /**
   * Reads from ConfigStore directly and does not depend on initialize.
   */
  public static String getSkynetConfig(Context context, String key) {
    return ConfigStore.getInstance(context).get(key);
  }

  /**
   * Init result: OK becomes onSuccess, anything else onError with the result's text. Without a
   * listener the result is dropped.
   */
  static final class InitResultHandler implements PluginResultHandler {
    final Skynet.InitListener cb;

    InitResultHandler(Skynet.InitListener cb) {
      this.cb = cb;
    }

    @Override
    public void onHandlePluginResult(Result result) {
      if (cb == null) {
        return;
      }
      if (result.getStatus() == Result.ResultCode.OK) {
        cb.onSuccess();
      } else {
        cb.onError(result.getText());
      }
    }
  }

  /**
   * Because this task is queued, a charge posted after setCurrentActivity reads the new Activity
   * in ChargeTask.run.
   */
  static final class SetCurrentActivityTask implements Runnable {
    final Activity activity;

    SetCurrentActivityTask(Activity activity) {
      this.activity = activity;
    }

    @Override
    public void run() {
      // The runtime is updated before the plugin, so a charge task, which reads getActivity,
      // sees the new Activity.
      SdkContext.getInstance().setCurrentActivity(activity);
      JointManagerInterface manager =
          (JointManagerInterface) PluginManager.getInstance(null).getPlugin("sdk_manager");
      manager.setCurrentActivity(activity);
    }
  }

  /**
   * Login task posted by showLoginView; every result goes to the shared loginHandler.
   */
  static final class LoginTask implements Runnable {
    final Activity activity;
    final String extraInfo;

    LoginTask(Activity activity, String extraInfo) {
      this.activity = activity;
      this.extraInfo = extraInfo;
    }

    @Override
    public void run() {
      JointManagerInterface manager =
          (JointManagerInterface) PluginManager.getInstance(null).getPlugin("sdk_manager");
      manager.showLoginView(activity, extraInfo, Skynet.loginHandler);
    }
  }

  /**
   * 登录结果回调
   */
  static final class LoginResultHandler implements PluginResultHandler {
    @Override
    public void onHandlePluginResult(Result result) {
      if (SdkConfig.DEBUG) {
        Log.e(Skynet.TAG, "loginHandler->result.getStatus():" + result.getStatus());
      }
      // On OK the value is a JsonObject whose entries become string extras; otherwise it must be an
      // Integer code, or the cast throws.
      if (result.getStatus() == Result.ResultCode.OK) {

        // With no listener set, the value is never cast or read.
        if (Skynet.mLoginListener != null) {
          JsonObject data = (JsonObject) result.getValue();
          Bundle userData = new Bundle();

          // Each entry value is converted with getAsString() and stored under its key; keys follow the
          // EXTRAS_ names only if the plugin uses them.
          Set<Map.Entry<String, JsonElement>> set = data.entrySet();
          // For a value such as {"open_id":"42","game_id":7} the Bundle gets open_id "42" and
          // game_id "7"; a nested JSON object as a value makes getAsString throw.
          for (Map.Entry<String, JsonElement> entry : set) {
            userData.putString(entry.getKey(), entry.getValue().getAsString());
          }
          Skynet.mLoginListener.onUserLoggedIn(userData);
        }
      } else {
        // The value is unboxed before the listener check, so a null or non-Integer value throws
        // even when no listener is set.
        int code = (Integer) result.getValue();
        if (SdkConfig.DEBUG) {
          Log.e(Skynet.TAG, "loginHandler->code:" + code);
        }
        //取得code ，通过mLoginListener.onCallBack(code)返回游戏
        if (Skynet.mLoginListener != null) {
          Skynet.mLoginListener.onCallBack(code);
        }

      }
    }
  }

  /**
   * Carries the arguments of one showChargePage call to the API thread; the callback must be
   * non-null because the result handler calls it without checking.
   */
  static final class ChargeTask implements Runnable {
    final Skynet.ChargeCallback callback;
    final String extraInfo;
    final String serverId;
    final float price;
    final String productName;

    ChargeTask(Skynet.ChargeCallback callback, String extraInfo, String serverId, float price, String productName) {
      this.callback = callback;
      this.extraInfo = extraInfo;
      this.serverId = serverId;
      this.price = price;
      this.productName = productName;
    }

    @Override
    public void run() {
      // The handler keeps this task so it can reach the caller's callback when the result arrives.
      PluginResultHandler handler = new ChargeResultHandler(this);


      JointManagerInterface manager =
          (JointManagerInterface) PluginManager.getInstance(null).getPlugin("sdk_manager");
      // Uses the runtime's current Activity, set by initialize or a SetCurrentActivityTask that
      // ran earlier on this thread, rather than an Activity from the caller.
      manager.showChargeView(
          SdkContext.getInstance().getActivity(), extraInfo, serverId, price,productName, handler);
    }
  }

  /**
   * Charge result: OK carries the order JSON (order_id, server_id, extra_info) and is reported as
   * onOrderCreated before the page is finished; any other result only finishes the page.
   */
  static final class ChargeResultHandler implements PluginResultHandler {
    final ChargeTask task;

    ChargeResultHandler(ChargeTask task) {
      this.task = task;
    }

    @Override
    public void onHandlePluginResult(Result result) {
      if (result.getStatus() == Result.ResultCode.OK) {
        JsonObject data = (JsonObject) result.getValue();
        // The second argument is read from the server_id key; for
        // {"order_id":"A1","server_id":null,"extra_info":"x"} this gives onOrderCreated("A1",
        // null, "x").
        task.callback.onOrderCreated(
            string(data, "order_id"), string(data, "server_id"), string(data, "extra_info"));
      }
      // Called for every result, after onOrderCreated when the status is OK, so callers can treat
      // it as the final callback of a charge.
      task.callback.onChargePageFinished();
    }

    /**
     * A null server id is stored as a JSON null, which is given back as null.
     */
    private static String string(JsonObject data, String key) {
      JsonElement e = data.get(key);
      return e.isJsonNull() ? null : e.getAsString();
    }
  }

  /**
   * Logout result: a completed logout reaches the login listener as USER_LOGOUT, the code that
   * JointManagerInterface.showLoginView documents for it.
   */
  static final class LogoutResultHandler implements PluginResultHandler {
    @Override
    public void onHandlePluginResult(Result result) {
      // Read when the result arrives, like the shared loginHandler does.
      if (result.getStatus() == Result.ResultCode.OK && Skynet.mLoginListener != null) {
        Skynet.mLoginListener.onCallBack(Skynet.LoginListener.USER_LOGOUT);
      }
    }
  }

  /**
   * Dashboard closed: the caller is told whatever the result.
   */
  static final class DashboardResultHandler implements PluginResultHandler {
    final Skynet.OnCallBack callBack;

    DashboardResultHandler(Skynet.OnCallBack callBack) {
      this.callBack = callBack;
    }

    @Override
    public void onHandlePluginResult(Result result) {
      // The status is ignored; every result, including failures, completes.
      callBack.onComplete();
    }
  }

  /**
   * Exit result: only OK completes the exit; any other result means the game stays.
   */
  static final class ExitResultHandler implements PluginResultHandler {
    final Skynet.OnCallBack callBack;

    ExitResultHandler(Skynet.OnCallBack callBack) {
      this.callBack = callBack;
    }

    @Override
    public void onHandlePluginResult(Result result) {
      // Any other status is dropped without notifying the caller.
      if (result.getStatus() == Result.ResultCode.OK) {
        callBack.onComplete();
      }
    }
  }

  /**
   * Pause page closed: the caller is told whatever the result.
   */
  static final class PausePageResultHandler implements PluginResultHandler {
    final Skynet.OnCallBack callBack;

    PausePageResultHandler(Skynet.OnCallBack callBack) {
      this.callBack = callBack;
    }

    @Override
    public void onHandlePluginResult(Result result) {
      callBack.onComplete();
    }
  }

  /**
   * Change-account task; the new account's login result goes to the shared loginHandler.
   */
  static final class ChangeAccountTask implements Runnable {
    final Activity activity;

    ChangeAccountTask(Activity activity) {
      this.activity = activity;
    }

    @Override
    public void run() {
      JointManagerInterface manager =
          (JointManagerInterface) PluginManager.getInstance(null).getPlugin("sdk_manager");
      // Sharing loginHandler means an OK result delivers the new account's data to onUserLoggedIn,
      // and other results reach onCallBack as codes.
      manager.changeAccount(activity, Skynet.loginHandler);
    }
  }

  /**
   * 防沉迷查询
   */
  static final class AntiAddictionQueryTask implements Runnable {
    final Activity activity;
    final Skynet.onDispatcherCallback cb;

    AntiAddictionQueryTask(Activity activity, Skynet.onDispatcherCallback onDispatcherCallback) {
      this.activity = activity;
      this.cb = onDispatcherCallback;
    }

    @Override
    public void run() {
      // Runs on the API thread; each query gets its own result handler bound to this task's
      // callback.
      SdkPluginBase.getInstace().antiAddictionQuery(activity, new AntiAddictionQueryResultHandler(this));
    }
  }

  /**
   * Anti-addiction query result: its value is handed to the caller's callback.
   */
  static final class AntiAddictionQueryResultHandler implements PluginResultHandler {
    final AntiAddictionQueryTask task;

    AntiAddictionQueryResultHandler(AntiAddictionQueryTask task) {
      this.task = task;
    }

    @Override
    public void onHandlePluginResult(Result result) {
      // The value is passed on unchecked and may be null or any type the plugin produces.
      task.cb.onFinished(result.getValue());
    }
  }

  /**
   * 实名注册
   */
  static final class RealNameRegisterTask implements Runnable {
    final Activity activity;
    final Skynet.onDispatcherCallback cb;

    RealNameRegisterTask(Activity activity, Skynet.onDispatcherCallback onDispatcherCallback) {
      this.activity = activity;
      this.cb = onDispatcherCallback;
    }

    @Override
    public void run() {
      // Runs on the API thread like the anti-addiction query; the result reaches this task's
      // callback through its own handler.
      SdkPluginBase.getInstace().realNameRegister(activity, new RealNameRegisterResultHandler(this));
    }
  }

  /**
   * Real-name registration result: its value is handed to the caller's callback.
   */
  static final class RealNameRegisterResultHandler implements PluginResultHandler {
    final RealNameRegisterTask task;

    RealNameRegisterResultHandler(RealNameRegisterTask task) {
      this.task = task;
    }

    @Override
    public void onHandlePluginResult(Result result) {
      // As with the anti-addiction result, the value is forwarded without checking its status.
      task.cb.onFinished(result.getValue());
    }
  }
}
