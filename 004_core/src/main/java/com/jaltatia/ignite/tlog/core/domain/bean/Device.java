/*
 * A JPA entity mapped onto stats_device, one row per device IP. StatsTask finds it by IP, sets
 * updateTime to the minute it last counted logs, and saves it.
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
@Table(name="stats_device")
@Data
public class Device {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "device_ip")
    private String deviceIp;

    @Column(name = "update_time")
    private Integer updateTime;
}
