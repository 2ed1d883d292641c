/*
 * Reply to editing user info, carrying a User in a public field.
 */
package co.velvitro.android.networking.v1.result;

import co.velvitro.android.model.User;

public class EditUserInfoResult extends APIResult {

	public User user;
	
}
