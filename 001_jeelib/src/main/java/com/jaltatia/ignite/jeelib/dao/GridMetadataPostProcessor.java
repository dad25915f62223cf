/*
 * Attaches per-method grid query settings, read from annotations on repository methods, to Grid
 * arguments as repositories are called. postProcess registers one shared interceptor on every
 * repository proxy. On each call, that interceptor looks for a Grid argument. The first time it
 * meets an invoked Method it builds a DefaultGridMetadata for it and caches it, then sets the
 * metadata on the Grid before the call proceeds. The cache is a single map keyed by Method, shared
 * by all repositories and threads, and getGridmeta reads that same map.
 */
package com.jaltatia.ignite.jeelib.dao;

import com.jaltatia.ignite.jeelib.domain.Grid;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.factory.BeanClassLoaderAware;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.data.repository.core.RepositoryInformation;
import org.springframework.data.repository.core.support.RepositoryProxyPostProcessor;
import org.springframework.util.Assert;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

public class GridMetadataPostProcessor implements RepositoryProxyPostProcessor, BeanClassLoaderAware {

    private ClassLoader classLoader = ClassUtils.getDefaultClassLoader();

    /**
     * Returns null for a method that has not yet been called with a Grid argument, because entries
     * are only created inside invoke.
     */
    public GridMetadata getGridmeta(Method method) {
        return GridMetadataPopulatingMethodInterceptor.INSTANCE.metadataCache.get(method);
    }

    @Override
    public void setBeanClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    @Override
    public void postProcess(ProxyFactory factory, RepositoryInformation repositoryInformation) {
        // The enum singleton is added to every proxy, so all repositories fill and read one cache.
        factory.addAdvice(GridMetadataPopulatingMethodInterceptor.INSTANCE);
    }

    enum GridMetadataPopulatingMethodInterceptor implements MethodInterceptor {
        INSTANCE;

        /**
         * Entries are never removed; there is at most one per repository Method that has been
         * called with a Grid.
         */
        private final ConcurrentMap<Method, GridMetadata> metadataCache = new ConcurrentHashMap<>();

        @Override
        public Object invoke(MethodInvocation invocation) throws Throwable {
            Method method = invocation.getMethod();
            Object[] arguments = invocation.getArguments();

            // attach the method's cached grid metadata to the last Grid argument, if any
            final Grid[] grid = new Grid[1];
            // forEach overwrites the slot, so with several Grid arguments only the last one
            // receives metadata; the one-element array lets the lambda assign it.
            Arrays.asList(arguments).stream().filter(arg->arg instanceof Grid).forEach(arg->{
                grid[0] = (Grid) arg;
            });
            if(grid[0] != null) {
                GridMetadata gridMetadata = metadataCache.get(method);
                // Two threads can both miss here and build metadata; putIfAbsent keeps the first
                // in the cache, and the other thread's Grid gets its own instance built from the
                // same annotations.
                if(gridMetadata == null) {
                    gridMetadata = new DefaultGridMetadata(method);
                    metadataCache.putIfAbsent(method, gridMetadata);
                }
                grid[0].setGridMetadata(gridMetadata);
            }
            // The call proceeds whether or not a Grid was found.
            return invocation.proceed();
        }
    }

    public static class DefaultGridMetadata implements GridMetadata {

        private List<Element> filterAnd;
        private List<Element> filterOr;
        private Map<String, String> order;
        private boolean distinct;

        /**
         * Annotations are read once here; the cached instance is then handed to every Grid passed
         * to the method.
         */
        DefaultGridMetadata(Method method) {
            Assert.notNull(method, "Method must not be null!");
            filterAnd = Arrays.asList(getGridFilterAnd(method));
            filterOr = Arrays.asList(getGridFilterOr(method));
            order = getGridOrder(method);
            distinct = getDistinct(method);
        }

        private Element[] getGridFilterAnd(Method method) {
            GridFilterAnd filterAnd = AnnotatedElementUtils.findMergedAnnotation(method, GridFilterAnd.class);
            // findMergedAnnotation also finds the annotation when it is used as a meta-annotation;
            // getValue reads its value attribute, and an absent annotation gives an empty array,
            // so the list is empty rather than null.
            return filterAnd == null ? new Element[0] : (Element[]) AnnotationUtils.getValue(filterAnd);
        }

        private Element[] getGridFilterOr(Method method) {
            GridFilterOr filterOr = AnnotatedElementUtils.findMergedAnnotation(method, GridFilterOr.class);
            return filterOr == null ? new Element[0] : (Element[]) AnnotationUtils.getValue(filterOr);
        }

        private Map<String, String> getGridOrder(Method method) {
            Map<String, String> order = new HashMap<>();
            GridOrder orderAnn = AnnotatedElementUtils.findMergedAnnotation(method, GridOrder.class);
            if(orderAnn != null) {
                // Blank entries are skipped, so the default value of a single empty string adds
                // nothing, and each name maps to itself. Example: value {"id"} with alias {name
                // "create_time", alias "createTime"} gives {id=id, createTime=create_time}.
                String[] value = (String[]) AnnotationUtils.getValue(orderAnn);
                if(value != null) {
                    Arrays.asList(value).stream().filter(o -> !StringUtils.isEmpty(o)).forEach(property -> {
                        order.put(property, property);
                    });
                }

                // Alias entries are put after plain names, so an alias equal to a listed name
                // replaces that name's mapping.
                Element[] element = (Element[]) AnnotationUtils.getValue(orderAnn, "alias");
                if(element != null) {
                    Arrays.asList(element).forEach(e->{
                        order.put(e.alias(), e.name());
                    });
                }
            }
            return order;
        }

        private boolean getDistinct(Method method){
            GridFilterDistinct distinct = AnnotatedElementUtils.findMergedAnnotation(method, GridFilterDistinct.class);
            if(distinct != null) {
                return true;
            }
            return false;
        }


        @Override
        public List<Element> getFilterAnd() {
            return filterAnd;
        }

        @Override
        public List<Element> getFilterOr() {
            return filterOr;
        }

        @Override
        public Map<String, String> getOrder() {
            return order;
        }

        @Override
        public boolean getDistinct() {
            return distinct;
        }
    }
}
