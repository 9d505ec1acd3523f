/*
 * Declares the print-template service: a keyword page query, lookups by code or by id, and create
 * and change from a JSON object, each returning a ServiceResultBean. The annotation names
 * PrintServiceImpl as its target class.
 */
package org.telnotro.module.print.mount.service;

import net.sf.json.JSONObject;

import org.telnotro.core.bean.ServiceResultBean;
import org.telnotro.core.env.context.ServiceContext;
import org.telnotro.core.spring.annotation.WDKService;

@WDKService(group="wdk",name="service.wdk.print",target="org.telnotro.module.print.mount.service.PrintServiceImpl")
public interface PrintService {
	
	/**
	 * 分页查询
	 * @param keywords
	 * @param order_expr
	 * @return
	 */
	public ServiceResultBean pageQueryTemplateByKeywords(ServiceContext ctx,String keywords,String order_expr);
	public ServiceResultBean queryTemplateByCode(ServiceContext ctx,String tmpl_code);
	public ServiceResultBean queryTemplateById(ServiceContext ctx,String tmpl_uuid);
	public ServiceResultBean create(ServiceContext ctx,JSONObject template_info);
	public ServiceResultBean change(ServiceContext ctx,JSONObject template_info);

}
