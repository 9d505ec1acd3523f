/*
 * Implements the print-template service over the WDK_PRINT_TEMPLATE table through WQLObject. The
 * read methods check their input first and throw WDKException on a bad order expression or a blank
 * key. Both lookups share templateResult, which turns a found row into a success and a missing one
 * into a failure. change calls queryTemplateById first and updates only when that lookup succeeds,
 * so a blank tmpl_uuid throws rather than giving a failure result.
 */
package org.telnotro.module.print.mount.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.telnotro.WDK;
import org.telnotro.core.base.BaseService;
import org.telnotro.core.bean.ServiceResultBean;
import org.telnotro.core.bean.WDKException;
import org.telnotro.core.env.context.ServiceContext;
import org.telnotro.core.util.uString;
import org.telnotro.core.wql.core.bean.ResultBean;
import org.telnotro.core.wql.core.bean.WQLObject;

public class PrintServiceImpl extends BaseService implements PrintService{

	/**
	 * Accepts one or more comma-separated column names, each optionally followed by asc or desc in
	 * any case, with letters, digits, underscores and dots after a leading letter or underscore;
	 * for example "a.code desc, name" matches, while "name; drop" does not.
	 */
	private static final Pattern ORDER_EXPR_PATTERN = Pattern.compile(
			"^\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:asc|desc))?(\\s*,\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:asc|desc))?)*\\s*$");

	@Override
	public ServiceResultBean pageQueryTemplateByKeywords(ServiceContext ctx,String keywords,String order_expr) {
		// An empty order expression skips the check and goes to pagequery unchanged.
		if(uString.isNotEmpty(order_expr) && !ORDER_EXPR_PATTERN.matcher(order_expr).matches()){
			throw new WDKException("排序表达式不合法！");
		}
		WQLObject wo = WQLObject.getWQLObject("WDK_PRINT_TEMPLATE");
		StringBuilder sb = new StringBuilder(100);
		List<String> whereArgs = new ArrayList<String>();
		if(uString.isNotEmpty(keywords)){
			sb.append(" tmpl_code like ? "
					+ "or tmpl_name like ? "
					+ "or remark like ?  ");
			// The same %keywords% pattern is bound once for each of the three placeholders, so the
			// argument count must match the ? marks in the clause; for "inv" each argument is
			// "%inv%".
			whereArgs.add(new StringBuilder("%").append(keywords).append("%").toString());
			whereArgs.add(new StringBuilder("%").append(keywords).append("%").toString());
			whereArgs.add(new StringBuilder("%").append(keywords).append("%").toString());
		}
		String whereClause = sb.toString();
		// With no keywords the where clause is empty and the argument array has length zero.
		ResultBean rb = wo.pagequery(ctx,whereClause, whereArgs.toArray(new String[whereArgs.size()]),order_expr);
		ServiceResultBean srb = new ServiceResultBean();
		srb.setSuccess();
		srb.addJSON("result", rb.pageResult());
		srb.setDesc("查询成功！");
		return srb;
	}

	@Override
	public ServiceResultBean queryTemplateByCode(ServiceContext ctx, String tmpl_code) {
		if(uString.isBlank(tmpl_code)){
			throw new WDKException("模板编码不能为空！");
		}
		// 单引号转义，防止拼接条件被注入
		JSONObject jrow = WQLObject.getWQLObject("WDK_PRINT_TEMPLATE").
				query(new StringBuilder("tmpl_code='").append(tmpl_code.replace("'", "''")).append("'").toString()).
				uniqueResult(0);
		return templateResult(jrow);
	}

	/**
	 * A null row becomes a failure with an empty-record message rather than an exception.
	 */
	private ServiceResultBean templateResult(JSONObject jrow) {
		ServiceResultBean srb = new ServiceResultBean();
		if(jrow != null){
			srb.setSuccess();
			srb.addJSON("result", jrow);
			srb.setDesc("查询成功！");
		}else{
			srb.setFailure();
			srb.setDesc("查询记录空！");
		}
		return srb;
	}

	@Override
	public ServiceResultBean queryTemplateById(ServiceContext ctx, String tmpl_uuid) {
		if(uString.isBlank(tmpl_uuid)){
			throw new WDKException("模板系统标识不能为空！");
		}
		// 单引号转义，防止拼接条件被注入
		JSONObject jrow = WQLObject.getWQLObject("WDK_PRINT_TEMPLATE").
				query(new StringBuilder("tmpl_uuid='").append(tmpl_uuid.replace("'", "''")).append("'").toString()).
				uniqueResult(0);
		// An unknown id gives a failure result, like queryTemplateByCode.
		return templateResult(jrow);
	}


	@Override
	public ServiceResultBean create(ServiceContext ctx, JSONObject template_info) {
		ServiceResultBean srb = new ServiceResultBean();
		// Each field is copied with optString, so a missing key is stored as an empty string; no
		// field is checked here and the insert result alone decides success.
		HashMap<String, String> values = new HashMap<String,String>();
		values.put("tmpl_uuid", template_info.optString("tmpl_uuid"));
		values.put("tmpl_name", template_info.optString("tmpl_name"));
		values.put("tmpl_code", template_info.optString("tmpl_code"));
		values.put("tmpl_content", template_info.optString("tmpl_content"));
		values.put("tmpl_data", template_info.optString("tmpl_data"));
		values.put("remark", template_info.optString("remark"));
		values.put("paper_width", template_info.optString("paper_width"));
		values.put("paper_height", template_info.optString("paper_height"));
		values.put("detail_rows", template_info.optString("detail_rows"));
		values.put("display_order", template_info.optString("display_order"));
		values.put("is_active", template_info.optString("is_active"));
		// The creation time comes from WDK.getDateTime, not from template_info.
		values.put("createdt", WDK.getDateTime());
		ResultBean rb = WQLObject.getWQLObject("WDK_PRINT_TEMPLATE").insert(values);
		if(rb.isSuccess()){
			srb.setSuccess();
			srb.setDesc("创建成功！");
		}else{
			srb.setFailure();
			srb.setDesc("创建失败！");
		}
		return srb;
	}

	@Override
	public ServiceResultBean change(ServiceContext ctx, JSONObject template_info) {
		WQLObject.getWQLObject("WDK_PRINT_TEMPLATE");
		ServiceResultBean existing = this.queryTemplateById(ctx,template_info.optString("tmpl_uuid"));
		ServiceResultBean srb = new ServiceResultBean();
		if(existing.isSuccess()){
			// Only the success flag of the lookup is used, and the whole template_info object, not
			// a copied subset as in create, is passed to update.
			ResultBean rb = WQLObject.getWQLObject("WDK_PRINT_TEMPLATE").update(template_info);
			if(rb.isSuccess()){
				srb.setSuccess();
				srb.setDesc("修改成功！");
			}else{
				srb.setFailure();
				srb.setDesc("修改失败！");
			}
		}else{
			srb.setFailure();
			srb.setDesc("该记录不存在，无法修改！");
		}
		return srb;
	}

}
