package com.jaltatia.ignite.jeelib.dao;

import com.jaltatia.ignite.jeelib.domain.Grid;

import java.io.Serializable;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * Repository base of every repository; findAll(Grid) runs in BaseRepositoryImpl.
 */
@NoRepositoryBean
public interface BaseRepository<T, ID extends Serializable> extends JpaRepository<T, ID> {
    Grid<T> findAll(Grid<T> grid);
}
