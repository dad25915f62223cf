/*
 * Holds the settings AuthorityRegister copies from EnableAuthority, and answers whether a URL
 * falls under the API prefixes the filter guards.
 */
package com.jaltatia.ignite.jeelib.authority;

public class AuthorityProperties{
	private String[] apiUrlPrefix;
	private EnableAuthority.AuthMode authMode;
	private String tokenName;

	public EnableAuthority.AuthMode getAuthMode() {
		return authMode;
	}

	public void setAuthMode(EnableAuthority.AuthMode authMode) {
		this.authMode = authMode;
	}

	public String getTokenName() {
		return tokenName;
	}

	public void setTokenName(String tokenName) {
		this.tokenName = tokenName;
	}

	public String[] getApiUrlPrefix() {
		return apiUrlPrefix;
	}
	public void setApiUrlPrefix(String[] apiUrlPrefix){
		this.apiUrlPrefix = apiUrlPrefix;
	}
	/**
	 * 判断是否为API调用
	 * @param url 请求地址
	 * @return true / false
	 */
	public boolean isApiUrlPrefix(String url){
		if(url == null)
			return false;
		if (apiUrlPrefix == null || apiUrlPrefix.length == 0)
            return false;
        // Plain prefix test where the first hit wins: with prefix /tums/, /tums/users matches but
        // /tums does not. A null or empty prefix list guards nothing.
        for (int i = 0; i < apiUrlPrefix.length; i++) {
            if (url.startsWith(apiUrlPrefix[i])) {
                return true;
            }
        }
        return false;
	}
}
