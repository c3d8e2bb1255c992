// Stands in for the host: finds the node's classes on the class path.
package org.fenlario.management;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.core.type.filter.AssignableTypeFilter;
import org.springframework.core.type.filter.TypeFilter;
import org.springframework.util.ClassUtils;

public class Scan {
    private static List<Class<?>> find(TypeFilter filter) {
        ClassPathScanningCandidateComponentProvider p = new ClassPathScanningCandidateComponentProvider(false);
        p.addIncludeFilter(filter);
        return p.findCandidateComponents("org.fenlario").stream()
                .map(bd -> ClassUtils.resolveClassName(bd.getBeanClassName(), Scan.class.getClassLoader()))
                .collect(Collectors.toList());
    }

    public static List<Class<?>> annotated(Class<? extends Annotation> annotation) {
        return find(new AnnotationTypeFilter(annotation));
    }

    public static List<Class<?>> subclasses(Class<?> type) {
        return find(new AssignableTypeFilter(type));
    }
}
