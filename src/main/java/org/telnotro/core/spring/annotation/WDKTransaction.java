/*
 * Declared exactly like LocalTransaction: Spring's @Transactional with rollback on any
 * RuntimeException, for methods or types.
 */
package org.telnotro.core.spring.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.transaction.annotation.Transactional;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.TYPE })
@Inherited
@Transactional(rollbackFor = {RuntimeException.class})
public @interface WDKTransaction {

}
