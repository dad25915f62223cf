/*
 * Entity that maps the shared system log columns onto log_system2.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.system.bean;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "log_system2")
public class SystemLog2 extends SystemLog {
}
