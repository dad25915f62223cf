/*
 * JPA entity for table online_user_mac. Each row ties one MAC address to a user, a place and an
 * Integer update time, and the all-args constructor takes id first, then user, MAC, place and
 * time.
 */
package com.jaltatia.ignite.tlog.core.domain.bean;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * user_mac is unique: AutoSystemLogAdapter upserts rows with ON DUPLICATE KEY UPDATE.
 */
@Entity
@Table(name="online_user_mac")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class UserOnline {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "user")
    private String user;

    @Column(name = "user_mac", unique = true)
    private String userMac;

    @Column(name = "place")
    private String place;

    @Column(name = "update_time")
    private Integer updateTime;
}
