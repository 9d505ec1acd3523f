package org.telnotro.module.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.telnotro.WebTestServer.text;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.HashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.telnotro.WDK;
import org.telnotro.WebTestServer;
import org.telnotro.core.spring.SpringContext;
import org.telnotro.core.util.uPropeReader;
import org.telnotro.core.wql.core.bean.WQLObject;
import org.telnotro.module.scheduler.source.WDKScheduler;
import org.telnotro.module.scheduler.source.WDKSchedulerConcurrent;

/**
 * The scheduler module as WDK starts it in an embedded Jetty with the real web.xml (wdk_sched.properties:
 * module.scheduler and module.console): wdk_scheduler rows scheduled by SchedulerStart, runs logged in
 * wdk_scheduler_log, and the console's scheduler_load / scheduler_oper on both schedulers.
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
				+ "(schid, schtype, jobpath, cronexpress, bootmode, bootparam, status) VALUES (?, ?, ?, '0/1 * * * * ?', ?, ?, ?)")) {
			String demo = "org.telnotro.module.scheduler.source.demo.";
			String[][] rows = { { BAD, "0", "org.telnotro.NoSuchJob", "1", "", "0" },
					{ NEXT, "0", demo + "NormalJobDemo", "1", "a=1;b=2", "0" },
					{ OFF, "0", demo + "NormalJobDemo", "0", "", "1" }, { DIST, "1", demo + "ConcurrentJobDemo", "0", "", "0" } };
			for (String[] r : rows) {
				for (int i = 0; i < r.length; i++) {
					ps.setString(i + 1, r[i]);
				}
				ps.executeUpdate();
			}
		}
		started = WDK.getDateTime();
		WebTestServer.start("wdk_sched", false);
	}

	@AfterClass
	public static void stop() throws Exception {
		WDKScheduler.scheduler_remove(NEXT);
		WDKSchedulerConcurrent.scheduler_remove(DIST);
		clean();
		WebTestServer.stop();
	}

	/** GET /wdk?action=wdk.pub&method=M&query as the console page calls it */
	private static String call(String method, String query) throws Exception {
		return text(WebTestServer.call(method, query, null));
	}

	private static String oper(String oper, String schtype, String schid) throws Exception {
		return JSONObject.fromObject(call("scheduler_oper", "oper=" + oper + "&schtype=" + schtype + "&schid=" + schid))
				.getString("code");
	}

	/** The buttons scheduler_load shows for schid */
	private static String buttons(String schid) throws Exception {
		JSONArray rows = JSONArray.fromObject(call("scheduler_load", ""));
		for (int i = 0; i < rows.size(); i++) {
			if (schid.equals(rows.getJSONObject(i).getString("schid"))) {
				return rows.getJSONObject(i).getString("oper");
			}
		}
		throw new AssertionError("scheduler_load has no row " + schid);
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

	/** A running job offers pause, a paused one resume, a removed one neither; start adds it again from its row. */
	@Test
	public void consolePausesResumesRemovesAndStartsLocalJob() throws Exception {
		assertTrue(buttons(NEXT).contains("('pause'"));
		assertEquals("1", oper("pause", "0", NEXT));
		assertEquals(2, WDKScheduler.getJobState(NEXT));
		assertTrue(buttons(NEXT).contains("('resume'"));
		assertFalse(buttons(NEXT).contains("('pause'"));
		assertEquals("1", oper("resume", "0", NEXT));
		assertTrue(buttons(NEXT).contains("('pause'"));
		assertEquals("1", oper("remove", "0", NEXT));
		assertFalse(WDKScheduler.exist(NEXT));
		assertFalse(buttons(NEXT).matches(".*\\('(pause|resume)'.*"));
		assertEquals("0", oper("pause", "0", NEXT));
		assertEquals("0", oper("resume", "0", NEXT));
		assertEquals("1", oper("start", "0", NEXT));
		assertTrue(buttons(NEXT).contains("('pause'"));
	}

	/** A distributed row offers start and remove: start adds it to the JDBC store, where it runs; remove deletes it. */
	@Test
	public void consoleStartsAndRemovesDistributedJob() throws Exception {
		assertTrue(buttons(DIST).contains("('start'"));
		assertEquals("1", oper("start", "1", DIST));
		JobKey key = new JobKey(DIST, "WDKSchedulerConcurrent");
		assertTrue(WDKSchedulerConcurrent.scheduler.checkExists(key));
		assertLogged(DIST);
		assertEquals("1", oper("remove", "1", DIST));
		assertFalse(WDKSchedulerConcurrent.scheduler.checkExists(key));
	}
}
