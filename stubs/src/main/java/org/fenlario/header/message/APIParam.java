// Stands in for the host: the checks the API mediator makes on a field of an API message.
package org.fenlario.header.message;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface APIParam {
    boolean required() default true;

    String[] validValues() default {};

    Class<?> resourceType() default Object.class;

    boolean successIfResourceNotExisting() default false;
}
