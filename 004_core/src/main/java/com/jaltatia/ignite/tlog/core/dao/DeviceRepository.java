/*
 * Lists devices by latest update first and looks one device up by IP.
 */
package com.jaltatia.ignite.tlog.core.dao;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.tlog.core.domain.bean.Device;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

public interface DeviceRepository extends BaseRepository<Device,Integer>  {

    @Query("select d from Device d order by d.updateTime desc")
    List<Device> findDevices();

    /**
     * Returns null when no device has this IP, and when several rows share it only one is
     * returned.
     */
    Device findFirstByDeviceIp(String ip);
}
