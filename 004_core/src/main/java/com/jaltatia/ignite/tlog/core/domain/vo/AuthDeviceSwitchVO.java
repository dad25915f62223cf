/*
 * Holds one nullable Integer switch and gives the class value semantics: equality, hash and text
 * all follow that one field, with null matching only null.
 */
package com.jaltatia.ignite.tlog.core.domain.vo;

public class AuthDeviceSwitchVO {

    /*
    * 设备认证开关，0：关闭，1：开启
    */
    private Integer deviceAuthSwitch;

    public Integer getDeviceAuthSwitch() {
        return deviceAuthSwitch;
    }

    public void setDeviceAuthSwitch(Integer deviceAuthSwitch) {
        this.deviceAuthSwitch = deviceAuthSwitch;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof AuthDeviceSwitchVO)) return false;
        final AuthDeviceSwitchVO other = (AuthDeviceSwitchVO) o;
        // Asking the other object's canEqual keeps equality symmetric when a subclass overrides
        // canEqual to refuse plain instances.
        if (!other.canEqual(this)) return false;
        final Object this$deviceAuthSwitch = this.getDeviceAuthSwitch();
        final Object other$deviceAuthSwitch = other.getDeviceAuthSwitch();
        if (this$deviceAuthSwitch == null ? other$deviceAuthSwitch != null : !this$deviceAuthSwitch.equals(other$deviceAuthSwitch))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof AuthDeviceSwitchVO;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $deviceAuthSwitch = this.getDeviceAuthSwitch();
        // 59 times the starting 1 plus the field's hash, or 43 for null: value 1 gives 60, and
        // null gives 102.
        result = result * PRIME + ($deviceAuthSwitch == null ? 43 : $deviceAuthSwitch.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "AuthDeviceSwitchVO(deviceAuthSwitch=" + this.getDeviceAuthSwitch() + ")";
    }
}
