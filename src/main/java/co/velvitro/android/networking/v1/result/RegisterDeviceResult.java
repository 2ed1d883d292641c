/*
 * Reply to registering a device, giving its deviceId read-only.
 */
package co.velvitro.android.networking.v1.result;

public class RegisterDeviceResult extends APIResult {
    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }

}
