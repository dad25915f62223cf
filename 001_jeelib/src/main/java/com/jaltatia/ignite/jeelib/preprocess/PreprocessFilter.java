/*
 * Wraps every request once to tag it with a random request ID, time it, and log one summary line
 * after the rest of the chain finishes. The status in that line comes from the "error-result"
 * attribute that ResponseCheckAspect sets on failed results. The request body is read again from
 * the wrapper after the chain has run, so it can appear in the log.
 */
package com.jaltatia.ignite.jeelib.preprocess;

import com.jaltatia.ignite.jeelib.JeelibConfiguration;
import com.jaltatia.ignite.jeelib.domain.ApiResult;

import java.io.IOException;
import java.io.Reader;
import java.util.UUID;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;
import org.springframework.web.filter.OncePerRequestFilter;

@JeelibConfiguration
@Order(10)
@WebFilter(filterName = "preprocess-filter", urlPatterns = "/*")
public class PreprocessFilter extends OncePerRequestFilter {

    private Logger log = LoggerFactory.getLogger(PreprocessFilter.class);

    @Override
    protected void doFilterInternal(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, FilterChain filterChain) throws ServletException, IOException {

        // 记录访问起始时间
        long start = System.currentTimeMillis();

        // Request ID
        final String requestId = UUID.randomUUID().toString();
        // The ID is stored both as a request attribute and through TracerHelper, so later code can
        // reach it either way.
        httpServletRequest.setAttribute("request-id", requestId);

        TracerHelper.setRequestId(requestId);

        // Request Wrapper
        final BufferedServletRequestWrapper requestWrapper = new BufferedServletRequestWrapper(httpServletRequest);
        // The wrapper goes down the chain instead of the original request, and the body is read
        // from that same wrapper afterwards.
        filterChain.doFilter(requestWrapper, httpServletResponse);

        ApiResult result = (ApiResult)httpServletRequest.getAttribute("error-result");
        // With no error attribute the status is "SUCCESS". Otherwise it is the error code and
        // message joined by "|".
        String resultStr = result == null? "SUCCESS" : result.getErrorCode() + "|" + result.getMessage();
        log.info("[REQUEST-ID:{}] [ACCOUNT:{}, IP:{}], API cost: {}ms, status:{}, request : {}, params : {}",
                requestId,
                requestWrapper.getAttribute("account-name"),
                requestWrapper.getRemoteHost(),
                System.currentTimeMillis() - start,
                resultStr,
                requestWrapper.getRequestURI(),
                getParamString(requestWrapper.getReader()));

    }

    /**
     * Reads the reader in 4096-character chunks into a string and returns null on IOException. If
     * the reader is null, read throws and the return in finally discards that exception, so the
     * result is null.
     */
    private String getParamString(Reader reader) {
        try {
            final StringBuilder stringBuilder = new StringBuilder();
            long len = 0;

            final char[] buffer = new char[4096];
            int n;

            while (-1 != (n = reader.read(buffer))) {
                stringBuilder.append(buffer, 0, n);
                len += n;
            }

            // The total is compared only after everything has been read, so this check runs once
            // the whole string is already in memory.
            if (len > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("reader is too large.");
            }
            return stringBuilder.toString();
        } catch (IOException e) {
            return null;
        } finally {
            if (reader == null) {
                return null;
            }
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
