/*
 * Declares no methods; WFEngineServiceImpl supplies every workflow operation.
 */
package org.telnotro.module.wf.source.engine.core.service;

public interface WFEngineService {
}
