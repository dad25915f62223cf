/*
 * Declares the device audit operations: reading a single on/off switch and turning it on or off,
 * and paging, adding, editing, deleting and clearing the list of audited devices. Every method
 * returns an ApiResult that carries either a success code, with data where there is any, or an
 * error code.
 */
package com.jaltatia.ignite.tlog.core.service;

import com.jaltatia.ignite.jeelib.domain.ApiResult;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.domain.dto.AuthDeviceCreateDTO;
import com.jaltatia.ignite.tlog.core.domain.dto.AuthDeviceDeleteDTO;
import com.jaltatia.ignite.tlog.core.domain.dto.AuthDeviceSwitchDisableDTO;
import com.jaltatia.ignite.tlog.core.domain.dto.AuthDeviceSwitchEnableDTO;
import com.jaltatia.ignite.tlog.core.domain.dto.AuthDeviceUpdateDTO;

/**
 * AuthDeviceServiceImple is the implementation in this document. In it, each method that changes
 * the switch or the device list also reloads the device audit configuration that ITLogCheckService
 * uses.
 */
public interface IAuthDeviceService {

    /**
     * 获取设备审计功能开关
     * @return
     */
    ApiResult getDeviceAuthSwitchVo();

    /**
     * 开启设备审计功能
     * @return
     */
    ApiResult enableDeviceAuth(AuthDeviceSwitchEnableDTO authDeviceSwitchEnableDTO);

    /**
     * 关闭设备审计功能
     * @return
     */
    ApiResult disableDeviceAuth(AuthDeviceSwitchDisableDTO authDeviceSwitchDisableDTO);

    /**
     * 获取审计设备列表
     * @param grid
     * @return
     */
    ApiResult findAll(Grid grid);

    /**
     * 保存设备审计对象
     * @param authDeviceCreateDTO
     * @return
     */
    ApiResult saveAuthDeviceDto(AuthDeviceCreateDTO authDeviceCreateDTO);

    /**
     * 更新设备审计对象
     * @param authDeviceUpdateDTO
     * @return
     */
    ApiResult updateAuthDevice(AuthDeviceUpdateDTO authDeviceUpdateDTO);

    /**
     * 删除设备审计对象
     * @param authDeviceDeleteDTO
     * @return
     */
    ApiResult deleteAuthDeviceList(AuthDeviceDeleteDTO authDeviceDeleteDTO);

    /**
     * 清空设备审计
     * @return
     */
    ApiResult deleteAllAuthDevice();

}
