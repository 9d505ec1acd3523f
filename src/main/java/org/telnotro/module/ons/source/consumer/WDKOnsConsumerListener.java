/*
 * Base type for the listener that WDKOnsConsumerContainer subscribes with its topic and tag.
 */
package org.telnotro.module.ons.source.consumer;

import com.aliyun.openservices.ons.api.MessageListener;

@Deprecated
public abstract class WDKOnsConsumerListener implements MessageListener{

}
