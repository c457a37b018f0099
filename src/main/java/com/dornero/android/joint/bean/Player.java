/*
 * A player's id and nickname as public strings, with no logic.
 */
package com.dornero.android.joint.bean;

public class Player {
	public String id;
	public String nickname;
}
