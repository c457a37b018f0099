// Stand-in for the channel's game SDK (sign-in and billing service): how a logout ended.
package com.brarofen.mariosdk.plugin.api.model.model;

public enum LogoutFinishType {
	LOGOUT_SUCCESS
}
