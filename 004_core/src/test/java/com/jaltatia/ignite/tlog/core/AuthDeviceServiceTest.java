/*
 * Drives IAuthDeviceService in a Spring Boot context. One test turns the auth switch on and pushes
 * system logs to check that only logs from a listed device IP are kept, that the filter follows an
 * IP update, and that turning the switch off lets an unlisted IP through again. The other test
 * checks the duplicate error codes, filtered listing, updates and deletes, and that each write
 * shows up in the listing.
 */
package com.jaltatia.ignite.tlog.core;

import com.jaltatia.ignite.jeelib.domain.ApiResult;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.domain.dto.AuthDeviceCreateDTO;
import com.jaltatia.ignite.tlog.core.domain.dto.AuthDeviceDeleteDTO;
import com.jaltatia.ignite.tlog.core.domain.dto.AuthDeviceSwitchDisableDTO;
import com.jaltatia.ignite.tlog.core.domain.dto.AuthDeviceSwitchEnableDTO;
import com.jaltatia.ignite.tlog.core.domain.dto.AuthDeviceUpdateDTO;
import com.jaltatia.ignite.tlog.core.domain.vo.AuthDeviceSwitchVO;
import com.jaltatia.ignite.tlog.core.domain.vo.AuthDeviceVO;
import com.jaltatia.ignite.tlog.core.service.IAuthDeviceService;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.assertEquals;

@SpringBootTest
class AuthDeviceServiceTest {

    @Autowired
    private IAuthDeviceService service;

    /**
     * Runs before and after every test. It turns the switch off and deletes every device, so
     * neither test sees state left by the other or by a failed run.
     */
    @BeforeEach
    @AfterEach
    void cleanUp() {
        service.disableDeviceAuth(new AuthDeviceSwitchDisableDTO());
        service.deleteAllAuthDevice();
    }

    @Test
    void withTheSwitchOnOnlyListedDevicesAreStored() throws Exception {
        service.enableDeviceAuth(new AuthDeviceSwitchEnableDTO());
        assertEquals(1, ((AuthDeviceSwitchVO) service.getDeviceAuthSwitchVo().getResult()).getDeviceAuthSwitch());
        assertEquals(0, service.saveAuthDeviceDto(device("gw-a", "10.81.0.1")).getErrorCode());
        keptAndDropped("10.81.0.1", "10.81.0.2", "listed gw-a");

        // With one device stored, row 0 is gw-a. Moving it to .2 must make the filter keep .2 and
        // drop .1.
        service.updateAuthDevice(update(list(new Grid<>()).get(0).getDeviceId(), "gw-a", "10.81.0.2"));
        keptAndDropped("10.81.0.2", "10.81.0.1", "moved gw-a");

        service.disableDeviceAuth(new AuthDeviceSwitchDisableDTO());
        assertEquals(0, ((AuthDeviceSwitchVO) service.getDeviceAuthSwitchVo().getResult()).getDeviceAuthSwitch());
        PushedLogs.push(TLog.LOG_TYPE.SYSTEM, "10.81.0.1", 5, 1_000_000_100L, "auth off");
        PushedLogs.await(() -> PushedLogs.count(TLog.LOG_TYPE.SYSTEM, "detail = ?", "auth off") == 1);
    }

    /**
     * The unlisted log is pushed first and the wait is on the listed one. This relies on logs
     * being handled in push order, so that the zero count isn't read before the dropped log has
     * been processed.
     */
    private static void keptAndDropped(String listed, String unlisted, String detail) throws Exception {
        PushedLogs.push(TLog.LOG_TYPE.SYSTEM, unlisted, 5, 1_000_000_100L, detail + "-dropped");
        PushedLogs.push(TLog.LOG_TYPE.SYSTEM, listed, 5, 1_000_000_100L, detail + "-kept");
        PushedLogs.await(() -> PushedLogs.count(TLog.LOG_TYPE.SYSTEM, "detail = ?", detail + "-kept") == 1);
        assertEquals(0, PushedLogs.count(TLog.LOG_TYPE.SYSTEM, "detail = ?", detail + "-dropped"));
    }

