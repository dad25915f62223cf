/*
 * JPA entity for table router_app_node. Named nodes are linked into a tree through parent_id, each
 * node carries an integer type code, and the id comes from the database identity column.
 */
package com.jaltatia.ignite.tlog.core.domain.bean;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name="router_app_node")
@Data
public class RouterAppNode {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "node_name")
    private String nodeName;

    /**
     * 0 for a root node.
     */
    @Column(name = "parent_id")
    private Integer parentId;

    /**
     * 1: app type, 2: app name, 3: website group
     */
    @Column(name = "type")
    private Integer type;
}
