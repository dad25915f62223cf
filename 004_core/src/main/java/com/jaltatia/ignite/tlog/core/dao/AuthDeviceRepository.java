/*
 * Stores authorized devices and looks them up by name or IP. Devices can be removed in bulk by an
 * id list or by truncating the table. The grid lookup matches either field and orders results by
 * id.
 */
package com.jaltatia.ignite.tlog.core.dao;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.jeelib.dao.Element;
import com.jaltatia.ignite.jeelib.dao.GridFilterOr;
import com.jaltatia.ignite.jeelib.dao.GridMetadata;
import com.jaltatia.ignite.jeelib.dao.GridOrder;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.domain.bean.AuthDevice;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface AuthDeviceRepository extends BaseRepository<AuthDevice,Integer> {
    Optional<AuthDevice> findByDeviceName(String deviceName);

    Optional<AuthDevice> findByDeviceIp(String deviceIp);

    @Modifying
    @Query(value = "truncate table cfg_auth_device",nativeQuery = true)
    void truncateTable();

    /**
     * JPQL bulk delete that returns the number of rows removed. It bypasses the persistence
     * context, so AuthDevice instances already loaded are not updated.
     */
    @Modifying
    @Query("delete from AuthDevice a where a.id in (:ids)")
    int deleteAllByIds(@Param("ids")List<Integer> allIds);

    @GridFilterOr({
            @Element(name = "deviceName", filterType = GridMetadata.FILTER_TYPE.like),
            @Element(name = "deviceIp", filterType = GridMetadata.FILTER_TYPE.like)
    })
    @GridOrder("id")
    Grid<AuthDevice> findAll(Grid<AuthDevice> grid);
}
