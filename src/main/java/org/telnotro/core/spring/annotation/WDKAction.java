/*
 * Marks a method or class as an action under a given name, kept at runtime so reflection can read
 * it.
 */
package org.telnotro.core.spring.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * Action 注解
 * 
 * 例如: {@code @WDKAction(name="query_order")}
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.TYPE })
@Inherited
public @interface WDKAction {
	// There is no default, so every use must supply a name.
	String name() ;
}
