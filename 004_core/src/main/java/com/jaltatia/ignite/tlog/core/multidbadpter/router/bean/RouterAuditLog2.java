/*
 * Entity that maps the shared router audit columns onto log_router_audit2.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.router.bean;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "log_router_audit2")
public class RouterAuditLog2 extends RouterAuditLog {
}
