/*
 * Wraps controller methods annotated with ResponseBody, turning any thrown error into
 * SYSTEM_INTERNAL_ERROR. Any unsuccessful result is stored as the "error-result" request
 * attribute, which PreprocessFilter reads for its log line.
 */
package com.jaltatia.ignite.jeelib.preprocess;

import com.jaltatia.ignite.jeelib.domain.ApiResult;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Order(10)
@Aspect
public class ResponseCheckAspect {

    private Logger logger = LoggerFactory.getLogger(ResponseCheckAspect.class);

    /**
     * Matches every method in any package under com.jaltatia that has a "controller" segment.
     */
    @Pointcut("execution(* com.jaltatia..controller..*(..))")
    public void responseCheckPointcut() {
    }


    @Around("responseCheckPointcut() && @annotation(org.springframework.web.bind.annotation.ResponseBody)")
    public ApiResult responseCheck(ProceedingJoinPoint joinPoint) {
        ApiResult result;
        try {
            // The cast is inside the try, so a method that returns something other than ApiResult
            // also ends up as SYSTEM_INTERNAL_ERROR.
            result = (ApiResult) joinPoint.proceed();
        } catch (Throwable e) {
            logger.error(e.getMessage());
            result = ApiResult.SYSTEM_INTERNAL_ERROR;
        }

        // 失败结果供请求日志输出状态
        if(!result.isSuccess()) {
            // Uses the request bound to the current thread, which is the same request object
            // PreprocessFilter reads after the chain.
            ServletRequestAttributes request = (ServletRequestAttributes)RequestContextHolder.getRequestAttributes();
            request.getRequest().setAttribute("error-result", result);
        }

        return result;
    }

}
