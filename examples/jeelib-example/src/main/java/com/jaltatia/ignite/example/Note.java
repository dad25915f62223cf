/*
 * A note stored with a caller-supplied id, since no generator is declared, a project id, a
 * required title and an optional priority.
 */
package com.jaltatia.ignite.example;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class Note {
    @Id
    private Long id;
    private Long projectId;
    @Column(nullable = false)
    private String title;
    private Short priority;
}
