/*
 * Binds a cloud username and token to the request thread through TokenUtil. In SESSION mode both
 * come from a valid AuthoritySession; in any other mode the token is the "token" request parameter
 * and the username is null. After the chain returns, a session whose token was cleared during the
 * request is invalidated. The thread slot is emptied in every case.
 */
package com.jaltatia.ignite.jeelib.basecloud;

import com.jaltatia.ignite.jeelib.authority.AuthorityFilter;
import com.jaltatia.ignite.jeelib.authority.AuthorityProperties;
import com.jaltatia.ignite.jeelib.authority.AuthoritySession;
import com.jaltatia.ignite.jeelib.authority.EnableAuthority;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.web.filter.OncePerRequestFilter;

@WebFilter(filterName = "token-filter", urlPatterns = { "/*" })
@Order(22)
public class TokenFilter extends OncePerRequestFilter {
    // The logger is named after AuthorityFilter, so these messages appear under that class.
    Logger logger = LoggerFactory.getLogger(AuthorityFilter.class);

    @Autowired
    private AuthorityProperties properties;

    @Override
    protected void doFilterInternal(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
                                    FilterChain filterChain) throws ServletException, IOException {
        // The session is read before the mode check because it is also needed after the chain
        // runs.
        AuthoritySession session = (AuthoritySession) httpServletRequest.getAttribute("account-session");
        if (properties.getAuthMode().equals(EnableAuthority.AuthMode.SESSION)) {

            if (session != null && session.isValid()) {
                String token = (String) session.getAttr("token");
                String cloudUsername = (String) session.getAttr("cloudUserName");
                logger.debug("get token for thread, cloudUsername = " + cloudUsername);
                TokenUtil.setToken(new TokenUtil.UserToken(cloudUsername, token));
            }
        } else { // token 配置
            TokenUtil.setToken(new TokenUtil.UserToken(null, httpServletRequest.getParameter("token")));// token配置时直接取出token
        }
        try {
            filterChain.doFilter(httpServletRequest, httpServletResponse);
            // A null token here comes from deleteToken during the request or from no token being
            // set, for example when the session is invalid. Either way, an existing session is
            // invalidated.
            if (null == TokenUtil.getToken() && null != session) {
                session.invalidate();
            }
        } finally {
            // The thread is pooled: the next request on it must not act with this request's token.
            TokenUtil.setToken(null);
        }
    }
}
