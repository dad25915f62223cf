/*
 * Entity that maps the shared operate log columns onto table log_operate.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.operate.bean;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "log_operate")
public class OperateLog1 extends OperateLog {
}
