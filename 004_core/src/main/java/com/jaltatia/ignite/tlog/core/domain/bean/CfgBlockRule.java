/*
 * A JPA entity mapped onto cfg_block_rule holding keywords, a type and a level, under an id the
 * database generates.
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
@Table(name="cfg_block_rule")
@Data
public class CfgBlockRule {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Comma-joined keywords and type codes (1 to 10).
     */
    @Column(name = "keyword")
    private String keyword;

    @Column(name = "type")
    private String type;

    /**
     * 0 means no level rule.
     */
    @Column(name = "level")
    private Integer level;
}
