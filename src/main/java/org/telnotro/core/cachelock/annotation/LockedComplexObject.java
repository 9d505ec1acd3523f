/*
 * Runtime annotation for method parameters that carries one field name, empty by default.
 */
package org.telnotro.core.cachelock.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * field 指定需要锁定的 lock 字段
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface LockedComplexObject {
	String field() default "";
}
