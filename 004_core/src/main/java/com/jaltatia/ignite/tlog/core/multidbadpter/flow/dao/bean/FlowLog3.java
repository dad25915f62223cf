/*
 * Maps one row of the log_flow3 table onto a JPA entity whose fields, types and column names match
 * FlowLog2 exactly; only the table and the class identity differ. Getters and setters override the
 * FlowLog accessors, so callers can switch between the two tables through the shared base type.
 * equals, hashCode and toString read the same seventeen values through these getters. Because of
 * the type checks in equals, a FlowLog3 is never equal to a FlowLog2 even when every value
 * matches.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.flow.dao.bean;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Binds the class to log_flow3; every other mapping detail repeats FlowLog2.
 */
@Entity
@Table(name = "log_flow3")
public class FlowLog3 extends FlowLog {

    /**
     * Null until the database assigns the key when the row is inserted, under the IDENTITY
     * strategy.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Maps the camelCase field to its snake_case column; srcZone, dstZone, srcIp, dstIp, srcPort,
     * dstPort and deviceIp do the same.
     */
    @Column(name = "module_name")
    private String moduleName;

    @Column
    private Integer time;

    @Column
    private Integer level;

    @Column(name = "src_zone")
    private String srcZone;

    @Column(name = "dst_zone")
    private String dstZone;

    @Column(name = "src_ip")
    private String srcIp;

    @Column(name = "dst_ip")
    private String dstIp;

    @Column(name = "src_port")
    private Integer srcPort;

    @Column(name = "dst_port")
    private Integer dstPort;

    /**
     * Without an annotation this field is still persisted by JPA default, under a column named
     * after the field, as are application, iif, oif, upflow and downflow.
     */
    private String protocol;

    private String application;

    private String iif;

    private String oif;

    /**
     * The Long type allows values beyond the int range, and null when the row has none; downflow
     * is the same.
     */
    private Long upflow;

    private Long downflow;

    @Column(name = "device_ip")
    private String deviceIp;

    /**
     * Each getter returns its field as stored, null included, and fulfils the matching FlowLog
     * accessor, so base-typed callers get this table's values.
     */
    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getModuleName() {
        return moduleName;
    }

    @Override
    public Integer getTime() {
        return time;
    }

    @Override
    public Integer getLevel() {
        return level;
    }

    @Override
    public String getSrcZone() {
        return srcZone;
    }

    @Override
    public String getDstZone() {
        return dstZone;
    }

    @Override
    public String getSrcIp() {
        return srcIp;
    }

    @Override
    public String getDstIp() {
        return dstIp;
    }

    @Override
    public Integer getSrcPort() {
        return srcPort;
    }

    @Override
    public Integer getDstPort() {
        return dstPort;
    }

    @Override
    public String getProtocol() {
        return protocol;
    }

    @Override
    public String getApplication() {
        return application;
    }

    @Override
    public String getIif() {
        return iif;
    }

    @Override
    public String getOif() {
        return oif;
    }

    @Override
    public Long getUpflow() {
        return upflow;
    }

    @Override
    public Long getDownflow() {
        return downflow;
    }

    @Override
    public String getDeviceIp() {
        return deviceIp;
    }


    /**
     * The setters assign without validation, so null or any value is accepted. The id is normally
     * set by the provider after the insert rather than by callers.
     */
    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    @Override
    public void setTime(Integer time) {
        this.time = time;
    }

    @Override
    public void setLevel(Integer level) {
        this.level = level;
    }

    @Override
    public void setSrcZone(String srcZone) {
        this.srcZone = srcZone;
    }

    @Override
    public void setDstZone(String dstZone) {
        this.dstZone = dstZone;
    }

    @Override
    public void setSrcIp(String srcIp) {
        this.srcIp = srcIp;
    }

    @Override
    public void setDstIp(String dstIp) {
        this.dstIp = dstIp;
    }

    @Override
    public void setSrcPort(Integer srcPort) {
        this.srcPort = srcPort;
    }

