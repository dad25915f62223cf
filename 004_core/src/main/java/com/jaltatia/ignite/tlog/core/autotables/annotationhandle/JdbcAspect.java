/*
 * Spring AOP around-advice for methods marked with JdbcAop. Before the call runs, it builds grid
 * metadata from the called method's filter and order annotations and attaches it to the Grid
 * argument. The DAO query builder then reads that metadata to decide which request filters and
 * sort keys are allowed.
 */
package com.jaltatia.ignite.tlog.core.autotables.annotationhandle;

import com.jaltatia.ignite.jeelib.dao.GridMetadata;
import com.jaltatia.ignite.jeelib.domain.Grid;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class JdbcAspect {

    private static final Logger log = LoggerFactory.getLogger(JdbcAspect.class);

    @Pointcut("@annotation(com.jaltatia.ignite.tlog.core.autotables.annotationhandle.JdbcAop)")
    public void pointCut(){

    }

    @Around("pointCut()")
    public Object around(ProceedingJoinPoint point) throws Throwable{
        Signature signature = point.getSignature();
        MethodSignature methodSignature = (MethodSignature) signature;
        Method method =  methodSignature.getMethod();
        Object[] arguments = point.getArgs();
        // A one-element array lets the lambda below assign to it. With several Grid arguments the
        // last one wins; with none, the call proceeds unchanged.
        Grid[] grid = new Grid[1];
        Arrays.asList(arguments).stream().filter(argument -> {
            return argument instanceof Grid;
        }).forEach(argument -> grid[0] = (Grid)argument);

        if(grid[0] != null){
            // A fresh metadata object is built from the method on every intercepted call and set
            // on the same Grid instance that proceed() passes on.
            GridMetadata methodMetadata = new TestGridMetadataPostProcessor(method);
            grid[0].setGridMetadata(methodMetadata);
        }

        return point.proceed();
    }

}
