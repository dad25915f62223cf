/*
 * Holds one received log record as a mutable bean, built through the nested Builder. The Builder
 * wraps one TLog and sets its fields through the setters. pri splits a syslog priority into
 * facility and level, and toString prints a short view with the time read as epoch seconds.
 */
package com.jaltatia.ignite.tlog.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class TLog {
    /**
     * Syslog facility. pri fills it as pri / 8.
     */
    private int facility;

    private int level;

    /**
     * Epoch seconds, not milliseconds: toString multiplies by 1000 before making a Date.
     */
    private long time;


    private String deviceIp;

    private String hostname;

    private String moduleName;

    /**
     * The Builder has no method for tag, so only setTag fills it.
     */
    private String tag;

    private String detail;

    private LOG_TYPE log_type;

    /**
     * Free-form extra fields; the reference is stored as given.
     */
    private Map<String, String> extend;

    /**
     * Private, so new records come only from Builder.
     */
    private TLog() {

    }

    public enum LOG_TYPE {
        SYSTEM,
        ROUTER_AUDIT,
        FIREWALL_AUDIT,
        POLICY,
        FLOW,
        OPERATE,
        THREAT,
        CONTENT,
        EMAIL,
        URL

    }

    /**
     * build returns the same wrapped instance rather than a copy, so calling setters through the
     * Builder after build still changes the returned TLog.
     */
    public static class Builder {
        private TLog tLog;

        public Builder() {
            tLog = new TLog();
        }

        public static Builder create() {
            return new Builder();
        }

        public Builder deviceIp(String deviceIp) {
            this.tLog.setDeviceIp(deviceIp);
            return this;
        }

        public Builder facility(int facility) {
            this.tLog.setFacility(facility);
            return this;
        }

        public Builder severity(int severity) {
            this.tLog.setLevel(severity);
            return this;
        }

        /**
         * Alias of severity; both write level.
         */
        public Builder level(int level) {
            return this.severity(level);
        }

        /**
         * Splits a syslog PRI value, for example 134 gives facility 134 / 8 = 16 and level 134 % 8
         * = 6.
         */
        public Builder pri(int pri) {

            this.facility(pri / 8);
            this.severity(pri % 8);
            return this;
        }

        public Builder datetime(long datetime) {
            this.tLog.setTime(datetime);
            return this;
        }

        public Builder hostname(String hostname) {
            this.tLog.setHostname(hostname);
            return this;
        }

        public Builder module(String module) {
            this.tLog.setModuleName(module);
            return this;
        }

        public Builder detail(String detail) {
            this.tLog.setDetail(detail);
            return this;
        }

        public Builder extend(Map<String, String> extend) {
            this.tLog.setExtend(extend);
            return this;
        }
        /**
         * Sets the log type, which TLogCache.push and its dispatcher switch and look up on.
         */
        public Builder TYPE(LOG_TYPE type){
            this.tLog.setLogType(type);
            return this;
        }
        public TLog build() {
            return this.tLog;
        }


    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public int getFacility() {
        return facility;
    }

    public void setFacility(int facility) {
        this.facility = facility;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }


    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public Map<String, String> getExtend() {
        return extend;
    }

    public void setExtend(Map<String, String> extend) {
        this.extend = extend;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public LOG_TYPE getLogType() {
        return log_type;
    }

    public void setLogType(LOG_TYPE log_type) {
        this.log_type = log_type;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("TLog(");
        builder.append("deviceIp:")
                .append(this.deviceIp).append(",");
        builder.append("hostname:")
                .append(this.hostname).append(",");
        builder.append("module:")
                .append(this.moduleName).append(",");
        builder.append("level:")
                .append(this.level).append(",");
        builder.append("time:")
                .append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(this.time * 1000))).append(",");
        // A null extend prints as "extend:{null}", because the map goes through append as an
        // Object.
        builder.append("extend:{")
                .append(extend).append("}").append(")");
        return builder.toString();
    }
}
