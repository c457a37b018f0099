/*
 * Public mutable fields with no defaults beyond Java's own: false for the flags, null for the
 * strings.
 */
package com.dornero.android.impl.bean;

/**
 * The reply of version/checkupdate.
 */
public class UpdateInfo {
	public boolean is_latest;
	public boolean is_force;
	public boolean is_force_download;
	public String url;
	public String msg;
	public String version;
}
