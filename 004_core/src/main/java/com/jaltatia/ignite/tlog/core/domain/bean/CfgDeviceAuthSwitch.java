/*
 * A JPA entity mapped onto cfg_device_auth_switch holding a single on/off flag, under an id the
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
@Table(name="cfg_device_auth_switch")
@Data
public class CfgDeviceAuthSwitch {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * 0: off, 1: on
     */
    @Column(name = "device_auth_switch")
    private Integer deviceAuthSwitch;
}
