/*
 * Entity that maps the shared operate log columns onto table log_operate2.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.operate.bean;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "log_operate2")
public class OperateLog2 extends OperateLog {
}
