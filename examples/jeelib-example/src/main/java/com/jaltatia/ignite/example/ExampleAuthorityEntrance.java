package com.jaltatia.ignite.example;

import com.jaltatia.ignite.jeelib.authority.AuthorityEntrance;
import com.jaltatia.ignite.jeelib.domain.ApiResult;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The host's answers to jeelib: which API token is valid and which account may use which project.
 */
@Component
public class ExampleAuthorityEntrance implements AuthorityEntrance {
    @Value("${example.api-token}")
    private String apiToken;

    @Value("${example.project-owner}")
    private String projectOwner;

    @Override
    public ApiResult checkToken(String token) {
        return apiToken.equals(token) ? ApiResult.SUCCESS : ApiResult.ACCOUNT_UNAUTHORIZED_ERROR;
    }

    /**
     * Project 1 belongs to the configured owner; admins may use every project.
     */
    @Override
    public ApiResult checkProjectBind(long projectId, String account, boolean isAdmin) {
        return isAdmin || (projectId == 1 && projectOwner.equals(account)) ? ApiResult.SUCCESS : ApiResult.ACCOUNT_UNAUTHORIZED_ERROR;
    }
}
