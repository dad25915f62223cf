/*
 * Entity that maps the shared system log columns onto log_system3.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.system.bean;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "log_system3")
public class SystemLog3 extends SystemLog {
}
