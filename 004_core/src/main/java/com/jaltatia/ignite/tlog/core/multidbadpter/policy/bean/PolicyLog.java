/*
 * Plain base class with Lombok accessors for the policy log fields. It has no JPA annotation, so
 * its own fields are not persisted; PolicyLog2 and PolicyLog3 redeclare each field with a column,
 * and their generated accessors override these.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.policy.bean;

import com.jaltatia.ignite.tlog.core.multidbadpter.BasicLog;

import lombok.Data;

/**
 * @Description: 多数据源适配-基础bean, PolicyLog1/2/3各自映射一张表
 */
@Data
public class PolicyLog extends BasicLog {
    private Long id;
    private String moduleName;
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
    private String action;
    private String securityPolicy;
    private String deviceIp;
}
