/*
 * Lets code read a row's source IP and set its user fields.
 */
package com.jaltatia.ignite.tlog.core.autotables.dao.model;

public interface IpUserRw {

    String getSrcIp();

    void setUser(String user);

    void setRealName(String realName);

}
