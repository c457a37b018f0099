/*
 * The nested Game holds the game's id and name beside the player.
 */
package com.dornero.android.joint.bean;

/**
 * The reply of account/basic_info.
 */
public class Account {
	public Player player;
	public Game game;

	public static class Game {
		public String id;
		public String name;
	}
}
