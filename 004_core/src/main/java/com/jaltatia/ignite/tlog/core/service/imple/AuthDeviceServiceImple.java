/*
 * Backs device audit with two tables: a switch table, whose row with the highest id holds the
 * on/off flag, and a device table of names and IPs. Each change to either table is followed by
 * tLogCheckService.fetchAuthDeviceIpSet(), so log checking reloads its device audit configuration
 * from the stored data. Reads turn entities into VOs through the two private converters at the
 * bottom. The class-level transaction rolls back on checked as well as unchecked exceptions.
 */
package com.jaltatia.ignite.tlog.core.service.imple;

import com.jaltatia.ignite.jeelib.common.Errors;
import com.jaltatia.ignite.jeelib.domain.ApiResult;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.jeelib.domain.Pair;
import com.jaltatia.ignite.tlog.core.ErrorCodes;
import com.jaltatia.ignite.tlog.core.dao.AuthDeviceRepository;
import com.jaltatia.ignite.tlog.core.dao.CfgDeviceAuthSwitchRepository;
import com.jaltatia.ignite.tlog.core.domain.bean.AuthDevice;
import com.jaltatia.ignite.tlog.core.domain.bean.CfgDeviceAuthSwitch;
import com.jaltatia.ignite.tlog.core.domain.dto.AuthDeviceCreateDTO;
import com.jaltatia.ignite.tlog.core.domain.dto.AuthDeviceDeleteDTO;
import com.jaltatia.ignite.tlog.core.domain.dto.AuthDeviceSwitchDisableDTO;
import com.jaltatia.ignite.tlog.core.domain.dto.AuthDeviceSwitchEnableDTO;
import com.jaltatia.ignite.tlog.core.domain.dto.AuthDeviceUpdateDTO;
import com.jaltatia.ignite.tlog.core.domain.vo.AuthDeviceSwitchVO;
import com.jaltatia.ignite.tlog.core.domain.vo.AuthDeviceVO;
import com.jaltatia.ignite.tlog.core.service.IAuthDeviceService;
import com.jaltatia.ignite.tlog.core.service.ITLogCheckService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("authDeviceService")
@Transactional(rollbackFor = Exception.class)
public class AuthDeviceServiceImple implements IAuthDeviceService {
    private static final Logger log = LoggerFactory.getLogger(AuthDeviceServiceImple.class);

    @Autowired
    private AuthDeviceRepository authDeviceRepository;

    @Autowired
    private CfgDeviceAuthSwitchRepository cfgDeviceAuthSwitchRepository;

    @Autowired
    private ITLogCheckService tLogCheckService;
    /**
     * 获取设备审计功能开关
     *
     * @return
     */
    @Override
    public ApiResult getDeviceAuthSwitchVo() {
        // When no switch row is stored, the reply reports the switch as 0 (off). orElse builds
        // that default VO even when a row exists, and the double-brace block is an anonymous
        // subclass that sets the field.
        return cfgDeviceAuthSwitchRepository.findFirstByOrderByIdDesc()
                .map(e -> new ApiResult(ApiResult.SUCCESS.getErrorCode(), cfgDeviceAuthSwitchToAuthDeviceSwitchVO(e)))
                .orElse(new ApiResult(ApiResult.SUCCESS.getErrorCode(), new AuthDeviceSwitchVO() {
                    {
                        setDeviceAuthSwitch(0);
                    }
                }));
    }

