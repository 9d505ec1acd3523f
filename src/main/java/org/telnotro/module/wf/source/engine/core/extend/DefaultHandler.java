/*
 * Concrete handler that inherits every default IHandler hook without overriding any.
 */
package org.telnotro.module.wf.source.engine.core.extend;

/**
 * 默认工作流扩展器<br>
 * 沿用父类的全部扩展方法，不做额外处理
 */
public class DefaultHandler extends IHandler { 
	private static final long serialVersionUID = -3534601531355884356L;
	
	
}
