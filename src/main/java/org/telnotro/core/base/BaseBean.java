package org.telnotro.core.base;

import java.io.Serializable;

/**
 * 消息等数据Bean基类
 */
public abstract class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;
}
