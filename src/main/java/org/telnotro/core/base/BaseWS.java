package org.telnotro.core.base;

/**
 * WebService 处理基类，由 WSChannel 按 route method 调用
 */
public abstract class BaseWS {

	public abstract String process(String instr);
}
