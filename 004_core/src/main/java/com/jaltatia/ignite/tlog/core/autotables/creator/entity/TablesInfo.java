/*
 * A JPA entity mapped onto table_info, one row per log table, with an id the database generates on
 * insert and whole-int start and end columns.
 */
package com.jaltatia.ignite.tlog.core.autotables.creator.entity;

import com.jaltatia.ignite.tlog.core.TLog;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * One log table of a LOG_TYPE; TableDetailsImpl records each table it writes to.
 */
@Entity
@Table(name = "table_info")
@Data
public class TablesInfo {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "name")
    private String name;

    @Column(name = "start_time")
    private int startTime;

    @Column(name = "end_time")
    private int endTime;

    /**
     * No Enumerated annotation is given, so JPA stores the LOG_TYPE ordinal, and reordering that
     * enum changes what saved rows mean.
     */
    @Column(name = "type")
    private TLog.LOG_TYPE type;
}