    /**
     * 开启设备审计功能
     *
     * @return
     */
    @Override
    public ApiResult enableDeviceAuth(AuthDeviceSwitchEnableDTO authDeviceSwitchEnableDTO) {
        // Reuses the id of the newest switch row, so save overwrites that row instead of adding
        // one. With no row, the id stays unset and a first row is created. Either way the fresh
        // object carries only the id and the flag.
        Optional<CfgDeviceAuthSwitch> optionalCfgDeviceAuthSwitch =
                cfgDeviceAuthSwitchRepository.findFirstByOrderByIdDesc();
        CfgDeviceAuthSwitch cfgDeviceAuthSwitch = new CfgDeviceAuthSwitch();
        if (optionalCfgDeviceAuthSwitch.isPresent()) {
            cfgDeviceAuthSwitch.setId(optionalCfgDeviceAuthSwitch.get().getId());
        }
        cfgDeviceAuthSwitch.setDeviceAuthSwitch(1);
        cfgDeviceAuthSwitchRepository.save(cfgDeviceAuthSwitch);
        // Reloads after the save so that log checking sees the new switch value.
        tLogCheckService.fetchAuthDeviceIpSet();
        return ApiResult.SUCCESS;
    }

    /**
     * 关闭设备审计功能
     *
     * @return
     */
    @Override
    public ApiResult disableDeviceAuth(AuthDeviceSwitchDisableDTO authDeviceSwitchDisableDTO) {
        // Same upsert as enableDeviceAuth, but it writes 0 instead of 1.
        Optional<CfgDeviceAuthSwitch> optionalCfgDeviceAuthSwitch =
                cfgDeviceAuthSwitchRepository.findFirstByOrderByIdDesc();
        CfgDeviceAuthSwitch cfgDeviceAuthSwitch = new CfgDeviceAuthSwitch();
        if (optionalCfgDeviceAuthSwitch.isPresent()) {
            cfgDeviceAuthSwitch.setId(optionalCfgDeviceAuthSwitch.get().getId());
        }
        cfgDeviceAuthSwitch.setDeviceAuthSwitch(0);
        cfgDeviceAuthSwitchRepository.save(cfgDeviceAuthSwitch);
        tLogCheckService.fetchAuthDeviceIpSet();
        return ApiResult.SUCCESS;
    }

    /**
     * 获取审计设备列表
     *
     * @param grid
     * @return
     */
    @Override
    public ApiResult findAll(Grid grid) {
        // Replaces any sort the caller set, so pages always come newest id first.
        grid.setSort(Arrays.asList(new Pair("id", "desc")));
        Grid<AuthDevice> authDeviceGrid = authDeviceRepository.findAll(grid);
        List<AuthDevice> authDeviceList = authDeviceGrid.getList();
        Grid<AuthDeviceVO> authDeviceVOGrid = new Grid();
        authDeviceVOGrid.setTotal(authDeviceGrid.getTotal());
        // A null or empty page list becomes an empty list, so the list in the reply is never null;
        // the total is copied from the repository page either way.
        if (!CollectionUtils.isEmpty(authDeviceList)) {
            authDeviceVOGrid.setList(
                    authDeviceGrid.getList().stream().map(this::authDeviceToAuthDeviceVo).collect(Collectors.toList()));
        } else {
            authDeviceVOGrid.setList(new ArrayList<>());
        }
        return new ApiResult(Errors.SUCCESS, authDeviceVOGrid);
    }

    /**
     * 保存设备审计对象
     *
     * @param authDeviceCreateDTO
     * @return
     */
    @Override
    public ApiResult saveAuthDeviceDto(AuthDeviceCreateDTO authDeviceCreateDTO) {
        // The IP is checked before the name, so a request that clashes on both gets
        // DEVICE_IP_EXIST. Nothing is saved when either clash is found.
        if (authDeviceRepository.findByDeviceIp(authDeviceCreateDTO.getDeviceIp()).isPresent()) {
            return ErrorCodes.DEVICE_IP_EXIST.buildAsApiResult();
        }
        if (authDeviceRepository.findByDeviceName(authDeviceCreateDTO.getDeviceName()).isPresent()) {
            return ErrorCodes.DEVICE_NAME_EXIST.buildAsApiResult();
        }
        AuthDevice authDevice = new AuthDevice();
        authDevice.setDeviceIp(authDeviceCreateDTO.getDeviceIp());
        authDevice.setDeviceName(authDeviceCreateDTO.getDeviceName());
        authDeviceRepository.save(authDevice);
        // Reloads so that log checking picks up the newly added device.
        tLogCheckService.fetchAuthDeviceIpSet();
        return ApiResult.SUCCESS;
    }

