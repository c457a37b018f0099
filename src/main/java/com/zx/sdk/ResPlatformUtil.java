/*
 * Fixed values for this platform build: the SDK id and interface number, the resource folder and
 * name, and drawable ids for the skip button's normal, pressed and focused states.
 */
package com.zx.sdk;

import com.zx.mrj.wandoujia.R;

public class ResPlatformUtil {
    //SDK编号
    public final static int iSDKID = 1008;
    
    public final static int iSDKInterface = 9;
    
    //根文件夹名称
    public final static String sResRootFolderName = "mrj_Wdj";
    
    public final static String sSDKName = "Wdj";
    
    //SDK库中跳过按钮图片对应的资源
    //普通状态，按下状态，焦点状态
    public final static int iSkipButtonNormalID = R.drawable.normal;
    public final static int iSkipButtonPressedID = R.drawable.pressed;
    public final static int iSkipButtonFocusID = R.drawable.focused;
}
