// Stand-in for the channel's game SDK (sign-in and billing service): the listener that receives
// the result of WandouGamesApi.logout. Its one method is named onLoginFinished, as the caller
// (com.brarofen.idreamsky.plugin.LogoutListener) implements it.
package com.brarofen.mariosdk.plugin.api.model.callback;

import com.brarofen.mariosdk.plugin.api.model.model.LogoutFinishType;

public interface OnLogoutFinishedListener {

	void onLoginFinished(LogoutFinishType type);
}
