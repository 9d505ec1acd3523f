/*
 * Empty abstract base that environment classes extend; it declares no members.
 */
package org.telnotro.core.env.base;

public abstract class BaseEnvironment {
	
}
