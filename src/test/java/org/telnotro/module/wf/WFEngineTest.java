package org.telnotro.module.wf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.jbpm.api.task.Task;
import org.jbpm.pvm.internal.task.TaskImpl;
import org.junit.BeforeClass;
import org.junit.Test;
import org.telnotro.WDK;
import org.telnotro.WDKCore;
import org.telnotro.core.util.uDate;
import org.telnotro.core.util.uFile;
import org.telnotro.core.wql.WQL;
import org.telnotro.core.wql.core.bean.WQLObject;
import org.telnotro.module.wf.source.engine.WFEngine;
import org.telnotro.module.wf.source.engine.core.bean.WFActorBean;
import org.telnotro.module.wf.source.engine.core.bean.WFBean;
import org.telnotro.module.wf.source.engine.core.monitor.WFMonitor;
import org.telnotro.module.wf.source.frame.core.bean.bean_submit_target;

/**
 * The workflow module as the start joins it (module.wf of wdk_wf.properties: WFStart), then WFEngine's
 * calls on the test process leave: apply (task) -> check (decision on variable days) -> approve (task)
 * or fork1 -> hr (task) + boss (countersign) -> join1 -> end. The test plays the web frame: it sets the
 * variables and next actors on the WFBean before each submit.
 */
public class WFEngineTest {

