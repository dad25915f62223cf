package com.jaltatia.ignite.tlog.core.dao;

import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.jeelib.domain.Pair;
import com.jaltatia.ignite.tlog.core.domain.bean.AuthDevice;
import com.jaltatia.ignite.tlog.core.domain.bean.InnerLog;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * jeelib's grid query as the service's repositories declare it: @GridFilterOr on the device list,
 * @GridFilterAnd on the inner logs, @GridOrder on both.
 */
@SpringBootTest
class GridQueryTest {

    private static final int T = 2_000_000;

    @Autowired
    private AuthDeviceRepository devices;
    @Autowired
    private InnerLogRepository innerLogs;

    private static <T> List<String> read(Grid<T> grid, Function<T, String> field) {
        return grid.getList().stream().map(field).collect(Collectors.toList());
    }

    @Test
    void filtersJoinByAndOrLikeAndSortAsDeclared() {
        List<AuthDevice> saved = devices.saveAll(List.of(device("gq-alpha", "10.177.0.1"),
                device("gq-beta", "10.177.0.2"), device("gx-gamma", "10.177.9.9"), device("gx-delta", "10.178.0.4")));
        // or: a device is kept when its name or its ip contains the text
        Grid<AuthDevice> byNameOrIp = new Grid<>(0, 10);
        byNameOrIp.addFilterOr("deviceName", "gq-");
        byNameOrIp.addFilterOr("deviceIp", "10.177.9.");
        byNameOrIp.addOrder("id", "desc");
        assertEquals(List.of("gx-gamma", "gq-beta", "gq-alpha"), read(devices.findAll(byNameOrIp), AuthDevice::getDeviceName));
        byNameOrIp.getSort().set(0, new Pair("id", "asc"));
        assertEquals(List.of("gq-alpha", "gq-beta", "gx-gamma"), read(devices.findAll(byNameOrIp), AuthDevice::getDeviceName));
        // start is a row offset, also off a page boundary
        byNameOrIp.setStart(1);
        byNameOrIp.setLimit(2);
        assertEquals(List.of("gq-beta", "gx-gamma"), read(devices.findAll(byNameOrIp), AuthDevice::getDeviceName));

        List<InnerLog> logs = innerLogs.saveAll(List.of(innerLog("gq-admin", T + 1), innerLog("gq-admin", T + 5),
                innerLog("gq-ops", T + 3), innerLog("root", T + 2)));
        // and: the user contains the text and the time lies in the range, both ends included
        Grid<InnerLog> byUserAndTime = new Grid<>(0, 10);
        byUserAndTime.addFilterAnd("user", "gq-");
        byUserAndTime.addFilterAnd("startTime", String.valueOf(T + 2));
        byUserAndTime.addFilterAnd("endTime", String.valueOf(T + 5));
        byUserAndTime.addOrder("id", "desc");
        assertEquals(List.of("gq-ops", "gq-admin"), read(innerLogs.findAll(byUserAndTime), InnerLog::getUser));
        // an empty text adds no filter
        byUserAndTime.addFilterAnd("user", "");
        assertEquals(List.of("root", "gq-ops", "gq-admin"), read(innerLogs.findAll(byUserAndTime), InnerLog::getUser));

        devices.deleteAll(saved);
        innerLogs.deleteAll(logs);
    }

    private static AuthDevice device(String name, String ip) {
        AuthDevice device = new AuthDevice();
        device.setDeviceName(name);
        device.setDeviceIp(ip);
        return device;
    }

    private static InnerLog innerLog(String user, int time) {
        InnerLog log = new InnerLog();
        log.setUser(user);
        log.setTime(time);
        log.setContent("grid query");
        log.setType(0);
        return log;
    }
}
