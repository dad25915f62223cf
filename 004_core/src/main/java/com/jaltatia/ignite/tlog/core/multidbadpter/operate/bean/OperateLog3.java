/*
 * Entity that maps the shared operate log columns onto table log_operate3.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.operate.bean;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "log_operate3")
public class OperateLog3 extends OperateLog {
}
