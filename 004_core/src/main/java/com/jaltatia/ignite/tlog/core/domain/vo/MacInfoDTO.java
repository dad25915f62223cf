/*
 * Holds four String fields, two MAC values, a type and a project id, with equals, hashCode and
 * toString built over all four in declared order. staType alone starts non-null, so an instance
 * that never calls setStaType still carries a type.
 */
package com.jaltatia.ignite.tlog.core.domain.vo;

public class MacInfoDTO {

    private String staMac;

    private String apMac;

    /**
     * Set to MOBILE at construction; setStaType(null) replaces it, and such an instance then
     * differs from a default one in equals.
     */
    private String staType = "MOBILE";

    private String projectId;

    public String getStaMac() {
        return staMac;
    }

    public String getApMac() {
        return apMac;
    }

    public String getStaType() {
        return staType;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setStaMac(String staMac) {
        this.staMac = staMac;
    }

    public void setApMac(String apMac) {
        this.apMac = apMac;
    }

    public void setStaType(String staType) {
        this.staType = staType;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof MacInfoDTO)) return false;
        final MacInfoDTO other = (MacInfoDTO) o;
        // The other object's canEqual is asked as well, so a subclass that narrows canEqual stays
        // unequal in both directions.
        if (!other.canEqual(this)) return false;
        final Object this$staMac = this.getStaMac();
        final Object other$staMac = other.getStaMac();
        // MAC strings are matched with String.equals, so letter case and separators count: aa:bb
        // and AA:BB are unequal.
        if (this$staMac == null ? other$staMac != null : !this$staMac.equals(other$staMac)) return false;
        final Object this$apMac = this.getApMac();
        final Object other$apMac = other.getApMac();
        if (this$apMac == null ? other$apMac != null : !this$apMac.equals(other$apMac)) return false;
        final Object this$staType = this.getStaType();
        final Object other$staType = other.getStaType();
        if (this$staType == null ? other$staType != null : !this$staType.equals(other$staType)) return false;
        final Object this$projectId = this.getProjectId();
        final Object other$projectId = other.getProjectId();
        if (this$projectId == null ? other$projectId != null : !this$projectId.equals(other$projectId)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof MacInfoDTO;
    }

    @Override
    public int hashCode() {
        // Two fresh instances hash alike because only staType is set, and both hold the same
        // MOBILE text.
        final int PRIME = 59;
        int result = 1;
        final Object $staMac = this.getStaMac();
        result = result * PRIME + ($staMac == null ? 43 : $staMac.hashCode());
        final Object $apMac = this.getApMac();
        result = result * PRIME + ($apMac == null ? 43 : $apMac.hashCode());
        final Object $staType = this.getStaType();
        result = result * PRIME + ($staType == null ? 43 : $staType.hashCode());
        final Object $projectId = this.getProjectId();
        result = result * PRIME + ($projectId == null ? 43 : $projectId.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // All four fields are printed, the MAC values included; unset ones appear as null.
        return "MacInfoDTO(staMac=" + this.getStaMac() + ", apMac=" + this.getApMac() + ", staType=" + this.getStaType() + ", projectId=" + this.getProjectId() + ")";
    }
}
