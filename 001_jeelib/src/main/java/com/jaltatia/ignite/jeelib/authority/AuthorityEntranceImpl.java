/*
 * Fallback entrance in which every check returns ACCOUNT_UNAUTHORIZED_ERROR, so in token mode each
 * API-prefixed request is refused until an application bean replaces it.
 */
package com.jaltatia.ignite.jeelib.authority;

import com.jaltatia.ignite.jeelib.domain.ApiResult;

public class AuthorityEntranceImpl implements AuthorityEntrance{

	@Override
	public ApiResult checkToken(String token) {
		return ApiResult.ACCOUNT_UNAUTHORIZED_ERROR;
	}

	@Override
	public ApiResult checkToken(String token, boolean isAdmin) {
		return ApiResult.ACCOUNT_UNAUTHORIZED_ERROR;
	}

	@Override
	public ApiResult checkProjectBind(long projectId, String account, boolean isAdmin) {
		return ApiResult.ACCOUNT_UNAUTHORIZED_ERROR;
	}

}
