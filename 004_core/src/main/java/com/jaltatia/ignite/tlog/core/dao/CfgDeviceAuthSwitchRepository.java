/*
 * Loads the device-auth switch setting from the row with the largest id, giving an empty Optional
 * when the table is empty.
 */
package com.jaltatia.ignite.tlog.core.dao;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.tlog.core.domain.bean.CfgDeviceAuthSwitch;

import java.util.Optional;

import org.springframework.stereotype.Repository;

@Repository
public interface CfgDeviceAuthSwitchRepository extends BaseRepository<CfgDeviceAuthSwitch,Integer> {
    Optional<CfgDeviceAuthSwitch> findFirstByOrderByIdDesc();
}
