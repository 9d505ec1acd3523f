/*
 * Empty serializable record type with no fields of its own, so instances carry no data.
 */
package org.telnotro.module.wf.source.frame.core.bean;

import java.io.Serializable;

/**
 * 委托记录：IHandler.beforeDepute / afterDepute 的参数，模块内无其它使用
 */
public class bean_depute implements Serializable {

	private static final long serialVersionUID = 4410907617043871253L;
}
