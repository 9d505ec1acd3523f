/*
 * Mount for the log module; its start step does no work.
 */
package org.telnotro.module.eagleeye.log.mount;

import org.telnotro.core.base.BaseMount;

public class EagleEyeLogStart
  extends BaseMount
{
  public void start()
    throws Exception
  {}
}
