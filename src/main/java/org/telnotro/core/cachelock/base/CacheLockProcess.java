/*
 * Callback run by CacheLockContainer under the lock; overrides must repeat @CacheLock to change
 * its settings.
 */
package org.telnotro.core.cachelock.base;

import org.telnotro.core.cachelock.annotation.CacheLock;

public abstract class CacheLockProcess
{

    @CacheLock
    abstract public Object process(Object param);
}
