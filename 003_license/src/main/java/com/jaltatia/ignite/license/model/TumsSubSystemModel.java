package com.jaltatia.ignite.license.model;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A licensed subsystem, named by SubsystemName, with its numeric params and modules.
 */
@Data
@NoArgsConstructor
public class TumsSubSystemModel {
    private String name;
    private Map<String, Object> params;
    private List<TumsModuleModel> authorizedModules;

    public TumsSubSystemModel(String name) {
        this.name = name;
    }
}
