/*
 * Integer codes for SDK channels, numbered consecutively from 0 to 22 with no value used twice, so
 * a new constant needs the next free number to stay distinct.
 */
package com.zx.lib;

public class ZxSDKConstDefines {
	/**
	 * 0 is also the default value of an int field that was never assigned.
	 */
	public final static int SDK_SELF = 0;
	public final static int SDK_OPP = 1;
	public final static int SDK_91 = 2;
	public final static int SDK_360 = 3;
	public final static int SDK_LENOVE = 4;
	public final static int SDK_HUAWEI = 5;
	public final static int SDK_XIAMI = 6;
	public final static int SDK_UC = 7;
	public final static int SDK_DUOKU = 8;
	public final static int SDK_WDJ = 9;
	public final static int SDK_ANZHI = 10;
	public final static int SDK_MOBILEMM = 11;
	public final static int SDK_AMIGO = 12;
	public final static int SDK_ANDROIDLEDOU = 13;
	public final static int SDK_DOWNJOY = 14; 
	public final static int SDK_VIVO = 15;
	public final static int SDK_GFAN = 16;
	public final static int SDK_YYH = 17;
	public final static int SDK_SG = 18;
	public final static int SDK_U96 = 19;  
	public final static int SDK_KUPAI = 20;
	public final static int SDK_YYB = 21;
	public final static int SDK_HW = 22; 
}
