/*
 * Runtime method annotation that CacheLockContainer reads from the process override to configure
 * RedisLock. Both times are in milliseconds.
 */
package org.telnotro.core.cachelock.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface CacheLock
{
	// Put before the lock key with an underscore; prefix "order" and key "42" give
	// "order_42_lock".
	String prefix() default "";
	// 获取 lock 的超时时间
	int timeout() default 5000;
	// lock 的过期时间
	int expire() default 60000;
}
