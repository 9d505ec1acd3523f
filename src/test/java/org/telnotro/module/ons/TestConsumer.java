/*
 * A consumer found through its WDKOnsConsumer annotation. It queues each received body for
 * OnsV2Test to poll, except bodies starting with "fail", for which it throws.
 */
package org.telnotro.module.ons;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.telnotro.core.spring.annotation.WDKOnsConsumer;
import org.telnotro.module.ons.v2.source.base.BaseConsumer;

import com.aliyun.openservices.ons.api.Action;
import com.aliyun.openservices.ons.api.ConsumeContext;
import com.aliyun.openservices.ons.api.Message;

/**
 * Found by WDKScan; started by ONSStart only where consumer.CID_WDK_TEST_V2 lists its tag (wdk_ons.properties).
 * A body starting with "fail" throws.
 */
@WDKOnsConsumer(consumer_id = "CID_WDK_TEST_V2", tag = "wdk.test.v2", log_level = "2")
public class TestConsumer extends BaseConsumer {

	/**
	 * Static, so the test can read bodies gathered by instances the framework creates.
	 */
	static final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

	@Override
	public Action process(Message message, ConsumeContext context) {
		// Decoded as UTF-8, so the non-ASCII test body compares equal to the string that was sent.
		String body = new String(message.getBody(), StandardCharsets.UTF_8);
		// Thrown before the body is queued, so a failing message never appears in received.
		if (body.startsWith("fail")) throw new IllegalStateException(body);
		received.add(body);
		return CommitAction;
	}
}
