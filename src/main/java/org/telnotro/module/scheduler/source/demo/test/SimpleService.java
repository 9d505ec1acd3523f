/*
 * Spring service bean whose two methods only log, with testMethod1 also printing the current time
 * in whole seconds.
 */
package org.telnotro.module.scheduler.source.demo.test;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Lookups by name must use service, not the class name.
 */
@Service("service")
public class SimpleService {
	private static final Logger logger = LoggerFactory.getLogger(SimpleService.class);

	public void testMethod1() {

		logger.info("testMethod1.......1");

		System.out.println("2--testMethod1......." + System.currentTimeMillis() / 1000);
	}

	public void testMethod2() {
		logger.info("testMethod2.......2");
	}

}
