/*
 * Entity that binds the same firewall audit columns to table log_firewall_audit2.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.firewall.bean;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "log_firewall_audit2")
public class FirewallAuditLog2 extends FirewallAuditLog {
}
