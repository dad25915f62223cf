/*
 * Reads a method's GridFilterAnd, GridFilterOr, GridOrder and GridFilterDistinct annotations once,
 * at construction, and exposes them as GridMetadata. Spring's merged-annotation lookup is used, so
 * each attribute is taken from the annotation as found on the method after merging. A missing
 * annotation yields an empty list, an empty map or false, never null, so callers can iterate the
 * results without null checks.
 */
package com.jaltatia.ignite.tlog.core.autotables.annotationhandle;

import com.jaltatia.ignite.jeelib.dao.Element;
import com.jaltatia.ignite.jeelib.dao.GridFilterAnd;
import com.jaltatia.ignite.jeelib.dao.GridFilterDistinct;
import com.jaltatia.ignite.jeelib.dao.GridFilterOr;
import com.jaltatia.ignite.jeelib.dao.GridMetadata;
import com.jaltatia.ignite.jeelib.dao.GridOrder;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class TestGridMetadataPostProcessor implements GridMetadata {

    private List<Element> filterAnd;
    private List<Element> filterOr;
    private Map<String, String> order;
    private boolean distinct;

    TestGridMetadataPostProcessor(Method method) {
        Assert.notNull(method, "Method must not be null!");
        // Arrays.asList gives fixed-size lists backed by the annotation arrays, so callers cannot
        // add or remove entries.
        this.filterAnd = Arrays.asList(this.getGridFilterAnd(method));
        this.filterOr = Arrays.asList(this.getGridFilterOr(method));
        this.order = this.getGridOrder(method);
        this.distinct = this.getDistinct(method);
    }

    private Element[] getGridFilterAnd(Method method) {
        GridFilterAnd annotation = AnnotatedElementUtils.findMergedAnnotation(method, GridFilterAnd.class);
        // getValue without an attribute name reads the annotation's value attribute, which here is
        // the Element array.
        return annotation == null ? new Element[0] : (Element[]) AnnotationUtils.getValue(annotation);
    }

    private Element[] getGridFilterOr(Method method) {
        GridFilterOr annotation = AnnotatedElementUtils.findMergedAnnotation(method, GridFilterOr.class);
        return annotation == null ? new Element[0] : (Element[]) AnnotationUtils.getValue(annotation);
    }

    private Map<String, String> getGridOrder(Method method) {
        Map<String, String> order = new HashMap<>();
        GridOrder annotation = AnnotatedElementUtils.findMergedAnnotation(method, GridOrder.class);
        if(annotation != null){
                String[] value = (String[])AnnotationUtils.getValue(annotation);
                if(value != null) {
                    Arrays.asList(value).stream().filter(s -> !StringUtils.isEmpty(s)).forEach(s -> {
                        order.put(s, s);
                    });
                }
                Element[] element = (Element[])AnnotationUtils.getValue(annotation, "alias");
                if(element != null) {
                    Arrays.asList(element).forEach(e -> {
                        order.put(e.alias(), e.name());
                    });
                }
        }
        return order;
    }

    private boolean getDistinct(Method method) {
        GridFilterDistinct annotation = AnnotatedElementUtils.findMergedAnnotation(method, GridFilterDistinct.class);
        // Only the presence of the annotation matters; none of its attributes are read.
        return annotation != null;
    }

    @Override
    public List<Element> getFilterAnd() {
        return this.filterAnd;
    }

    public List<Element> getFilterOr() {
        return this.filterOr;
    }

    @Override
    public Map<String, String> getOrder() {
        return this.order;
    }

    public boolean getDistinct() {
        return this.distinct;
    }

    @Override
    public String toString() {
        return "TestGridMetadataPostProcessor{filterAnd=" + this.filterAnd + ", filterOr=" + this.filterOr + ", order=" + this.order + ", distinct=" + this.distinct + '}';
    }
}
