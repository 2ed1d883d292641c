/*
 * Reply carrying a single User in a public field.
 */
package co.velvitro.android.networking.v1.result;

import co.velvitro.android.model.User;

public class GetUserInfoAPIResult extends APIResult {
	public User user;
	
}
