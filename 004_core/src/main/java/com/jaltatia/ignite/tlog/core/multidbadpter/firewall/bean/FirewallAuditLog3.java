/*
 * Entity that binds the same firewall audit columns to table log_firewall_audit3.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.firewall.bean;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "log_firewall_audit3")
public class FirewallAuditLog3 extends FirewallAuditLog {
}
