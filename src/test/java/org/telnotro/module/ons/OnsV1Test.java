/*
 * Checks the v1 ONS classes end to end. A plain send and two transactional sends go to the tag
 * TAG, and one consumer container, started before any test, adds each body it gets to the shared
 * received queue. Tests wait on that queue through next() and skip other bodies until their own
 * unique body arrives. The transactional test checks that the executer's status decides whether a
 * message is delivered. The last test checks that producers built from their own settings fail
 * when they are built on an unreachable address.
 */
package org.telnotro.module.ons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.telnotro.WDK;
import org.telnotro.core.bean.ServiceResultBean;
import org.telnotro.core.bean.WDKException;
import org.telnotro.module.ons.source.consumer.WDKOnsConsumerContainer;
import org.telnotro.module.ons.source.consumer.WDKOnsConsumerListener;
import org.telnotro.module.ons.source.producer.WDKOnsExecuter;
import org.telnotro.module.ons.source.producer.WDKOnsTransationChecker;
import org.telnotro.module.ons.source.producer.WDKOnsTransationContainer;
import org.telnotro.module.ons.source.producer.WDKOnsTransationExecuter;

import com.aliyun.openservices.ons.api.Action;
import com.aliyun.openservices.ons.api.ConsumeContext;
import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.transaction.TransactionStatus;

/**
 * ONS v1 against the local broker (stubs/ons): the classes read the ons.* settings of wdk.properties themselves.
 */
public class OnsV1Test {

	static final String TAG = "wdk.test.v1";
	/**
	 * The consumer's callback thread fills this and the test thread drains it. It is unbounded, so
	 * add never blocks the callback.
	 */
	static final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

	@BeforeClass
	public static void listen() throws Exception {
		// creates the topic on a fresh broker, so the consumer finds its route at once
		new WDKOnsExecuter("wdk.test.warmup", "w", "warm-up").send();
		// Subscribes consumer id CID_WDK_TEST_V1 to TAG only. process() starts it, so it has to
		// run once before any test sends.
		new WDKOnsConsumerContainer("CID_WDK_TEST_V1", TAG, new WDKOnsConsumerListener() {
			public Action consume(Message message, ConsumeContext context) {
				// The bytes are decoded with the platform default charset.
				received.add(new String(message.getBody()));
				// Answering CommitMessage acknowledges the message, so the broker does not
				// redeliver it.
				return Action.CommitMessage;
			}
		}).process();
	}

	private static String next() throws InterruptedException {
		// Returns null after 90 seconds with no message. Callers assert non-null, so a lost
		// message fails the test instead of hanging it.
		return received.poll(90, TimeUnit.SECONDS);
	}

	@Test
	public void orderedSendReachesTheConsumerContainer() throws Exception {
		String body = "ordered " + WDK.getUUID();
		// send returns the message id; the test only needs it to be non-empty.
		String id = new WDKOnsExecuter(TAG, "k1", body).send();
		assertFalse(id.isEmpty());
		String got;
		// Loops past bodies from earlier sends on the same tag until its own body arrives; a
		// timeout ends the loop through assertNotNull.
		do { got = next(); assertNotNull(got); } while (!got.equals(body));
	}

	/** Runs as the local transaction: records the body in the srb and answers with the given status. */
	static class Executer extends WDKOnsTransationExecuter {
		/**
		 * The status is fixed per instance, so one class drives both the rollback case and the
		 * commit case.
		 */
		final TransactionStatus status;
		Executer(TransactionStatus status) { this.status = status; }
		public TransactionStatus process(Message msg) throws WDKException {
			// Writing the body into the srb lets the test see that the executer ran and which
			// message it got.
			getSrb().setDesc(new String(msg.getBody()));
			return status;
		}
	}

	/**
	 * Serves as the checker for both transactional sends; any status check it answers is a
	 * rollback.
	 */
	static class Checker extends WDKOnsTransationChecker {
		public TransactionStatus process(Message msg) throws WDKException {
			return TransactionStatus.RollbackTransaction;
		}
	}

	@Test
	public void transactionalSendCommitsOrRollsBack() throws Exception {
		String rolledBack = "rollback " + WDK.getUUID();
		ServiceResultBean srb = new ServiceResultBean();
		// This constructor takes the caller's srb, and process() is expected to return that same
		// object after the executer has filled it.
		assertSame(srb, new WDKOnsTransationContainer(srb, TAG, rolledBack,
				new Executer(TransactionStatus.RollbackTransaction), new Checker()).process());
		assertEquals(rolledBack, srb.getDesc());

		String committed = "commit " + WDK.getUUID();
		// With no srb argument, the container makes its own and process() returns it.
		srb = new WDKOnsTransationContainer(TAG, committed, new Executer(TransactionStatus.CommitTransaction), new Checker()).process();
		assertEquals(committed, srb.getDesc());
		String got;
		// Every body that arrives before the committed one is compared with the rolled-back body,
		// so a delivered rollback fails the test.
		do { got = next(); assertNotNull(got); assertFalse(got.equals(rolledBack)); } while (!got.equals(committed));
	}

	@Test
	public void ownSettingsMakeTheirOwnProducerAndItsFailureIsThrown() throws Exception {
		// an unreachable address: the first producer must not stand in for it, nor the failure pass unseen
		try {
			// The constructor itself is expected to throw; send is never reached.
			new WDKOnsExecuter("PID_WDK_OTHER", "wdk", "wdk", "http://127.0.0.1:1/", "", TAG, "", "k", "x");
			// fail throws an AssertionError, which is not an Exception, so the catch below does
			// not swallow it.
			fail("producer built on an unreachable address");
		} catch (Exception expected) {
		}
		// Makes the same check for the transactional container built from its own settings.
		try {
			new WDKOnsTransationContainer("PID_WDK_OTHER", "wdk", "wdk", "http://127.0.0.1:1/", "", TAG, "", "x",
					new Executer(TransactionStatus.CommitTransaction), new Checker());
			fail("transaction producer built on an unreachable address");
		} catch (Exception expected) {
		}
	}
}
