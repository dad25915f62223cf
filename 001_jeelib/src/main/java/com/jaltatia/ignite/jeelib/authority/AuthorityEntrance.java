package com.jaltatia.ignite.jeelib.authority;

import com.jaltatia.ignite.jeelib.domain.ApiResult;

public interface AuthorityEntrance {
	/**
	 * 通过System鉴权的方式 SYSTEM
	 * @param token
	 * @return
	 */
	default ApiResult checkToken(String token){
		return ApiResult.ACCOUNT_UNAUTHORIZED_ERROR;
	};

	/**
	 * 通过项目鉴权的方式 SYSTEM/APP
	 * @param token
	 * @param isAdmin
	 * @return
	 */
	default ApiResult checkToken(String token, boolean isAdmin){
		return ApiResult.ACCOUNT_UNAUTHORIZED_ERROR;
	}

	/**
	 * 检查项目和用户是否是绑定关系 APP
	 * @param projectId
	 * @param account
	 * @param isAdmin
	 * @return
	 */
	default ApiResult checkProjectBind(long projectId, String account, boolean isAdmin){
		return ApiResult.ACCOUNT_UNAUTHORIZED_ERROR;
	}
}
