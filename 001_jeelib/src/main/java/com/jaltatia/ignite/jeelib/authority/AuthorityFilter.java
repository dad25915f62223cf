/*
 * Guards requests whose URI starts with a configured API prefix, once per request, and lets all
 * others pass untouched. In session mode it checks the Redis-backed session named by the
 * JSESSIONID cookie against the level PermissionManager recorded for the URI. In any other mode it
 * hands a request-parameter token to the AuthorityEntrance. On success the chain continues; on
 * failure the result is written as JSON and the chain stops.
 */
package com.jaltatia.ignite.jeelib.authority;

import com.jaltatia.ignite.jeelib.common.Errors;
import com.jaltatia.ignite.jeelib.domain.ApiResult;
import com.jaltatia.ignite.jeelib.utils.JsonUtils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.util.StringUtils;
import org.springframework.web.filter.OncePerRequestFilter;

@Order(20)
@WebFilter(filterName = "authority-filter", urlPatterns = { "/*" })
public class AuthorityFilter extends OncePerRequestFilter {
    Logger log = LoggerFactory.getLogger(AuthorityFilter.class);

	@Autowired
	AuthorityEntrance authorityEntrance;

	@Autowired(required = false)
	AuthoritySessionManager sessionManager;

	@Autowired
	AuthorityProperties authorityProperties;

    @Override
    protected void doFilterInternal(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
            FilterChain filterChain) throws ServletException, IOException {

        String uri = httpServletRequest.getRequestURI();
        if (authorityProperties.isApiUrlPrefix(uri)) {
            ApiResult apiResult;
            // Any mode other than SESSION, including a null mode, takes the token path.
            if(EnableAuthority.AuthMode.SESSION.equals(authorityProperties.getAuthMode())){
                apiResult = processSessionMode(httpServletRequest);
            } else{
                apiResult = processTokenMode(httpServletRequest);
            }
            if (apiResult.isSuccess()) {
                filterChain.doFilter(httpServletRequest, httpServletResponse);
            } else {
                response(httpServletRequest, httpServletResponse, apiResult);
            }
        } else {
            filterChain.doFilter(httpServletRequest, httpServletResponse);
        }
    }

    private ApiResult processSessionMode(HttpServletRequest request){
        // The lookup is an exact match of the raw URI against stored mapping patterns. A URI not
        // stored as-is, such as one reached through a path variable, is therefore treated as USER
        // and needs a session.
        Integer permission = PermissionManager.getPermission(request.getRequestURI());
        if (permission == null) {
            permission = ApiPermission.USER;
        }
        // 对环境中没有SessionManager时不作处理
        if (sessionManager == null) {
            return ApiResult.SUCCESS;
        }

        // Account APIs pass without a session, whatever their level bits say.
        if (PermissionManager.isAccountApi(permission) || PermissionManager.isIgnore(permission)) {
            return ApiResult.SUCCESS;
        } else if (PermissionManager.isUser(permission) || PermissionManager.isAdmin(permission)) {
            // JSESSIONID -> redisson: name -> creationTime
            String jsessionId = getJSessionId(request);
            // A missing cookie gives a null id, which the session keeps and which then fails the
            // token check below.
            AuthoritySession session = sessionManager.createSession(jsessionId);
            String token = session.getId();
            if (token == null || !session.isValid()) {
                return new ApiResult(Errors.ACCOUNT_UNAUTHORIZED_ERROR);
            }
            // Refreshes the stored access times and expiry before the request continues; the
            // attributes set next expose the user name, session and level to later code.
            session.access();
            request.setAttribute("account-name", session.getAttr("cloudUserName"));
            request.setAttribute("account-session", session);
            request.setAttribute("api-permission", permission);
        }
        return ApiResult.SUCCESS;
    }

    private ApiResult processTokenMode(HttpServletRequest request){
		String token = getToken(request);
		return authorityEntrance.checkToken(token);
	}

    // Reached only for failures here. The JSON body is written without changing the response
    // status, and the result is also left on the request under error-result.
    private void response(HttpServletRequest request, HttpServletResponse response, ApiResult result) throws IOException {
        if (!result.isSuccess()) {
            request.setAttribute("error-result", result);
        }
        response.getWriter().write(JsonUtils.bean2Json(result));
        response.getWriter().flush();
    }

    // Takes the first JSESSIONID value made of letters, digits and hyphens: from "a=1;
    // JSESSIONID=AB-12; b=2" it returns AB-12.
    private static Pattern JSID = Pattern.compile("JSESSIONID=([A-Za-z0-9-]+)");

    private String getJSessionId(HttpServletRequest request) {
        String cookie = request.getHeader("Cookie");
        if (cookie == null) {
            return null;
        }
        Matcher matcher = JSID.matcher(cookie);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

	private String getToken(HttpServletRequest request) {
		// Uses the configured token name when non-empty, otherwise the parameter named token.
		String tokenName = "token";
		if(!StringUtils.isEmpty(authorityProperties.getTokenName())){
			tokenName = authorityProperties.getTokenName();
		}
		return request.getParameter(tokenName);
	}
}
