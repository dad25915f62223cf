/*
 * Groups six backup settings, five Integer values and one String path, behind plain getters and
 * setters with no checks. equals, hashCode and toString each walk the six fields in the same
 * declared order, so two instances match only when every pair matches. A new field has to be added
 * to all three methods or it will be ignored by comparison and printing.
 */
package com.jaltatia.ignite.tlog.core.domain.vo;

public class AutoBackupVO {
    /*
     * 备份总开关
     */
    private Integer backupSwitch;
    /*
     * 备份周期
     */
    private Integer backupInterval;
    /*
     * 是否备份后清空
     */
    private Integer isClean;
    /*
     * 备份文件保存位置
     */
    private String storePath;
    /*
     * 备份文件保存时长
     */
    private Integer storeTime;
    /*
     * 是否根据时长删除过期日志文件
     */
    private Integer isBackupFileClean;

    /**
     * Every field starts null because none has an initializer, so callers that unbox these Integer
     * getters into int must handle an unset value first.
     */
    public Integer getBackupSwitch() {
        return backupSwitch;
    }

    public Integer getBackupInterval() {
        return backupInterval;
    }

    public Integer getIsClean() {
        return isClean;
    }

    public String getStorePath() {
        return storePath;
    }

    public Integer getStoreTime() {
        return storeTime;
    }

    public Integer getIsBackupFileClean() {
        return isBackupFileClean;
    }

    public void setBackupSwitch(Integer backupSwitch) {
        this.backupSwitch = backupSwitch;
    }

    public void setBackupInterval(Integer backupInterval) {
        this.backupInterval = backupInterval;
    }

    public void setIsClean(Integer isClean) {
        this.isClean = isClean;
    }

    public void setStorePath(String storePath) {
        this.storePath = storePath;
    }

    public void setStoreTime(Integer storeTime) {
        this.storeTime = storeTime;
    }

    public void setIsBackupFileClean(Integer isBackupFileClean) {
        this.isBackupFileClean = isBackupFileClean;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof AutoBackupVO)) return false;
        final AutoBackupVO other = (AutoBackupVO) o;
        // The other side's canEqual is consulted too, so a subclass that narrows canEqual cannot
        // be equal to a plain AutoBackupVO in one direction only.
        if (!other.canEqual(this)) return false;
        // Each pair is compared null-safely: two nulls match, a single null fails, otherwise
        // Integer.equals decides, so two separate Integer objects holding 1 still match.
        final Object this$backupSwitch = this.getBackupSwitch();
        final Object other$backupSwitch = other.getBackupSwitch();
        if (this$backupSwitch == null ? other$backupSwitch != null : !this$backupSwitch.equals(other$backupSwitch))
            return false;
        final Object this$backupInterval = this.getBackupInterval();
        final Object other$backupInterval = other.getBackupInterval();
        if (this$backupInterval == null ? other$backupInterval != null : !this$backupInterval.equals(other$backupInterval))
            return false;
        final Object this$isClean = this.getIsClean();
        final Object other$isClean = other.getIsClean();
        if (this$isClean == null ? other$isClean != null : !this$isClean.equals(other$isClean)) return false;
        final Object this$storePath = this.getStorePath();
        final Object other$storePath = other.getStorePath();
        // storePath uses String.equals, so case and trailing separators count: /data and /data/
        // are different paths here.
        if (this$storePath == null ? other$storePath != null : !this$storePath.equals(other$storePath)) return false;
        final Object this$storeTime = this.getStoreTime();
        final Object other$storeTime = other.getStoreTime();
        if (this$storeTime == null ? other$storeTime != null : !this$storeTime.equals(other$storeTime)) return false;
        final Object this$isBackupFileClean = this.getIsBackupFileClean();
        final Object other$isBackupFileClean = other.getIsBackupFileClean();
        if (this$isBackupFileClean == null ? other$isBackupFileClean != null : !this$isBackupFileClean.equals(other$isBackupFileClean))
            return false;
        return true;
    }

    /**
     * Any AutoBackupVO, including a subclass that does not override this, is accepted as a
     * comparison partner.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof AutoBackupVO;
    }

    @Override
    public int hashCode() {
        // Each step multiplies the running value by 59 and adds the field's hash, or 43 for null;
        // with backupSwitch 1 and backupInterval 7 the first two steps give 60, then 3547. Later
        // steps can pass the int range, and Java wraps the result without error.
        final int PRIME = 59;
        int result = 1;
        final Object $backupSwitch = this.getBackupSwitch();
        result = result * PRIME + ($backupSwitch == null ? 43 : $backupSwitch.hashCode());
        final Object $backupInterval = this.getBackupInterval();
        result = result * PRIME + ($backupInterval == null ? 43 : $backupInterval.hashCode());
        final Object $isClean = this.getIsClean();
        result = result * PRIME + ($isClean == null ? 43 : $isClean.hashCode());
        final Object $storePath = this.getStorePath();
        result = result * PRIME + ($storePath == null ? 43 : $storePath.hashCode());
        final Object $storeTime = this.getStoreTime();
        result = result * PRIME + ($storeTime == null ? 43 : $storeTime.hashCode());
        final Object $isBackupFileClean = this.getIsBackupFileClean();
        result = result * PRIME + ($isBackupFileClean == null ? 43 : $isBackupFileClean.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Null fields print as the text null, and storePath is printed in full.
        return "AutoBackupVO(backupSwitch=" + this.getBackupSwitch() + ", backupInterval=" + this.getBackupInterval() + ", isClean=" + this.getIsClean() + ", storePath=" + this.getStorePath() + ", storeTime=" + this.getStoreTime() + ", isBackupFileClean=" + this.getIsBackupFileClean() + ")";
    }
}
