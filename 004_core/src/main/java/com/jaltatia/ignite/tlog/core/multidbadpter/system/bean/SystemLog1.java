/*
 * Entity that maps the shared system log columns onto log_system.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.system.bean;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "log_system")
public class SystemLog1 extends SystemLog {
}
