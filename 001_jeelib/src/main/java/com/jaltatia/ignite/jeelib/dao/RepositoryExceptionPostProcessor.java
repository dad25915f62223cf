/*
 * Converts Spring data-access exceptions thrown by repository methods into RepositoryException.
 * postProcess adds one shared interceptor to each repository proxy. The interceptor runs the rest
 * of the call. When that call throws one of the listed DataAccessException types, or a subclass of
 * one, it rethrows a RepositoryException carrying Errors.UNKNOWN_ERROR, with the original
 * exception as its cause.
 */
package com.jaltatia.ignite.jeelib.dao;

import com.jaltatia.ignite.jeelib.common.Errors;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.dao.CleanupFailureDataAccessException;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.dao.DeadlockLoserDataAccessException;
import org.springframework.dao.IncorrectUpdateSemanticsDataAccessException;
import org.springframework.dao.InvalidDataAccessApiUsageException;
import org.springframework.dao.InvalidDataAccessResourceUsageException;
import org.springframework.dao.OptimisticLockingFailureException;
import org.springframework.dao.TypeMismatchDataAccessException;
import org.springframework.dao.UncategorizedDataAccessException;
import org.springframework.data.repository.core.RepositoryInformation;
import org.springframework.data.repository.core.support.RepositoryProxyPostProcessor;

public class RepositoryExceptionPostProcessor implements RepositoryProxyPostProcessor {
    @Override
    public void postProcess(ProxyFactory factory, RepositoryInformation repositoryInformation) {
        // The enum constant is one stateless instance shared by every proxy.
        factory.addAdvice(RepositoryExceptionPopulatingMethodInterceptor.INSTANCE);
    }

    enum RepositoryExceptionPopulatingMethodInterceptor implements MethodInterceptor {
        INSTANCE;

        @Override
        public Object invoke(MethodInvocation invocation) throws Throwable {
            try {
                // Anything not listed below, including other DataAccessException types and checked
                // exceptions, propagates unchanged; a normal return value passes through as is.
                return invocation.proceed();
            } catch (TypeMismatchDataAccessException e) {
                throw new RepositoryException(Errors.UNKNOWN_ERROR, e);
            } catch (CleanupFailureDataAccessException e) {
                throw new RepositoryException(Errors.UNKNOWN_ERROR, e);
            } catch (DataAccessResourceFailureException e) {
                throw new RepositoryException(Errors.UNKNOWN_ERROR, e);
            } catch (DataIntegrityViolationException e) {
                throw new RepositoryException(Errors.UNKNOWN_ERROR, e);
            } catch (DeadlockLoserDataAccessException e) {
                throw new RepositoryException(Errors.UNKNOWN_ERROR, e);
            } catch (IncorrectUpdateSemanticsDataAccessException e) {
                throw new RepositoryException(Errors.UNKNOWN_ERROR, e);
            } catch (InvalidDataAccessApiUsageException e) {
                throw new RepositoryException(Errors.UNKNOWN_ERROR, e);
            } catch (InvalidDataAccessResourceUsageException e) {
                throw new RepositoryException(Errors.UNKNOWN_ERROR, e);
            } catch (OptimisticLockingFailureException e) {
                throw new RepositoryException(Errors.UNKNOWN_ERROR, e);
            } catch (DataRetrievalFailureException e) {
                throw new RepositoryException(Errors.UNKNOWN_ERROR, e);
            } catch (UncategorizedDataAccessException e) {
                throw new RepositoryException(Errors.UNKNOWN_ERROR, e);
            }
        }
    }
}
