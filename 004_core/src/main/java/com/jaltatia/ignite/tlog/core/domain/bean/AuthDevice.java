/*
 * A JPA entity mapped onto cfg_auth_device that pairs a device name with its IP, under an id the
 * database generates.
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
@Table(name="cfg_auth_device")
@Data
public class AuthDevice {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "device_name")
    private String deviceName;

    @Column(name = "device_ip")
    private String deviceIp;
}