    @Test
    void duplicatesAnswerTheirCodesAndWritesReloadTheList() {
        service.saveAuthDeviceDto(device("gw-a", "10.81.1.1"));
        service.saveAuthDeviceDto(device("gw-b", "10.81.1.2"));
        // A duplicate IP answers -83906 and a duplicate name -83907. The third call repeats both
        // gw-a's name and gw-b's IP and still gets -83906, so the IP check comes first.
        assertEquals(-83906, service.saveAuthDeviceDto(device("gw-c", "10.81.1.1")).getErrorCode());
        assertEquals(-83907, service.saveAuthDeviceDto(device("gw-a", "10.81.1.3")).getErrorCode());
        assertEquals(-83906, service.saveAuthDeviceDto(device("gw-a", "10.81.1.2")).getErrorCode());

        List<AuthDeviceVO> all = list(new Grid<>());
        // The listing puts the later-saved gw-b first, which is why a is read from index 1.
        assertEquals(Arrays.asList("gw-b", "gw-a"), all.stream().map(AuthDeviceVO::getDeviceName).collect(Collectors.toList()));
        int a = all.get(1).getDeviceId();
        int b = all.get(0).getDeviceId();

        Grid<Object> byIp = new Grid<>();
        byIp.addFilterOr("deviceIp", "1.2");
        assertEquals(Arrays.asList("gw-b"), list(byIp).stream().map(AuthDeviceVO::getDeviceName).collect(Collectors.toList()));
        Grid<Object> byName = new Grid<>();
        byName.addFilterOr("deviceName", "gw-a");
        assertEquals(Arrays.asList("10.81.1.1"), list(byName).stream().map(AuthDeviceVO::getDeviceIp).collect(Collectors.toList()));

        // An update gets the same codes only when it clashes with another device. Keeping a's own
        // name with a new IP succeeds.
        assertEquals(-83906, service.updateAuthDevice(update(a, "gw-a", "10.81.1.2")).getErrorCode());
        assertEquals(-83907, service.updateAuthDevice(update(a, "gw-b", "10.81.1.1")).getErrorCode());
        assertEquals(0, service.updateAuthDevice(update(a, "gw-a", "10.81.1.9")).getErrorCode());
        // An id that matches no device returns the SYSTEM_INTERNAL_ERROR constant itself.
        assertEquals(ApiResult.SYSTEM_INTERNAL_ERROR, service.updateAuthDevice(update(b + 1000, "gw-x", "10.81.1.8")));
        assertEquals("10.81.1.9", list(byName).get(0).getDeviceIp());

        AuthDeviceDeleteDTO delete = new AuthDeviceDeleteDTO();
        delete.setIds(Arrays.asList(b));
        service.deleteAuthDeviceList(delete);
        // Deleting the id list [b] leaves one device, and deleteAllAuthDevice then removes the
        // rest.
        assertEquals(1L, ((Grid<?>) service.findAll(new Grid<>()).getResult()).getTotal());
        service.deleteAllAuthDevice();
        assertEquals(0L, ((Grid<?>) service.findAll(new Grid<>()).getResult()).getTotal());
    }

    /**
     * The cast is unchecked and holds only while findAll fills the grid with AuthDeviceVO rows.
     */
    @SuppressWarnings("unchecked")
    private List<AuthDeviceVO> list(Grid<?> grid) {
        return ((Grid<AuthDeviceVO>) service.findAll(grid).getResult()).getList();
    }

    private static AuthDeviceCreateDTO device(String name, String ip) {
        AuthDeviceCreateDTO dto = new AuthDeviceCreateDTO();
        dto.setDeviceName(name);
        dto.setDeviceIp(ip);
        return dto;
    }

    private static AuthDeviceUpdateDTO update(Integer id, String name, String ip) {
        AuthDeviceUpdateDTO dto = new AuthDeviceUpdateDTO();
        dto.setDeviceId(id);
        dto.setDeviceName(name);
        dto.setDeviceIp(ip);
        return dto;
    }
}
