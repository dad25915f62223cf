/*
 * Declares the note grid query: projectId must match, title matches by like, and the grid's
 * minPriority key keeps priority at or above its value, with ordering declared on id.
 */
package com.jaltatia.ignite.example;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.jeelib.dao.Element;
import com.jaltatia.ignite.jeelib.dao.GridFilterAnd;
import com.jaltatia.ignite.jeelib.dao.GridMetadata;
import com.jaltatia.ignite.jeelib.dao.GridOrder;
import com.jaltatia.ignite.jeelib.domain.Grid;

public interface NoteRepository extends BaseRepository<Note, Long> {
    @GridFilterAnd({
            @Element(name = "projectId"),
            @Element(name = "title", filterType = GridMetadata.FILTER_TYPE.like),
            @Element(name = "priority", alias = "minPriority", filterType = GridMetadata.FILTER_TYPE.greatOrEqual)})
    @GridOrder("id")
    Grid<Note> findAll(Grid<Note> grid);
}
