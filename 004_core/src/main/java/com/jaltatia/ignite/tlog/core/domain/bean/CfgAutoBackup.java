/*
 * Maps one row of the cfg_auto_backup table to a JPA entity whose seven properties are read and
 * written through plain getter and setter pairs. The mapping annotations sit on the getters, so
 * the persistence provider loads and stores state through these methods rather than through the
 * fields.
 */
package com.jaltatia.ignite.tlog.core.domain.bean;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="cfg_auto_backup")
public class CfgAutoBackup {

    /**
     * Filled by the database identity column on insert, so it stays null on a new instance until
     * that instance is persisted.
     */
    private Integer id;
    /**
     * Every setting is a wrapper Integer, so a NULL column comes back as null and callers must
     * guard before unboxing.
     */
    private Integer backupSwitch;
    private Integer backupInterval;
    private Integer isClean;
    private String storePath;
    private Integer storeTime;
    private Integer isStoreFileClean;

    @Column(name = "id")
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Column(name = "backup_switch")
    public Integer getBackupSwitch() {
        return backupSwitch;
    }

    public void setBackupSwitch(Integer backupSwitch) {
        this.backupSwitch = backupSwitch;
    }

    @Column(name = "backup_interval")
    public Integer getBackupInterval() {
        return backupInterval;
    }

    public void setBackupInterval(Integer backupInterval) {
        this.backupInterval = backupInterval;
    }

    @Column(name = "is_clean")
    public Integer getIsClean() {
        return isClean;
    }

    public void setIsClean(Integer isClean) {
        this.isClean = isClean;
    }

    @Column(name = "store_path")
    public String getStorePath() {
        return storePath;
    }

    public void setStorePath(String storePath) {
        this.storePath = storePath;
    }

    @Column(name = "store_time")
    public Integer getStoreTime() {
        return storeTime;
    }

    public void setStoreTime(Integer storeTime) {
        this.storeTime = storeTime;
    }

    @Column(name = "is_store_file_clean")
    public Integer getIsStoreFileClean() {
        return isStoreFileClean;
    }

    public void setIsStoreFileClean(Integer isStoreFileClean) {
        this.isStoreFileClean = isStoreFileClean;
    }

}
