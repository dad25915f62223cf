/*
 * JPA entity for table stats_quarter_day_flow. Each row holds the upflow and downflow totals for
 * one IP at one Integer time, and type records which of the two IP kinds it is.
 */
package com.jaltatia.ignite.tlog.core.domain.bean;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name="stats_quarter_day_flow")
@Data
@NoArgsConstructor
public class QuarterDayTotalFlowStats {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "ip")
    private String ip;

    /**
     * "srcIp" or "deviceIp"
     */
    @Column(name = "type")
    private String type;

    @Column(name = "time")
    private Integer time;

    @Column(name = "total_upflow")
    private Long totalUpflow;

    @Column(name = "total_downflow")
    private Long totalDownflow;

    /**
     * Used by the repository's JPQL constructor expression.
     */
    public QuarterDayTotalFlowStats(Long totalUpflow, Long totalDownflow, Integer time, String ip) {
        // Arguments arrive by position, so the order (up, down, time, ip) must match the select
        // list of that expression; objects built here keep id and type null.
        this.totalUpflow = totalUpflow;
        this.totalDownflow = totalDownflow;
        this.time = time;
        this.ip = ip;
    }
}
