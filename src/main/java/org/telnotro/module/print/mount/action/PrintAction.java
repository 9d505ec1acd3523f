package org.telnotro.module.print.mount.action;

import org.telnotro.core.base.BaseAction;
import org.telnotro.core.spring.annotation.WDKAction;

/**
 * 打印相关的API
 * @Title: PrintAction.java
 */
@WDKAction(name="wdk.print")
public class PrintAction extends BaseAction{

}
