// Stand-in for the channel's game SDK (sign-in and billing service): the signed-in channel
// account as login hands it back; the game's server is left to verify the token.
package com.brarofen.mariosdk.plugin.api.model.model;

public class UnverifiedPlayer {

	private final String id;
	private final String token;

	public UnverifiedPlayer(String id, String token) {
		this.id = id;
		this.token = token;
	}

	/** The channel's user id. */
	public String getId() {
		return id;
	}

	/** The token the channel issued at sign-in. */
	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "UnverifiedPlayer{id=" + id + "}";
	}
}
