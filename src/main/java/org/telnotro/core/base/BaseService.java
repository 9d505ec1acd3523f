package org.telnotro.core.base;

/**
 * 服务实现基类
 */
public abstract class BaseService {
}
