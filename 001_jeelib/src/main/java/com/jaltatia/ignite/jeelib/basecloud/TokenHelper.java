/*
 * Contract for storing, reading and deleting a cloud username and token id.
 */
package com.jaltatia.ignite.jeelib.basecloud;

public interface TokenHelper {


    void setToken(String cloudUsername, String tokenId);

    /**
     * will return token id
     */
    String getToken();

    void deleteToken();

    String getCloudUsername();

}
