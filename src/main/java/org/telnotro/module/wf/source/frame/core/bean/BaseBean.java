/*
 * Abstract base for the workflow frame's data beans: every subclass must render its fields both as
 * a string map and as JSON.
 */
package org.telnotro.module.wf.source.frame.core.bean;

import java.io.Serializable;
import java.util.HashMap;

import net.sf.json.JSONObject;

/**
 * 工作流框架数据Bean基类；可序列化，因其子类（如 bean_submit_target）随 WFBean 一起保存
 */
public abstract class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract JSONObject toJSON();

	public abstract HashMap<String, String> toMap();
}
