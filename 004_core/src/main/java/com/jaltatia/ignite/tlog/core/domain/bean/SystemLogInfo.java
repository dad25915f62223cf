package com.jaltatia.ignite.tlog.core.domain.bean;

import lombok.Value;

/**
 * User and place of an online user, cached by MAC; not an entity.
 */
@Value
public class SystemLogInfo {
    String user;
    String place;
}
