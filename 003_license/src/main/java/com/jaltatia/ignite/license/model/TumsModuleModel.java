package com.jaltatia.ignite.license.model;

import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A licensed module of a subsystem, with its numeric params.
 */
@Data
@NoArgsConstructor
public class TumsModuleModel {
    private String name;
    private Map<String, Object> params;

    public TumsModuleModel(String name) {
        this.name = name;
    }
}
