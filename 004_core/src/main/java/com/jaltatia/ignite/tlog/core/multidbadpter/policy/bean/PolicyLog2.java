/*
 * Entity for table log_policy2. Each field shadows the private field of the same name in
 * PolicyLog, and the Lombok getters and setters here override the parent's, so calls through them
 * read and write these mapped fields instead of the inherited ones. Fields without @Column, such
 * as protocol, application and action, use JPA's default column name, and the rest name their
 * column explicitly.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.policy.bean;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * @Description: 多数据源适配-2.bean继承基础bean
 */
@Data
@Entity
@Table(name = "log_policy2")
public class PolicyLog2 extends PolicyLog {
    /**
     * The database fills this in on insert, so it stays null until the entity is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name="module_name")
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

    private String protocol;

    private String application;

    private String action;

    @Column(name = "security_policy")
    private String securityPolicy;

    @Column(name = "device_ip")
    private String deviceIp;
}
