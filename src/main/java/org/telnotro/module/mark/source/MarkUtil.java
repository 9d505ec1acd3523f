/*
 * Builds trace records and publishes them as JSON messages under the mark tag, where MarkStart's
 * consumer picks them up. Each record gets a fresh UUID and a creation time stamped at send time.
 */
package org.telnotro.module.mark.source;

import org.telnotro.WDK;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.module.mark.mount.MarkStart;
import org.telnotro.module.mark.source.bean.WDKMarkBean;
import org.telnotro.module.ons.source.producer.WDKOnsExecuter;

public class MarkUtil {
	
	static WDKLogger logger = new WDKLogger(MarkUtil.class.getName());
	
	public static final String TYPE_System="00";
	public static final String TYPE_Todo="01";
	public static final String TYPE_MSG="msg";
	public static final String TYPE_Mobile="03";
	public static final String TYPE_Other="99";

	public static final String DIRECTION_Request="01";
	public static final String DIRECTION_Response="02";
	
	public static void addMark(String marktype, String markcontent) throws Exception
	{
		// A mark with no business serial and no direction is sent with empty strings for both.
		addMark(marktype,"","",markcontent);
	}
	
	public static void addMark(String marktype, String serialuuid, String direction, String markcontent) throws Exception
	{
		WDKMarkBean wmb = new WDKMarkBean();
		wmb.setMarkuuid(WDK.getUUID());
		wmb.setMarktype(marktype);
		wmb.setSerialuuid(serialuuid);
		wmb.setDirection(direction);
		wmb.setMarkcontent(markcontent);
		wmb.setCreatedt(WDK.getDateTime2());
		
		// The tag and the sharding key are both the mark tag, which is the tag MarkStart
		// subscribes to.
		String tag = MarkStart.ONS_TAG_Mark;
		String sharding_key = MarkStart.ONS_TAG_Mark;
		// The JSON text from toString is the format that MarkStart decodes back with parseJSON.
		String message = wmb.toString();
		
		String message_id = new WDKOnsExecuter(tag,sharding_key,message).send();
		logger.debug("留痕消息发送成功，message_id="+message_id);
	}
}