	/**
	 * Holds the leave and route jpdl and wf files; updateAndRemoveADefinition reads leave.wf from
	 * here.
	 */
	private static final String DIR = "src/test/resources/wf";
	/**
	 * The id pd_deploy returned for leave in start(), shared by every test on the leave process.
	 */
	private static String pdid;
	/** route: apply -> pass (custom) -> review -> archive or back to apply; review's send-back is apply's first way in */
	private static String routePdid;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("wdk.type", "wdk_wf");
		WDK.startup();
		// The engine must be started before any pd_ or pi_ call below.
		assertTrue(WFEngine.isStarted());
		// the engine keeps its definitions and tasks for one run: rows of earlier runs would clash with
		// leave-1 and with this run's task ids
		WQLObject.getWQLObject("wdk_wf_pd").delete("pdname = ? or pdname = ?", new String[] { "leave", "route" });
		WQLObject.getWQLObject("wdk_wf_overdue").delete("pdid like ? or pdid like ?", new String[] { "leave-%", "route-%" });
		// pd_deploy returns the new definition's id.
		pdid = WFEngine.pd_deploy(DIR, "leave", "请假");
		// route is deployed from target/wfpng, after makePNG has drawn its diagram there.
		routePdid = WFEngine.pd_deploy(copyWithPNG("route"), "route", "流转");
	}

	/** the definition's jpdl and script in target/wfpng, with the diagram makePNG draws */
	private static String copyWithPNG(String name) throws Exception {
		File dir = new File("target/wfpng");
		// mkdirs returns false when the folder already exists, which is harmless here.
		dir.mkdirs();
		for (String ext : new String[] { ".jpdl.xml", ".wf" }) {
			// REPLACE_EXISTING lets repeated runs, and both callers, overwrite earlier copies.
			Files.copy(new File(DIR, name + ext).toPath(), new File(dir, name + ext).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Draws name.png next to the copied files; the diagram test reads it back.
		WFEngine.makePNG(dir.getPath(), name);
		return dir.getPath();
	}

	private static String startInstance() {
		return startInstance(pdid);
	}

	private static String startInstance(String pdid) {
		// wb_create builds a bean from the definition; once the definition is removed it returns
		// null, as updateAndRemoveADefinition checks.
		WFBean wb = WFEngine.wb_create(pdid);
		wb.setCreate_actorid("u0");
		// Returns the new instance id, which starts with the process name, for example "leave.".
		return WFEngine.pi_new(pdid, wb);
	}

	/**
	 * Builds one chosen target: the node name, the sign type as given, and one WFActorBean per
	 * actor id.
	 */
	private static bean_submit_target target(String node, String signtype, String... actors) {
		bean_submit_target t = new bean_submit_target();
		t.setTarget(node);
		t.setSigntype(signtype);
		ArrayList<WFActorBean> list = new ArrayList<WFActorBean>();
		for (String a : actors) {
			list.add(new WFActorBean(a, "0", ""));
		}
		t.setTargetactors(list);
		return t;
	}

	/** What the frame does on submit: variables and next actors into the WFBean, then complete the task. */
	private static void submit(String piid, String node, String days, bean_submit_target... targets) {
		// Reads the instance's current bean, so earlier variables are kept.
		WFBean wb = WFEngine.wb_queryByPiid(piid);
		wb.addVariable("days", days);
		// Replaces any targets left by an earlier submit.
		wb.setVar_extratargets(new ArrayList<bean_submit_target>(Arrays.asList(targets)));
		// Saves against the leave definition's id, so this helper suits leave instances only.
		assertTrue(WFEngine.wb_save(pdid, piid, wb));
		// The empty third argument chooses no target, so the saved targets and the process's own
		// transitions decide.
		assertTrue(WFEngine.task_complete(piid, WFEngine.task_queryByNode(piid, node).getId(), ""));
	}

	private static String startForked() {
		String piid = startInstance();
		bean_submit_target fork = target("fork1", "");
		// "frok" is the same value that the fork's task records carry as opertype in
		// forkCountersignAndJoinComplete.
		fork.setTargettype("frok");
		// hr gets u3 with sign type "0"; boss gets u4 and u5 with sign type "2", which later show
		// up as two subtasks.
		fork.setNext_submit_target(new ArrayList<bean_submit_target>(Arrays.asList(target("hr", "0", "u3"),
				target("boss", "2", "u4", "u5"))));
		// days 8000 sends the decision toward fork1 instead of approve.
		submit(piid, "apply", "8000", fork);
		return piid;
	}

	@SuppressWarnings("rawtypes")
	private static HashMap todo(String actor, String piid) {
		// Scans the actor's whole list and ties an entry to piid through the process instance of
		// its TaskImpl. It returns null when the actor has nothing for this instance.
		for (HashMap m : WFEngine.todo_list(actor)) {
			if (piid.equals(((TaskImpl) m.get("task")).getProcessInstance().getId())) {
				return m;
			}
		}
		return null;
	}

	private static JSONArray rows(String table, String where, String... args) {
		// A null order clause leaves row order to the database.
		return WQLObject.getWQLObject(table).query(where, args, null).getResultJSONArray(0);
	}

	private static List<String> nodes(String piid) {
		// Tests rely on the order only where a single node is expected; otherwise they compare as
		// sets.
		return WFEngine.pi_getActivityNodes(piid);
	}

	@Test
	public void startGivesTheFirstActorATodo() {
		// The default calendar file has to be present under the workflow resources.
		assertTrue(new File(WDKCore.CFG_RESOURCE_WORKFLOW, "calendar/default.xls").exists());
		String piid = startInstance();
		assertTrue(piid.startsWith("leave."));
		assertEquals(Arrays.asList("apply"), nodes(piid));
		Task task = (Task) todo("u1", piid).get("task");
		assertEquals("apply", task.getActivityName());
		// A new to-do entry carries isget "0".
		assertEquals("0", todo("u1", piid).get("isget"));
		JSONObject row = rows("wdk_wf_todo", "piid = ?", piid).getJSONObject(0);
		assertEquals("u1", row.getString("actorid"));
		assertEquals(task.getId(), row.getString("taskid"));
		// Each new instance gets two overdue rows, one of type "0" and one of type "1", which
		// overdueMonitorFlagsALateTask reads.
		assertEquals(2, rows("wdk_wf_overdue", "piid = ?", piid).size());
	}

	@Test
	public void decisionTakesTheMatchingBranchAndTheEndMovesToHistory() {
		String piid = startInstance();
		// With days 2 the decision routes to approve, and its decision record names approve as the
		// target.
		submit(piid, "apply", "2", target("approve", "0", "u2"));
		assertEquals(Arrays.asList("approve"), nodes(piid));
		assertNotNull(todo("u2", piid));
		assertEquals("approve", rows("wdk_wf_taskrecord", "piid = ? and opertype = ?", piid, "decision")
				.getJSONObject(0).getString("target"));

		submit(piid, "approve", "2");
		// After the last task the live instance is gone and its history remains; its bean is found
		// only when the history flag is true.
		assertNull(WFEngine.pi_getProcessInstanceById(piid));
		assertNotNull(WFEngine.pi_getProcessInstanceHisById(piid));
		assertNull(WFEngine.wb_queryByPiid(piid));
		assertEquals(piid, WFEngine.wb_queryByPiid(piid, true).getPiid());
		// No to-do rows with status "0" remain for a finished instance.
		assertEquals(0, rows("wdk_wf_todo", "piid = ? and status = ?", piid, "0").size());
	}

	@Test
	public void decisionComparesNumbersAsNumbers() {
		String piid = startInstance();
		// As text, "12000" sorts before "2", so a string comparison could route it the way 2 goes;
		// reaching hr and boss shows the days are compared as numbers.
		submit(piid, "apply", "12000", target("fork1", ""));
		assertEquals(new HashSet<String>(Arrays.asList("hr", "boss")), new HashSet<String>(nodes(piid)));
	}

	@Test
	public void forkCountersignAndJoinComplete() {
		String piid = startForked();
		assertEquals(new HashSet<String>(Arrays.asList("hr", "boss")), new HashSet<String>(nodes(piid)));
		// both branch records follow the decision's record
		String decision = rows("wdk_wf_taskrecord", "piid = ? and opertype = ?", piid, "decision").getJSONObject(0).getString("id");
		// Two fork records are expected, one for each branch.
		JSONArray forks = rows("wdk_wf_taskrecord", "piid = ? and opertype = ?", piid, "frok");
		assertEquals(2, forks.size());
		assertEquals(decision, forks.getJSONObject(0).getString("preid"));
		assertEquals(decision, forks.getJSONObject(1).getString("preid"));
		Task boss = WFEngine.task_queryByNode(piid, "boss");
		// The engine is expected to make one subtask each for u4 and u5.
		List<String> subs = WFEngine.subtask_getIds(boss.getId());
		assertEquals(2, subs.size());
		// u4's entry carries the main boss task, while u5's carries one of the subtask ids.
		assertEquals(boss.getId(), ((Task) todo("u4", piid).get("task")).getId());
		assertTrue(subs.contains(todo("u5", piid).get("subtaskid")));
		// A subtask added at run time appears in u6's list and disappears again once it is
		// removed.
		String added = WFEngine.subtask_create(boss.getId(), "u6").getId();
		assertEquals(added, todo("u6", piid).get("subtaskid"));
		WFEngine.subtask_remove(boss, added);
		assertNull(todo("u6", piid));
		// Completing both subtasks leaves the boss task with none, which the next line checks.
		for (String sub : subs) {
			assertTrue(WFEngine.subtask_complete(boss.getId(), sub));
		}
		assertEquals(0, WFEngine.subtask_getIds(boss.getId()).size());

		// Leaving boss while hr is still open keeps hr as the only active node.
		submit(piid, "boss", "5");
		assertEquals(Arrays.asList("hr"), nodes(piid));
		// The hr submit names end as the target; the join is then recorded once and the instance
		// finishes.
		submit(piid, "hr", "5", target("end", "0"));
		assertEquals(1, rows("wdk_wf_taskrecord", "piid = ? and opertype = ?", piid, "join").size());
		assertNull(WFEngine.pi_getProcessInstanceById(piid));
	}

	@Test
	public void noActorsOrTargetsChosenStillFlowThroughForkAndJoin() {
		String piid = startInstance();
		bean_submit_target fork = target("fork1", "");
		fork.setTargettype("frok");
		// boss gets sign type "1" with no actors, so no subtasks are created.
		fork.setNext_submit_target(new ArrayList<bean_submit_target>(Arrays.asList(target("hr", "0", "u3"), target("boss", "1"))));
		submit(piid, "apply", "8000", fork);
		assertEquals(new HashSet<String>(Arrays.asList("hr", "boss")), new HashSet<String>(nodes(piid)));
		assertEquals(0, WFEngine.subtask_getIds(WFEngine.task_queryByNode(piid, "boss").getId()).size());
		// the join goes on without a chosen target too
		submit(piid, "boss", "5");
		submit(piid, "hr", "5");
		assertNull(WFEngine.pi_getProcessInstanceById(piid));
	}

	@Test
	public void customNodeWithoutChosenTargetGoesOnByItsTransition() {
		String piid = startInstance(routePdid);
		// No bean is saved before this call, and the empty target means apply has to pass through
		// the custom node on its own transition.
		assertTrue(WFEngine.task_complete(piid, WFEngine.task_queryByNode(piid, "apply").getId(), ""));
		assertEquals(Arrays.asList("review"), nodes(piid));
		assertNotNull(todo("u2", piid));
		// The custom node's record names review as the node it sent the instance to.
		assertEquals("review", rows("wdk_wf_taskrecord", "piid = ? and opertype = ?", piid, "custom").getJSONObject(0).getString("target"));
	}

	@Test
	public void suspendHidesTheTodosUntilResume() {
		String piid = startForked();
		// While suspended, the instance keeps its nodes but the to-do list hides its tasks.
		WFEngine.pi_suspend(piid);
		assertTrue(WFEngine.pi_isSuspend(piid));
		assertNull(todo("u3", piid));
		WFEngine.pi_resume(piid);
		assertFalse(WFEngine.pi_isSuspend(piid));
		assertNotNull(todo("u3", piid));
		assertEquals(new HashSet<String>(Arrays.asList("hr", "boss")), new HashSet<String>(nodes(piid)));
	}

	@Test
	public void delegateHandsTheTaskToOtherActors() {
		String piid = startInstance();
		Task task = WFEngine.task_queryByNode(piid, "apply");
		// Replaces u1 with u6 on the task, leaving any other actors unchanged.
		WFEngine.task_assign_replace(task, "u1", "u6");
		assertNull(todo("u1", piid));
		assertNotNull(todo("u6", piid));
		// task_assign replaces the whole actor list, so u6 loses the to-do as well.
		WFEngine.task_assign(task, new ArrayList<WFActorBean>(Arrays.asList(new WFActorBean("u7", "0", ""))));
		assertNull(todo("u6", piid));
		assertNotNull(todo("u7", piid));
	}

	@Test
	public void jumpMovesTheInstanceToTheTarget() {
		String piid = startInstance();
		String first = WFEngine.task_queryByNode(piid, "apply").getId();
		// The jump is expected to drop the apply task, not complete it, as the check on the first
		// task id shows.
		assertTrue(WFEngine.pi_push(piid, "approve"));
		assertEquals(Arrays.asList("approve"), nodes(piid));
		assertNull(WFEngine.task_queryById(first));
		// a submit back to a chosen node (task_complete with a target) takes the same way
		assertTrue(WFEngine.task_complete(piid, WFEngine.task_queryByNode(piid, "approve").getId(), "apply"));
		assertEquals(Arrays.asList("apply"), nodes(piid));
		assertNotNull(todo("u1", piid));
		// the transition made for the jump is gone again
		assertEquals(Arrays.asList("end"), WFEngine.pd_getChildNodes(pdid, "approve"));

		// a jump from inside a fork back to a node before it leaves one task at the target
		piid = startForked();
		assertTrue(WFEngine.pi_push(piid, "apply"));
		assertEquals(Arrays.asList("apply"), nodes(piid));
		assertNotNull(WFEngine.task_queryByNode(piid, "apply"));
		assertNull(WFEngine.task_queryByNode(piid, "hr"));
		assertNull(WFEngine.task_queryByNode(piid, "boss"));

		// a jump from a node whose first way in comes round a loop that the target lies outside of
		piid = startInstance(routePdid);
		assertTrue(WFEngine.pi_push(piid, "archive"));
		assertEquals(Arrays.asList("archive"), nodes(piid));
	}

	@Test
	public void overdueMonitorFlagsALateTask() {
		String piid = startInstance();
		String taskid = WFEngine.task_queryByNode(piid, "apply").getId();
		HashMap<String, String> late = new HashMap<String, String>();
		// Back-dates the creation time of the type "1" row with DateAdd("-5", "3"), so the monitor
		// finds it late.
		late.put("createdt", uDate.DateAdd(WDK.getDateTime(), "-5", "3"));
		WQLObject.getWQLObject("wdk_wf_overdue").update(late, "piid = ? and type = ?", new String[] { piid, "1" });
		// Runs one pass of the monitor directly.
		WFMonitor.process_detect();
		// The test handler is expected to have received the late task's id.
		assertTrue(WFTestHandler.overdue.contains(taskid));
		// Only the back-dated row gets a warning; the type "0" row keeps warncount 0.
		assertEquals("1", rows("wdk_wf_overdue", "piid = ? and type = ?", piid, "1").getJSONObject(0).getString("warncount"));
		assertEquals("0", rows("wdk_wf_overdue", "piid = ? and type = ?", piid, "0").getJSONObject(0).getString("warncount"));
	}

	@Test
	public void updateAndRemoveADefinition() {
		// Deploying leave again creates a separate definition with its own id, so pdid stays valid
		// for the other tests.
		String pdid2 = WFEngine.pd_deploy(DIR, "leave", "请假");
		assertNotEquals(pdid, pdid2);
		JSONObject jwf = JSONObject.fromObject(uFile.read(DIR + "/leave.wf"));
		// Changes only the calendar field of the definition's wf settings.
		jwf.put("calendar", "other");
		assertTrue(WFEngine.pd_update(pdid2, jwf.toString()));
		// A bean created after the update takes the new calendar.
		assertEquals("other", WFEngine.wb_create(pdid2).getCalendar());
		// After removal, the definition, a bean for it, and the rows of query QWDKWF1001 for it
		// with these parameters all have to be gone.
		assertTrue(WFEngine.pd_remove(pdid2, true));
		assertNull(WFEngine.pd_queryById(pdid2));
		assertNull(WFEngine.wb_create(pdid2));
		assertEquals(0, WQL.getWO("QWDKWF1001").addParam("flag", "1").addParam("status", "1").addParam("pdid", pdid2)
				.process().getResultJSONArray(0).size());
	}

	@Test
	public void diagramIsDrawnFromTheJpdlGeometry() throws Exception {
		// Reads the leave.png that makePNG drew into target/wfpng.
		BufferedImage png = ImageIO.read(new File(copyWithPNG("leave"), "leave.png"));
		// The expected size of 648 by 326 follows from the node geometry in leave.jpdl.xml.
		assertEquals(648, png.getWidth());
		assertEquals(326, png.getHeight());
		// The pixel at (44, 144) is taken as inside the start node and has to lean green; the one
		// at (604, 64) is inside the end node and has to lean red.
		Color start = new Color(png.getRGB(44, 144));
		Color end = new Color(png.getRGB(604, 64));
		assertTrue(start.getGreen() > start.getRed());
		assertTrue(end.getRed() > end.getGreen());
	}
}
