package org.telnotro.core.base;

import org.telnotro.core.bean.ServiceResultBean;
import org.telnotro.core.env.context.ServiceContext;

/**
 * 数据权限处理器：按会话用户和菜单给出数据权限，结果带 bizAuthority（业务）和 orgAuthority（组织）两组过滤条件；
 * 实现类声明为 Spring bean，bean 名由配置 cfg.handler.dataauthority 给出
 */
public abstract class BaseHandlerDataAuthority {

	public abstract ServiceResultBean getDataAuthority(ServiceContext ctx, BaseSessionUser su, String menucode);
}
