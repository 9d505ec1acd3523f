/*
 * Subclass of BaseAction that declares no fields or methods of its own.
 */
package org.telnotro.module.wf.mount.action;

import org.telnotro.core.base.BaseAction;

public class WFAction extends BaseAction {

}
