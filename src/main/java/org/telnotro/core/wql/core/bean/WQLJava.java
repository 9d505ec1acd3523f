/*
 * Abstract hook for running WQL from Java: subclasses turn a WO and a parameter map into a result
 * map.
 */
package org.telnotro.core.wql.core.bean;

import java.util.HashMap;

import org.telnotro.core.wql.core.engine.object.WO;

/**
 * 提供Java方式调用WQL
 * 
 */
public abstract class WQLJava {

	public abstract HashMap process(WO wo ,HashMap hmpara);

}
