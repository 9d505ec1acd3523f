/*
 * Declares the operations of the "service.wdk.pub" service behind the console module: sign-in and
 * sign-out, menu and grid loading, listing registered service groups, services, methods and
 * parameters, named WQL queries, cache actions, catalog lookup and attachment records. Every
 * method takes the caller's ServiceContext first and answers with a ServiceResultBean, so callers
 * get one result shape whatever the operation.
 */
package org.telnotro.module.console.source.service;

import net.sf.json.JSONObject;

import org.telnotro.core.bean.ServiceResultBean;
import org.telnotro.core.env.context.ServiceContext;
import org.telnotro.core.spring.annotation.WDKService;

/**
 * The annotation pairs the service name "service.wdk.pub" and the group "wdk" with the
 * implementation class given in target, so that class must implement every method declared here.
 */
@WDKService(name = "service.wdk.pub", target = "org.telnotro.module.console.source.service.PublicServiceImpl", group = "wdk")
public abstract interface PublicService
{
  public abstract ServiceResultBean login(ServiceContext context, String account, String password);
  
  public abstract ServiceResultBean logout(ServiceContext context, String account, String token);
  
  public abstract ServiceResultBean menu_load(ServiceContext context, JSONObject params, String menuCode);
  
  public abstract ServiceResultBean queryMenuByCode(ServiceContext context, String menuCode, String accountId);
  
  public abstract ServiceResultBean queryMenuByParentMenuCode(ServiceContext context, String parentMenuCode, String accountId);
  
  public abstract ServiceResultBean gridLoad(ServiceContext context);
  
  public abstract ServiceResultBean srv_getGroup(ServiceContext context);
  
  public abstract ServiceResultBean srv_getServices(ServiceContext context, String group);
  
  public abstract ServiceResultBean srv_getServiceMethods(ServiceContext context, String serviceName);
  
  public abstract ServiceResultBean srv_getServiceMethodParams(ServiceContext context, String methodName);
  
  public abstract ServiceResultBean srv_test(ServiceContext context, JSONObject params);
  
  /**
   * The four wql_ methods share one shape (context, WQL name, JSON parameters) and differ only in
   * the form of result they ask for: plain, paged, tree or combobox.
   */
  public abstract ServiceResultBean wql_query(ServiceContext context, String wqlName, JSONObject params);
  
  public abstract ServiceResultBean wql_pageQuery(ServiceContext context, String wqlName, JSONObject params);
  
  public abstract ServiceResultBean wql_queryTree(ServiceContext context, String wqlName, JSONObject params);
  
  public abstract ServiceResultBean wql_queryCombobox(ServiceContext context, String wqlName, JSONObject params);
  
  /**
   * The only method here that declares a checked exception, so callers must handle or pass on
   * Exception.
   */
  public abstract ServiceResultBean cache_process(ServiceContext context, String cacheName, String action, String key, JSONObject params)
    throws Exception;
  
  public abstract ServiceResultBean catalog_query(ServiceContext context, String catalogCode);
  
  public abstract ServiceResultBean attach_insert(ServiceContext context, JSONObject attach);
  
  public abstract ServiceResultBean attach_query(ServiceContext context, String attachId);
  
  public abstract ServiceResultBean attach_queryByBussiness(ServiceContext context, String businessType, String businessId);
}
