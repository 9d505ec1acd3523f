package org.telnotro.module.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.HashMap;

import net.sf.json.JSONArray;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.telnotro.WDK;
import org.telnotro.core.spring.SpringContext;
import org.telnotro.core.util.uPropeReader;
import org.telnotro.core.wql.core.bean.WQLObject;
import org.telnotro.module.scheduler.source.WDKScheduler;
import org.telnotro.module.scheduler.source.WDKSchedulerConcurrent;
import org.telnotro.module.scheduler.source.bean.JobBean;

/**
 * The scheduler module as WDK starts it (wdk_sched.properties: module.scheduler): wdk_scheduler rows scheduled by
 * SchedulerStart, runs logged in wdk_scheduler_log, WDKScheduler's controls, the distributed scheduler's JDBC store.
 * Test rows use schid "schedtest-*"; the seeded demo rows are only read.
 */
public class SchedulerTest {

	private static final String BAD = "schedtest-0bad", NEXT = "schedtest-1next", OFF = "schedtest-2off",
			DIST = "schedtest-dist";
	private static String started;

	private static Connection db() throws Exception {
		HashMap<String, String> p = uPropeReader.readAll("wdk");
		return DriverManager.getConnection(System.getProperty("db.WDK.url", p.get("db.WDK.url")), p.get("db.WDK.user"),
				p.get("db.WDK.password"));
	}

	private static void clean() throws Exception {
		try (Connection c = db(); Statement st = c.createStatement()) {
			st.executeUpdate("DELETE FROM wdk_scheduler WHERE schid LIKE 'schedtest-%'");
			st.executeUpdate("DELETE FROM wdk_scheduler_log WHERE schid LIKE 'schedtest-%'");
		}
	}

	/** Rows read by SchedulerStart in key order: a bad class first, then a good row, then one not started at boot. */
	@BeforeClass
	public static void start() throws Exception {
		clean();
		try (Connection c = db(); PreparedStatement ps = c.prepareStatement("INSERT INTO wdk_scheduler "
				+ "(schid, schtype, jobpath, cronexpress, bootmode, bootparam, status) VALUES (?, '0', ?, '0/1 * * * * ?', ?, ?, ?)")) {
			String[][] rows = { { BAD, "org.telnotro.NoSuchJob", "1", "", "0" },
					{ NEXT, "org.telnotro.module.scheduler.source.demo.NormalJobDemo", "1", "a=1;b=2", "0" },
					{ OFF, "org.telnotro.module.scheduler.source.demo.NormalJobDemo", "0", "", "1" } };
			for (String[] r : rows) {
				for (int i = 0; i < r.length; i++) {
					ps.setString(i + 1, r[i]);
				}
				ps.executeUpdate();
			}
		}
		started = WDK.getDateTime();
		System.setProperty("wdk.type", "wdk_sched");
		WDK.startup();
	}

	@AfterClass
	public static void stop() throws Exception {
		WDKScheduler.scheduler_remove(NEXT);
		WDKSchedulerConcurrent.scheduler_remove(DIST);
		clean();
	}

	private static String status(String schid) {
		return WQLObject.getWQLObject("wdk_scheduler").query("schid=?", new String[] { schid }, "schid")
				.getResultJSONArray(0).getJSONObject(0).getString("status");
	}

	/** Waits up to 15 s for a successful run of schid logged since the start. */
	private static void assertLogged(String schid) throws Exception {
		for (int i = 0; i < 30; i++) {
			JSONArray rows = WQLObject.getWQLObject("wdk_scheduler_log").query("schid=? and exec_startdt>=?",
					new String[] { schid, started }, "exec_startdt").getResultJSONArray(0);
			if (rows.size() > 0) {
				assertEquals("执行成功", rows.getJSONObject(0).getString("exec_result"));
				return;
			}
			Thread.sleep(500);
		}
		throw new AssertionError("no wdk_scheduler_log row for " + schid);
	}

	@Test
	public void seededJobsScheduledByTypeRunAndLog() throws Exception {
		assertEquals("1", status("NormalJobDemo"));
		assertEquals("1", status("ConcurrentJobDemo"));
		assertTrue(WDKScheduler.exist("NormalJobDemo"));
		assertFalse(WDKScheduler.exist("ConcurrentJobDemo"));
		assertTrue(WDKSchedulerConcurrent.scheduler.checkExists(new JobKey("ConcurrentJobDemo", "WDKSchedulerConcurrent")));
		assertLogged("NormalJobDemo");
	}

	@Test
	public void badRowDoesNotStopNextRow() throws Exception {
		assertEquals("0", status(BAD));
		assertFalse(WDKScheduler.exist(BAD));
		assertEquals("1", status(NEXT));
		assertEquals("0", status(OFF));
		assertFalse(WDKScheduler.exist(OFF));
		Scheduler local = (Scheduler) SpringContext.getBean("quartzFactoryBean");
		assertEquals("2", local.getJobDetail(new JobKey(NEXT, "WDKScheduler")).getJobDataMap().getString("b"));
	}

	/** The console's calls: pause, resume, remove, then add again from the row (state: 1 normal, 2 paused, 0 none). */
	@Test
	public void pauseResumeRemoveAdd() throws Exception {
		assertEquals(1, WDKScheduler.getJobState(NEXT));
		assertTrue(WDKScheduler.scheduler_pause(NEXT));
		assertEquals(2, WDKScheduler.getJobState(NEXT));
		assertTrue(WDKScheduler.scheduler_resume(NEXT));
		assertEquals(1, WDKScheduler.getJobState(NEXT));
		assertTrue(WDKScheduler.scheduler_remove(NEXT));
		assertFalse(WDKScheduler.exist(NEXT));
		assertEquals(0, WDKScheduler.getJobState(NEXT));
		assertFalse(WDKScheduler.scheduler_pause(NEXT));
		assertFalse(WDKScheduler.scheduler_resume(NEXT));
		assertTrue(WDKScheduler.scheduler_add(NEXT));
		assertEquals(1, WDKScheduler.getJobState(NEXT));
	}

	@Test
	public void distributedJobAddedRunsAndRemoved() throws Exception {
		JobBean jb = new JobBean();
		jb.setSchid(DIST);
		jb.setJobpath("org.telnotro.module.scheduler.source.demo.ConcurrentJobDemo");
		jb.setCronexpress("0/1 * * * * ?");
		assertTrue(WDKSchedulerConcurrent.addJob(jb));
		JobKey key = new JobKey(DIST, "WDKSchedulerConcurrent");
		assertTrue(WDKSchedulerConcurrent.scheduler.checkExists(key));
		assertLogged(DIST);
		assertTrue(WDKSchedulerConcurrent.scheduler_remove(DIST));
		assertFalse(WDKSchedulerConcurrent.scheduler.checkExists(key));
	}
}
