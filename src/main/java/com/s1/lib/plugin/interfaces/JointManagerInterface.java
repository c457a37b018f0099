package com.s1.lib.plugin.interfaces;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.s1.lib.plugin.PluginResultHandler;

/**
 * <p>SDK 接口.</p>
 */
public interface JointManagerInterface extends PluginInterface {
  /**
   * <p>通知SDK，当前显示类的Activity.</p>
   *
   * <p>该Activity为SDK提供操作GUI的便利.</p>
   *
   * @param activity 当前显示类的Activity
   */
  void setCurrentActivity(Activity activity);

  /**
   * <p>显示登陆界面.开始执行用户登录流程</p>
   *
   * <ul>
   *   <li>callbackCode == 0, 请从返回的Result中取得用户信息，验证完成之后才能继开始游戏流程</li>
   *   <li>callbackCode == 1, 用户取消用户登录，接下来请停留在当前界面</li>
   *   <li>callbackCode == 3, 用户主动进行了用户注销操作，请清除当前用户所有信息</li>
   *   <li>callbackCode == 4, 用户取消用户注销操作，接下来请停留在当前界面</li>
   * </ul>
   *
   *
   *
   * @param activity 提供Context对象来显示界面，该参数为<b>必传项</b>
   * @param extraInfo 额外的信息在用户登陆成功后通过Result中返回
   * @param loginHandler 登陆的的回调参数.必须要处理好回调才能得到用户id，gameid，登陆错误码等等
   *
   */
  void showLoginView(
      Activity activity, String extraInfo, final PluginResultHandler loginHandler);


  /**
   * <p>显示充值界面</p>
   *
   * @param activity 显示充值界面的Activity.
   * @param extraInfo  外部透传参数.
   * @param onOrderCreate 交易订单创建的回调.
   */
  void showChargeView(
      Activity activity,
      String extraInfo, String serverId, float price, String desc,
      PluginResultHandler onOrderCreate);


  /**
   * <p>通知SDK，注销当前用户.</p>
   *
   * @param context 当前Context
   * @param logoutHandler 回调处理接口
   */
  void logout(Context context, PluginResultHandler logoutHandler);


  /**
   * <p>显示SDK提供的平台界面</p>
   *
   * @param context 当前Activity.
   * @param loggedOutHandler 退出平台的回调
   */
  void enterPlatform(Context context, PluginResultHandler loggedOutHandler);

  // 退出游戏
  void exit(Context context, PluginResultHandler callback);

  // 切换帐号
  void changeAccount(Activity activity, PluginResultHandler callback);

  /**
   * Registered before initSdk so the init outcome is not missed; Skynet wires it up in initialize
   * via initCallback.
   */
  void setInitListener(PluginResultHandler callback);

  void initSdk(Context context, PluginResultHandler callback);

  /**
   * Passes an opaque Bundle through to the plugin; its keys are defined by the plugin, not by this
   * interface.
   */
  void setExtraBundle(Bundle mBundle);

  /**
   * Passes an arbitrary object through to the plugin; the plugin decides its type and use.
   */
  void setExtraObject(Object object);

  /**
   * Lets callers ask whether the plugin implements an optional operation named by str before
   * calling it.
   */
  public boolean hasMethod(String str);
}
