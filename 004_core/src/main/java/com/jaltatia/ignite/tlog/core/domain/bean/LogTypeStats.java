/*
 * Persists counts of log entries for one device at one timestamp in the stats_log_type table,
 * broken down into ten log categories. Lombok @Data generates the accessors, equals, hashCode and
 * toString. Unlike the severity statistics, no total column is kept here, and each increase method
 * bumps only its own counter. A transient count field carries a single number next to the
 * timestamp without being stored.
 */
package com.jaltatia.ignite.tlog.core.domain.bean;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;

@Entity
@Table(name="stats_log_type")
@Data
public class LogTypeStats {

    /**
     * id
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * 统计的时间戳
     */
    @Column(name = "ts")
    private Integer ts;

    /**
     * 设备ip
     */
    @Column(name = "device_ip")
    private String deviceIp;

    /**
     * Counters default to 0 so the increase methods can unbox them on a new instance; a null
     * written through a setter would make the next increase throw NullPointerException.
     */
    @Column(name = "router_audit_log_count")
    private Integer routerAuditLogCount = 0;

    @Column(name = "firewall_audit_log_count")
    private Integer firewallAuditLogCount = 0;

    @Column(name = "flow_log_count")
    private Integer flowLogCount = 0;

    @Column(name = "operate_log_count")
    private Integer operateLogCount = 0;

    @Column(name = "policy_log_count")
    private Integer policyLogCount = 0;

    @Column(name = "system_log_count")
    private Integer systemLogCount = 0;

    @Column(name = "threat_log_count")
    private Integer threatLogCount = 0;

    @Column(name = "content_log_count")
    private Integer contentLogCount = 0;

    @Column(name = "url_log_count")
    private Integer urlLogCount = 0;

    @Column(name = "email_log_count")
    private Integer emailLogCount = 0;

    @Transient
    private Integer count;


    /**
     * 构造器,实例化初始化时用到
     * @param ts
     * @param deviceIp
     */
    public LogTypeStats(Integer ts, String deviceIp){
        this.ts = ts;
        this.deviceIp = deviceIp;
    }

    /**
     * Leaves deviceIp null and every category counter at 0, so the instance holds only a timestamp
     * and the transient count.
     */
    public LogTypeStats(Integer ts, Integer count){
        this.ts = ts;
        this.count = count;
    }

    public LogTypeStats() {
    }

    /**
     * Each increase adds one to a single category, and no field holds the sum across categories.
     * For example, two flow logs and one threat log give flowLogCount 2 and threatLogCount 1, with
     * nothing else changed.
     */
    public void increaseRouterAuditLogCount() {
        this.routerAuditLogCount++;
    }
    public void increaseFirewallAuditLogCount() {
        this.firewallAuditLogCount++;
    }
    public void increaseFlowLogCount() {
        this.flowLogCount++;
    }
    public void increaseOperateLogCount() {
        this.operateLogCount++;
    }
    public void increasePolicyLogCount() {
        this.policyLogCount++;
    }
    public void increaseSystemLogCount() {
        this.systemLogCount++;
    }
    public void increaseThreatLogCount() {
        this.threatLogCount++;
    }
    public void increaseContentLogCount() {
        this.contentLogCount++;
    }
    public void increaseUrlLogCount() {
        this.urlLogCount++;
    }
    public void increaseEmailLogCount() {
        this.emailLogCount++;
    }

}
