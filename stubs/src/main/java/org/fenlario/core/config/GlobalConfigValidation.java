// Stands in for the host: the checks a new value of a setting must pass.
package org.fenlario.core.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface GlobalConfigValidation {
    String[] validValues() default {};

    boolean notNull() default true;

    boolean notEmpty() default true;

    long min() default Long.MIN_VALUE;

    long max() default Long.MAX_VALUE;
}
