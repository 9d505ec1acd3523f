package org.telnotro.core.base;

/**
 * 模块挂载入口：WDKCore 按 module.* 配置实例化并调用 start
 */
public abstract class BaseMount {

	public BaseMount() {
	}

	public abstract void start() throws Exception;
}