    /**
     * 更新设备审计对象
     *
     * @param authDeviceUpdateDTO
     * @return
     */
    @Override
    public ApiResult updateAuthDevice(AuthDeviceUpdateDTO authDeviceUpdateDTO) {
        int deviceId = authDeviceUpdateDTO.getDeviceId();
        // The filter drops a match on the device being edited, so a device may keep its own IP or
        // name. Editing device 5 with an IP stored on device 5 passes, while an IP stored on
        // device 7 returns DEVICE_IP_EXIST.
        if (authDeviceRepository.findByDeviceIp(authDeviceUpdateDTO.getDeviceIp())
                .filter(d -> d.getId() != deviceId)
                .isPresent()) {
            return ErrorCodes.DEVICE_IP_EXIST.buildAsApiResult();
        }
        if (authDeviceRepository.findByDeviceName(authDeviceUpdateDTO.getDeviceName())
                .filter(d -> d.getId() != deviceId)
                .isPresent()) {
            return ErrorCodes.DEVICE_NAME_EXIST.buildAsApiResult();
        }
        // A fresh entity holding the given id, name and IP replaces the stored row; fields not set
        // here are not copied from the stored device.
        AuthDevice authDevice = new AuthDevice();
        Optional<AuthDevice> optionalAuthDevice = authDeviceRepository.findById(deviceId);
        if (optionalAuthDevice.isPresent()) {
            authDevice.setId(deviceId);
            authDevice.setDeviceName(authDeviceUpdateDTO.getDeviceName());
            authDevice.setDeviceIp(authDeviceUpdateDTO.getDeviceIp());
            authDeviceRepository.save(authDevice);
            tLogCheckService.fetchAuthDeviceIpSet();
            return ApiResult.SUCCESS;
        }
        // An id with no stored device returns SYSTEM_INTERNAL_ERROR rather than a not-found code.
        return ApiResult.SYSTEM_INTERNAL_ERROR;
    }

    /**
     * 删除设备审计对象
     *
     * @param authDeviceDeleteDTO
     * @return
     */
    @Override
    public ApiResult deleteAuthDeviceList(AuthDeviceDeleteDTO authDeviceDeleteDTO) {
        // A null or empty id list does nothing yet still returns SUCCESS, skipping both the delete
        // and the reload.
        if (!CollectionUtils.isEmpty(authDeviceDeleteDTO.getIds())) {
            authDeviceRepository.deleteAllByIds(authDeviceDeleteDTO.getIds());
            tLogCheckService.fetchAuthDeviceIpSet();
        }
        return ApiResult.SUCCESS;
    }

    /**
     * 清空设备审计
     *
     * @return
     */
    @Override
    public ApiResult deleteAllAuthDevice() {
        // Removes every device row but leaves the switch row untouched.
        authDeviceRepository.deleteAll();
        tLogCheckService.fetchAuthDeviceIpSet();
        return ApiResult.SUCCESS;
    }

    /**
     * Copies the entity id into deviceId, the field the update request uses to identify a device.
     */
    private AuthDeviceVO authDeviceToAuthDeviceVo(AuthDevice authDevice) {
        AuthDeviceVO authDeviceVO = new AuthDeviceVO();
        authDeviceVO.setDeviceId(authDevice.getId());
        authDeviceVO.setDeviceIp(authDevice.getDeviceIp());
        authDeviceVO.setDeviceName(authDevice.getDeviceName());
        return authDeviceVO;
    }

    private AuthDeviceSwitchVO cfgDeviceAuthSwitchToAuthDeviceSwitchVO(CfgDeviceAuthSwitch cfgDeviceAuthSwitch) {
        AuthDeviceSwitchVO authDeviceSwitchVO = new AuthDeviceSwitchVO();
        authDeviceSwitchVO.setDeviceAuthSwitch(cfgDeviceAuthSwitch.getDeviceAuthSwitch());
        return authDeviceSwitchVO;
    }
}
