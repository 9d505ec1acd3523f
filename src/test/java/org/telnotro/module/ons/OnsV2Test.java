/*
 * Starts WDK with the wdk_ons settings and checks the v2 consumer path. A message sent on TAG
 * through ONSUtil or the demo service has to reach TestConsumer, whose static queue the tests
 * poll, and its handling has to show up as one row in wdk_ons_log. Other tests work on
 * ConsumerConn directly: they copy the key set of its consumers map before and after a scan or
 * build to find the single new key, then suspend or resume that consumer. One test calls
 * TestConsumer.consume by hand to check that a throwing process() becomes ReconsumeLater.
 */
package org.telnotro.module.ons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.telnotro.WDK;
import org.telnotro.core.bean.ServiceResultBean;
import org.telnotro.core.spring.SpringContext;
import org.telnotro.core.spring.annotation.scan.WDKScan2;
import org.telnotro.core.wql.core.bean.WQLObject;
import org.telnotro.module.ons.source.producer.WDKOnsExecuter;
import org.telnotro.module.ons.v2.mount.ONSUtil;
import org.telnotro.module.ons.v2.source.bean.ConsumerScanBean;
import org.telnotro.module.ons.v2.source.register.ConsumerConn;
import org.telnotro.module.ons.v2.source.demo.service.ONSService;

import com.aliyun.openservices.ons.api.Action;
import com.aliyun.openservices.ons.api.Message;

/**
 * ONS v2 as WDK starts it (wdk_ons.properties): ONSStart reads topic.default.*, WDKScan hands it TestConsumer,
 * ONSUtil and the demo service service.wdk.ons send, BaseConsumer logs into wdk_ons_log. Needs stubs/ons.
 */
public class OnsV2Test {

	static final String TAG = "wdk.test.v2";

	@BeforeClass
	public static void start() throws Exception {
		// creates the topic on a fresh broker, so the consumer finds its route at once
		new WDKOnsExecuter("", "", "", "", "WDK_TOPIC_V2", "wdk.test.warmup", "", "w", "warm-up").send();
		// Must be set before WDK.startup, so that startup loads the wdk_ons configuration.
		System.setProperty("wdk.type", "wdk_ons");
		WDK.startup();
	}

	/**
	 * Each wait lasts up to 90 seconds. Bodies other than the one wanted are skipped, and a
	 * timeout fails with the missing body in the message.
	 */
	private static void awaitReceived(String body) throws InterruptedException {
		String got;
		do {
			got = TestConsumer.received.poll(90, TimeUnit.SECONDS);
			assertNotNull("not received: " + body, got);
		} while (!got.equals(body));
	}

	@Test
	public void annotatedConsumerReceivesAndLogs() throws Exception {
		// The non-ASCII text checks that the body survives from send to TestConsumer, which
		// decodes it as UTF-8.
		String body = "v2 消息 " + WDK.getUUID();
		String id = ONSUtil.send(TAG, body);
		assertFalse(id.isEmpty());
		awaitReceived(body);

		// The log row may be written after the consumer returns, so the query is retried every 200
		// ms, up to 50 times (about 10 seconds), until a row appears.
		JSONArray rows = new JSONArray();
		for (int i = 0; i < 50 && rows.isEmpty(); i++) {
			Thread.sleep(200);
			rows = WQLObject.getWQLObject("wdk_ons_log").query("ons_content = ?", new String[] { body }, "").getResultJSONArray(0);
		}
		// Exactly one row means the message was logged once, and the next line checks it is under
		// the id that send returned.
		assertEquals(1, rows.size());
		JSONObject row = rows.getJSONObject(0);
		assertEquals(id, row.getString("message_id"));
		assertEquals("CID_WDK_TEST_V2", row.getString("consumer_id"));
		assertEquals(TestConsumer.class.getName(), row.getString("consumer_class"));
		// The consumer's Action is stored by its name.
		assertEquals("CommitMessage", row.getString("send_result"));
	}

	@Test
	public void demoServiceSends() throws Exception {
		ONSService service = (ONSService) SpringContext.getBean("service.wdk.ons");
		String body = "demo " + WDK.getUUID();
		// Success and a non-empty message_id in the result JSON are what the test relies on.
		ServiceResultBean srb = service.test_send_normal(null, TAG, body);
		assertTrue(srb.toString(), srb.isSuccess());
		assertFalse(srb.getJSON("result").getString("message_id").isEmpty());
		awaitReceived(body);

		// An unknown alias has to come back as an unsuccessful result, not as an exception.
		assertFalse(service.test_send_normal2(null, "no.such.alias", TAG, "k", "", body).isSuccess());
	}

	@Test
	public void secondScannerStartsTheConsumer() throws Exception {
		// Copies the keys, because the map itself changes when the scanner adds a consumer.
		Set<String> started = new HashSet<String>(ConsumerConn.consumers.keySet());
		// Constructing the second scanner is expected to start exactly one more consumer.
		new WDKScan2();
		Set<String> added = new HashSet<String>(ConsumerConn.consumers.keySet());
		added.removeAll(started);
		assertEquals(1, added.size());
		// Suspends the new consumer, so it is not left listening after the test.
		ConsumerConn.suspendListen(added.iterator().next());
	}

	@Test
	public void failingListenerAsksForRedelivery() {
		// log_level "0" and, in consume, a null ConsumeContext are all this direct call supplies.
		ConsumerScanBean csb = new ConsumerScanBean();
		csb.setLog_level("0");
		TestConsumer consumer = new TestConsumer();
		consumer.init(csb);
		// TestConsumer throws on a body starting with "fail", and consume is expected to turn that
		// into ReconsumeLater instead of passing the exception on.
		assertSame(Action.ReconsumeLater, consumer.consume(new Message("WDK_TOPIC_V2", TAG, "fail".getBytes()), null));
	}

	@Test
	public void consumerWithoutMessageModelListensAgainAfterSuspendAndResume() throws Exception {
		// No message model is set on the bean, which is the case under test.
		ConsumerScanBean csb = new ConsumerScanBean();
		csb.setConsumer_class(TestConsumer.class.getName());
		csb.setConsumer_id("CID_WDK_TEST_V2B");
		csb.setTag("wdk.test.v2b");
		csb.setLog_level("0");
		Set<String> before = new HashSet<String>(ConsumerConn.consumers.keySet());
		// build registers the consumer under a new key in ConsumerConn.consumers, and the
		// difference of the two key sets finds that key.
		ConsumerConn.build(csb);
		Set<String> added = new HashSet<String>(ConsumerConn.consumers.keySet());
		added.removeAll(before);
		assertEquals(1, added.size());
		String uuid = added.iterator().next();

		ConsumerConn.suspendListen(uuid);
		// Resuming after a suspend must make the consumer listen again, so the next message on
		// wdk.test.v2b has to reach TestConsumer.
		ConsumerConn.resumeLisnten(uuid);
		String body = "resumed " + WDK.getUUID();
		ONSUtil.send("wdk.test.v2b", body);
		awaitReceived(body);
	}
}
