/*
 * A JPA entity mapped onto log_tlog_system holding a time, a user, the content and a type code,
 * under an id the database generates.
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
@Table(name="log_tlog_system")
@Data
public class InnerLog {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * An Integer, so the time may be null.
     */
    @Column(name = "time")
    private Integer time;

    @Column(name = "user")
    private String user;

    @Column(name = "content")
    private String content;

    /**
     * 1 for a log without user.
     */
    @Column(name = "type")
    private Integer type;
}
