/*
 * JPA entity for table stats_policy: each row holds a database-generated identity id, an Integer
 * ts and a device IP, and Lombok generates the accessors, equals, hashCode and toString.
 */
package com.jaltatia.ignite.tlog.core.domain.bean;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name="stats_policy")
@Data
public class PolicyStats {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "ts")
    private Integer ts;

    @Column(name = "device_ip")
    private String deviceIp;
}