    @Override
    public void setDstPort(Integer dstPort) {
        this.dstPort = dstPort;
    }

    @Override
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    @Override
    public void setApplication(String application) {
        this.application = application;
    }

    @Override
    public void setIif(String iif) {
        this.iif = iif;
    }

    @Override
    public void setOif(String oif) {
        this.oif = oif;
    }

    @Override
    public void setUpflow(Long upflow) {
        this.upflow = upflow;
    }

    @Override
    public void setDownflow(Long downflow) {
        this.downflow = downflow;
    }

    @Override
    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    /**
     * Short-circuits at the first field that differs, checking in declaration order from id to
     * deviceIp.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        // Rejects null and every non-FlowLog3 object, so a FlowLog2 carrying the same values
        // compares unequal.
        if (!(o instanceof FlowLog3)) return false;
        final FlowLog3 other = (FlowLog3) o;
        // Lets the other side veto the comparison. A subclass overriding canEqual therefore cannot
        // be equal to a plain FlowLog3 in one direction only.
        if (!other.canEqual(this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        // Both null counts as a match. Two new records with null ids and identical other fields
        // are equal until the database assigns them different ids.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$moduleName = this.getModuleName();
        final Object other$moduleName = other.getModuleName();
        if (this$moduleName == null ? other$moduleName != null : !this$moduleName.equals(other$moduleName)) return false;
        final Object this$time = this.getTime();
        final Object other$time = other.getTime();
        if (this$time == null ? other$time != null : !this$time.equals(other$time)) return false;
        final Object this$level = this.getLevel();
        final Object other$level = other.getLevel();
        if (this$level == null ? other$level != null : !this$level.equals(other$level)) return false;
        final Object this$srcZone = this.getSrcZone();
        final Object other$srcZone = other.getSrcZone();
        if (this$srcZone == null ? other$srcZone != null : !this$srcZone.equals(other$srcZone)) return false;
        final Object this$dstZone = this.getDstZone();
        final Object other$dstZone = other.getDstZone();
        if (this$dstZone == null ? other$dstZone != null : !this$dstZone.equals(other$dstZone)) return false;
        final Object this$srcIp = this.getSrcIp();
        final Object other$srcIp = other.getSrcIp();
        if (this$srcIp == null ? other$srcIp != null : !this$srcIp.equals(other$srcIp)) return false;
        final Object this$dstIp = this.getDstIp();
        final Object other$dstIp = other.getDstIp();
        if (this$dstIp == null ? other$dstIp != null : !this$dstIp.equals(other$dstIp)) return false;
        final Object this$srcPort = this.getSrcPort();
        final Object other$srcPort = other.getSrcPort();
        if (this$srcPort == null ? other$srcPort != null : !this$srcPort.equals(other$srcPort)) return false;
        final Object this$dstPort = this.getDstPort();
        final Object other$dstPort = other.getDstPort();
        if (this$dstPort == null ? other$dstPort != null : !this$dstPort.equals(other$dstPort)) return false;
        final Object this$protocol = this.getProtocol();
        final Object other$protocol = other.getProtocol();
        if (this$protocol == null ? other$protocol != null : !this$protocol.equals(other$protocol)) return false;
        final Object this$application = this.getApplication();
        final Object other$application = other.getApplication();
        if (this$application == null ? other$application != null : !this$application.equals(other$application)) return false;
        final Object this$iif = this.getIif();
        final Object other$iif = other.getIif();
        if (this$iif == null ? other$iif != null : !this$iif.equals(other$iif)) return false;
        final Object this$oif = this.getOif();
        final Object other$oif = other.getOif();
        if (this$oif == null ? other$oif != null : !this$oif.equals(other$oif)) return false;
        final Object this$upflow = this.getUpflow();
        final Object other$upflow = other.getUpflow();
        if (this$upflow == null ? other$upflow != null : !this$upflow.equals(other$upflow)) return false;
        final Object this$downflow = this.getDownflow();
        final Object other$downflow = other.getDownflow();
        if (this$downflow == null ? other$downflow != null : !this$downflow.equals(other$downflow)) return false;
        final Object this$deviceIp = this.getDeviceIp();
        final Object other$deviceIp = other.getDeviceIp();
        if (this$deviceIp == null ? other$deviceIp != null : !this$deviceIp.equals(other$deviceIp)) return false;
        // Only reached when all seventeen values match.
        return true;
    }

    /**
     * Accepts any FlowLog3, subclasses included unless they override this method.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof FlowLog3;
    }

    /**
     * Uses the same seventeen values and order as equals, keeping the contract that equal objects
     * hash alike. The hash shifts whenever a setter, or the id assignment on insert, changes a
     * field, so an instance should not be mutated while stored in a HashSet or used as a HashMap
     * key.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        // A null value adds 43. For an all-null instance the result runs 1, then 102 (1×59+43),
        // then 6061 (102×59+43), and continues for each remaining field; int overflow wraps
        // without error.
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $moduleName = this.getModuleName();
        result = result * PRIME + ($moduleName == null ? 43 : $moduleName.hashCode());
        final Object $time = this.getTime();
        result = result * PRIME + ($time == null ? 43 : $time.hashCode());
        final Object $level = this.getLevel();
        result = result * PRIME + ($level == null ? 43 : $level.hashCode());
        final Object $srcZone = this.getSrcZone();
        result = result * PRIME + ($srcZone == null ? 43 : $srcZone.hashCode());
        final Object $dstZone = this.getDstZone();
        result = result * PRIME + ($dstZone == null ? 43 : $dstZone.hashCode());
        final Object $srcIp = this.getSrcIp();
        result = result * PRIME + ($srcIp == null ? 43 : $srcIp.hashCode());
        final Object $dstIp = this.getDstIp();
        result = result * PRIME + ($dstIp == null ? 43 : $dstIp.hashCode());
        final Object $srcPort = this.getSrcPort();
        result = result * PRIME + ($srcPort == null ? 43 : $srcPort.hashCode());
        final Object $dstPort = this.getDstPort();
        result = result * PRIME + ($dstPort == null ? 43 : $dstPort.hashCode());
        final Object $protocol = this.getProtocol();
        result = result * PRIME + ($protocol == null ? 43 : $protocol.hashCode());
        final Object $application = this.getApplication();
        result = result * PRIME + ($application == null ? 43 : $application.hashCode());
        final Object $iif = this.getIif();
        result = result * PRIME + ($iif == null ? 43 : $iif.hashCode());
        final Object $oif = this.getOif();
        result = result * PRIME + ($oif == null ? 43 : $oif.hashCode());
        final Object $upflow = this.getUpflow();
        result = result * PRIME + ($upflow == null ? 43 : $upflow.hashCode());
        final Object $downflow = this.getDownflow();
        result = result * PRIME + ($downflow == null ? 43 : $downflow.hashCode());
        final Object $deviceIp = this.getDeviceIp();
        result = result * PRIME + ($deviceIp == null ? 43 : $deviceIp.hashCode());
        return result;
    }

    /**
     * Prints every field by name via its getter; null values appear as the text null, which also
     * makes an unsaved record recognisable by id=null.
     */
    @Override
    public String toString() {
        return "FlowLog3(id=" + this.getId() + ", moduleName=" + this.getModuleName() + ", time=" + this.getTime() + ", level=" + this.getLevel() + ", srcZone=" + this.getSrcZone() + ", dstZone=" + this.getDstZone() + ", srcIp=" + this.getSrcIp() + ", dstIp=" + this.getDstIp() + ", srcPort=" + this.getSrcPort() + ", dstPort=" + this.getDstPort() + ", protocol=" + this.getProtocol() + ", application=" + this.getApplication() + ", iif=" + this.getIif() + ", oif=" + this.getOif() + ", upflow=" + this.getUpflow() + ", downflow=" + this.getDownflow() + ", deviceIp=" + this.getDeviceIp() + ")";
    }
}
