/*
 * Reply to user authentication, giving the authenticated user read-only through getUser.
 */
package co.velvitro.android.networking.v1.result;

import co.velvitro.android.model.VelvitroUser;

public class UserAuthResult extends APIResult {

    private VelvitroUser user;

    public VelvitroUser getUser() {
        return user;
    }
}
