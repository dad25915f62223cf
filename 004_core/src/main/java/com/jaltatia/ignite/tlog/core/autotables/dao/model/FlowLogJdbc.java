/*
 * Holds one flow log row. Lombok @Data generates the accessors, and those accessors supply
 * getSrcIp, setUser, setRealName and setPlace for IpUserRw and UserPlaceRw. Most fields name their
 * column through @Column.
 */
package com.jaltatia.ignite.tlog.core.autotables.dao.model;

import javax.persistence.Column;

import lombok.Data;

@Data
public class FlowLogJdbc implements IpUserRw, UserPlaceRw {

    private Long id;

    @Column(name = "module_name")
    private String moduleName;

    /**
     * A primitive long, so an unset time reads as 0, not null as in the boxed fields.
     */
    @Column(name = "time")
    private long time;

    @Column(name = "level")
    private Integer level;

    @Column(name = "user")
    private String user;

    @Column(name = "real_name")
    private String realName;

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

    private String protocol;

    private String application;

    private String iif;

    private String oif;

    private Long upflow;

    private Long downflow;

    @Column(name = "device_ip")
    private String deviceIp;

    @Column(name = "sta_mac")
    private String staMac;

    @Column(name = "ap_mac")
    private String apMac;

    @Column(name = "sta_type")
    private String staType;

    @Column(name = "project_id")
    private String projectId;

    @Column(name = "user_mac")
    private String userMac;

    @Column(name = "place")
    private String place;
}
