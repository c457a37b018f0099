// Stand-in for the channel's game SDK (sign-in and billing service): how a login ended.
package com.brarofen.mariosdk.plugin.api.model.model;

public enum LoginFinishType {
	/** A signed-in channel account was handed back. */
	LOGIN_SUCCESS,
	/** No account: nobody is signed in to the channel. */
	CANCEL
}
