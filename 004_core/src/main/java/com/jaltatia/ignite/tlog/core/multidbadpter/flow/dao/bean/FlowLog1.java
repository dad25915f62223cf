/*
 * JPA entity that maps flow records to the log_flow table. It redeclares each FlowLog field with
 * its column name, so the accessors generated by Lombok's @Data read and write these mapped
 * copies.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.flow.dao.bean;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "log_flow")
@Data
public class FlowLog1 extends FlowLog{
    /**
     * IDENTITY generation leaves the id to the database, which assigns it on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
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
     * These unannotated fields map, by JPA default, to columns with the same names as the fields.
     */
    private String protocol;
    private String application;
    private String iif;
    private String oif;
    private Long upflow;
    private Long downflow;
    @Column(name = "device_ip")
    private String deviceIp;

}
