/*
 * Lets code set a row's user and place fields together.
 */
package com.jaltatia.ignite.tlog.core.autotables.dao.model;

public interface UserPlaceRw {

    void setUser(String user);

    void setPlace(String place);
}
