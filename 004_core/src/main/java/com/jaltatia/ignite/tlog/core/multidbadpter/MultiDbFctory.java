package com.jaltatia.ignite.tlog.core.multidbadpter;

import java.util.List;

/**
 * T is what getReposite returns, and MultiDbTask casts it to BaseRepository.
 */
public interface MultiDbFctory<T, S> {

    void saveAll(List items);

    void backUpTruncate();


    long count();


     T getReposite();


     S getCurrentBean();


    String getBackUpDbName();
}
