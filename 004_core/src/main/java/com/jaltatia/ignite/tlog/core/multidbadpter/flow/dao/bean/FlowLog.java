/*
 * Plain flow record used as the base type of the per-table entities. It holds a time, a level,
 * source and destination zone, address and port, protocol, application, the iif and oif values, up
 * and down flow totals, and the device address. Equality and hashing cover all seventeen fields
 * declared here, and toString prints them through the getters. The class carries no persistence
 * mapping: a subclass such as FlowLog1 redeclares the same fields with column annotations, and
 * Lombok's @Data there generates accessors, equals, hashCode and toString that override these.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.flow.dao.bean;

import com.jaltatia.ignite.tlog.core.multidbadpter.BasicLog;

import java.util.Objects;

public class FlowLog extends BasicLog {
    private Long id;
    private String moduleName;
    /**
     * Compared against int window bounds in the repository queries and filtered as INTEGER by the
     * grid.
     */
    private Integer time;
    private Integer level;
    private String srcZone;
    private String dstZone;
    private String srcIp;
    private String dstIp;
    private Integer srcPort;
    private Integer dstPort;
    private String protocol;
    private String application;
    private String iif;
    private String oif;
    /**
     * Summed per address, together with downflow, by the repository's traffic queries.
     */
    private Long upflow;
    private Long downflow;
    /**
     * Serves as the grouping key of getTotalDeviceFlowByTime.
     */
    private String deviceIp;


    @Override
    public boolean equals(Object o) {
        // The same reference returns true at once, before any of the seventeen comparisons.
        if (this == o) return true;
        // instanceof is used instead of a class check, so a subclass instance can equal a FlowLog
        // with the same field values; null fails this test and returns false.
        if (!(o instanceof FlowLog)) return false;
        FlowLog flowLog = (FlowLog) o;
        // Objects.equals counts two nulls as equal, so two fresh instances with nothing set
        // compare equal.
        return Objects.equals(id, flowLog.id) &&
                Objects.equals(moduleName, flowLog.moduleName) &&
                Objects.equals(time, flowLog.time) &&
                Objects.equals(level, flowLog.level) &&
                Objects.equals(srcZone, flowLog.srcZone) &&
                Objects.equals(dstZone, flowLog.dstZone) &&
                Objects.equals(srcIp, flowLog.srcIp) &&
                Objects.equals(dstIp, flowLog.dstIp) &&
                Objects.equals(srcPort, flowLog.srcPort) &&
                Objects.equals(dstPort, flowLog.dstPort) &&
                Objects.equals(protocol, flowLog.protocol) &&
                Objects.equals(application, flowLog.application) &&
                Objects.equals(iif, flowLog.iif) &&
                Objects.equals(oif, flowLog.oif) &&
                Objects.equals(upflow, flowLog.upflow) &&
                Objects.equals(downflow, flowLog.downflow) &&
                Objects.equals(deviceIp, flowLog.deviceIp);
    }

    /**
     * Hashes the same seventeen fields that equals compares, so equal objects get equal hash
     * codes. Because every setter changes a hashed field, an instance changed after it was added
     * to a hash set, or used as a map key, will no longer be found there.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, moduleName, time, level, srcZone, dstZone, srcIp, dstIp, srcPort, dstPort, protocol, application, iif, oif, upflow, downflow, deviceIp);
    }

    /**
     * The accessors below touch only the fields declared in this class; in a subclass that
     * redeclares a field, the overriding accessors use the subclass copy instead.
     */
    public Long getId() {
        return this.id;
    }

    public String getModuleName() {
        return this.moduleName;
    }

    public Integer getTime() {
        return this.time;
    }

    public Integer getLevel() {
        return this.level;
    }

    public String getSrcZone() {
        return this.srcZone;
    }

    public String getDstZone() {
        return this.dstZone;
    }

    public String getSrcIp() {
        return this.srcIp;
    }

    public String getDstIp() {
        return this.dstIp;
    }

    public Integer getSrcPort() {
        return this.srcPort;
    }

    public Integer getDstPort() {
        return this.dstPort;
    }

    public String getProtocol() {
        return this.protocol;
    }

    public String getApplication() {
        return this.application;
    }

    public String getIif() {
        return this.iif;
    }

    public String getOif() {
        return this.oif;
    }

    public Long getUpflow() {
        return this.upflow;
    }

    public Long getDownflow() {
        return this.downflow;
    }

    public String getDeviceIp() {
        return this.deviceIp;
    }

    /**
     * The setters do no checks, so null is accepted for every field.
     */
    public void setId(final Long id) {
        this.id = id;
    }

    public void setModuleName(final String moduleName) {
        this.moduleName = moduleName;
    }

    public void setTime(final Integer time) {
        this.time = time;
    }

    public void setLevel(final Integer level) {
        this.level = level;
    }

    public void setSrcZone(final String srcZone) {
        this.srcZone = srcZone;
    }

    public void setDstZone(final String dstZone) {
        this.dstZone = dstZone;
    }

    public void setSrcIp(final String srcIp) {
        this.srcIp = srcIp;
    }

    public void setDstIp(final String dstIp) {
        this.dstIp = dstIp;
    }

    public void setSrcPort(final Integer srcPort) {
        this.srcPort = srcPort;
    }

    public void setDstPort(final Integer dstPort) {
        this.dstPort = dstPort;
    }

    public void setProtocol(final String protocol) {
        this.protocol = protocol;
    }

    public void setApplication(final String application) {
        this.application = application;
    }

    public void setIif(final String iif) {
        this.iif = iif;
    }

    public void setOif(final String oif) {
        this.oif = oif;
    }

    public void setUpflow(final Long upflow) {
        this.upflow = upflow;
    }

    public void setDownflow(final Long downflow) {
        this.downflow = downflow;
    }

    public void setDeviceIp(final String deviceIp) {
        this.deviceIp = deviceIp;
    }

    @Override
    public String toString() {
        // Reads through the getters, so for a subclass it shows what the overriding getters
        // return; the label stays FlowLog whatever the runtime class.
        return "FlowLog(id=" + this.getId() + ", moduleName=" + this.getModuleName() + ", time=" + this.getTime() + ", level=" + this.getLevel() + ", srcZone=" + this.getSrcZone() + ", dstZone=" + this.getDstZone() + ", srcIp=" + this.getSrcIp() + ", dstIp=" + this.getDstIp() + ", srcPort=" + this.getSrcPort() + ", dstPort=" + this.getDstPort() + ", protocol=" + this.getProtocol() + ", application=" + this.getApplication() + ", iif=" + this.getIif() + ", oif=" + this.getOif() + ", upflow=" + this.getUpflow() + ", downflow=" + this.getDownflow() + ", deviceIp=" + this.getDeviceIp() + ")";
    }
}
