/*
 * Serves the console's browser requests through one action class. The central path is
 * call_service, which calls call_service_imp: that method checks the login, looks up a registered
 * service bean and method by name, and turns the `_DATA` JSON into positional arguments after a
 * ServiceContext. It then reshapes the returned ServiceResultBean for the widget type requested,
 * and can hand the text to an Excel export. grid_init_imp builds grid definitions from stored
 * rows, the user's saved format, table metadata, or a recursive call into call_service_imp. For
 * that recursion it passes state through the request attributes `_ACTIONTYPE` and `_RSFIELD`,
 * which call_service_imp reads and then clears. The remaining handlers cover login and sessions,
 * per-user grid formats, verify-code images, uploads and downloads, and scheduler control; each
 * writes JSON through setPrintOut or streams straight to the response after disPrintOut.
 */
package org.telnotro.module.console.source;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.telnotro.WDK;
import org.telnotro.WDKConstant;
import org.telnotro.WDKCore;
import org.telnotro.core.base.BaseAction;
import org.telnotro.core.base.BaseHandlerDataAuthority;
import org.telnotro.core.base.BaseSessionUser;
import org.telnotro.core.bean.ServiceResultBean;
import org.telnotro.core.bean.WDKException;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.bean.po.po_grid;
import org.telnotro.core.bean.po.po_grid_field;
import org.telnotro.core.bean.po.po_grid_format;
import org.telnotro.core.cache.WDKCache;
import org.telnotro.core.env.context.HttpContext;
import org.telnotro.core.env.context.ServiceContext;
import org.telnotro.core.spring.SpringContext;
import org.telnotro.core.spring.annotation.WDKAction;
import org.telnotro.core.spring.annotation.scan.WDKScan;
import org.telnotro.core.util.uCookie;
import org.telnotro.core.util.uExcelUtilByPOI;
import org.telnotro.core.util.uRandom;
import org.telnotro.core.util.uSession;
import org.telnotro.core.util.uString;
import org.telnotro.core.util.uVerifyCodeUtils;
import org.telnotro.core.wql.WQLCore;
import org.telnotro.core.wql.core.bean.WQLObject;
import org.telnotro.core.wql.core.bean.XLSTableRow;
import org.telnotro.core.wql.util.WQLFilterGroup;
import org.telnotro.module.console.source.dao.GridFieldService;
import org.telnotro.module.console.source.dao.GridFormatService;
import org.telnotro.module.console.source.dao.GridService;
import org.telnotro.module.console.source.service.PublicService;
import org.telnotro.module.file.FileReturn;
import org.telnotro.module.file.FileServerFactory;
import org.telnotro.module.scheduler.source.WDKScheduler;
import org.telnotro.module.scheduler.source.WDKSchedulerConcurrent;
import org.telnotro.module.scheduler.source.bean.JobBean;

/**
 * The datasource URL that grid_init_imp builds for table-based grids names this action (`wdk.pub`)
 * and its grid_dyna_head method, so renaming either breaks dynamic grids.
 */
@WDKAction(name = "wdk.pub")
public class PublicAction extends BaseAction {
    /**
     * This one static logger is shared by every request; call_service and attachment_download
     * write their errors to it.
     */
    static WDKLogger logger = new WDKLogger(PublicAction.class.getName());

    /**
     * Entry point for generic service calls. Only `h_action_type=export` together with
     * `epclass=grid` produces a file; the "treegrid" branch writes nothing. Every export request
     * calls disPrintOut so the framework adds no text after the download bytes; any other request
     * returns the shaped result text.
     */
    public void call_service(HttpContext ctx) throws Exception {
        try {
            String result = this.call_service_imp(ctx);
            String h_action_type = ctx.getRequest().getParameter("h_action_type");
            if ("export".equals(h_action_type)) {
                String epclass = ctx.getRequest().getParameter("epclass");
                if ("grid".equals(epclass)) {
                    this.grid_export_excel(ctx, result);
                } else if ("treegrid".equals(epclass)) {

                }
                ctx.disPrintOut();
            } else {
                ctx.setPrintOut(result);
            }
            return;
        } catch (WDKException wdkEx) {
            // WDKExceptions pass through without logging, because call_service_imp has already
            // wrapped the failure. Any other exception is logged first and then rethrown
            // unchanged.
            throw wdkEx;
        } catch (Exception ex) {
            logger.errorWithNoException(ex);
            throw ex;
        }
    }

    /**
     * `_SRVNAME` names a Spring bean and `_SRVMETHOD` one of its methods. The values of `_DATA`
     * become the method's arguments after the ServiceContext. `_RSTYPE` and `_RSPARAM` choose how
     * the result is shaped, and `_RSFIELD` picks which field of the result bean is returned.
     * `_MENUCODE` and `_DATAFILTER` switch on data-authority filters. The result is always a
     * string, which call_service either prints or exports.
     */
    public String call_service_imp(HttpContext ctx) throws Exception {
        ServiceResultBean srb = new ServiceResultBean();

        String _SRVNAME = ctx.getParameter("_SRVNAME");
        String _SRVMETHOD = ctx.getParameter("_SRVMETHOD");
        String _DATA = ctx.getParameter("_DATA");
        String _RSTYPE = ctx.getParameter("_RSTYPE");
        String _RSFIELD = ctx.getParameter("_RSFIELD");
        String _RSPARAM = ctx.getParameter("_RSPARAM");
        String _MENUCODE = ctx.getParameter("_MENUCODE");
        String _DATAFILTER = ctx.getParameter("_DATAFILTER");
        String res = new String();
        try {
            // XSS filtering runs on the raw `_DATA` text before it is parsed, so every string
            // argument the service receives has already been filtered.
            _DATA = uString.filterXss(_DATA);
            JSONObject dataJson = JSONObject.fromObject(_DATA);
            JSONObject rsParamJson = JSONObject.fromObject(_RSPARAM);

            // Lazy-loaded trees pass the id of the expanded node through the request parameter
            // named by `asyn_urlField`, which defaults to `pid`. For example, `asyn=1`, `pid=12`
            // and `asyn_dataField=parentid` add `parentid:"12"` to the data. That entry then
            // becomes one more argument to the service method.
            if ("tree".equalsIgnoreCase(_RSTYPE)) {
                String asyn = rsParamJson.optString("asyn");
                String asynUrlField = rsParamJson.optString("asyn_urlField");
                String asynDataField = rsParamJson.optString("asyn_dataField");
                if (asynUrlField == null || "".equals(asynUrlField)) {
                    asynUrlField = "pid";
                }
                if ("1".equals(asyn)) { // 异步加载
                    String paramValue = ctx.getParameter(asynUrlField);
                    if (paramValue != null && !"".equals(paramValue)) {
                        dataJson.put(asynDataField, paramValue);
                    }
                }
            }

            // 须已登录，且只调用已登记的服务（@WDKService）
            if (this._getSessionuser(ctx) == null) {
                throw new WDKException("未登录");
            }
            // The registration check through WDKScan runs before the Spring lookup, so a bean that
            // exists but was never scanned as a service cannot be reached by name.
            if (WDKScan.getConsumer(_SRVNAME) == null) {
                throw new WDKException("服务[" + _SRVNAME + "]未登记");
            }
            Object service = SpringContext.getBean(_SRVNAME);

            // getDeclaredMethods lists only the methods declared on the bean's runtime class, not
            // inherited ones, and the first method whose name matches is used. Overloaded methods
            // are therefore not told apart by their parameters.
            Method[] methods = service.getClass().getDeclaredMethods();
            Method method = null;
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(_SRVMETHOD)) {
                    method = methods[i];
                    break;
                }
            }

            if (method == null) {
                throw new WDKException("服务[" + _SRVNAME + "]的方法[" + _SRVMETHOD + "]没有找到");
            }

            // Slot 0 always receives the ServiceContext, so every target method must take it as
            // its first parameter. The data keys fill slots 1 to n in iteration order. Fewer keys
            // than parameters leave the trailing slots null. More keys than parameters overrun the
            // array, and the catch below reports that as a service failure.
            Class[] paramTypes = method.getParameterTypes();
            Object[] params = new Object[paramTypes.length];

            // 处理ServiceContext
            ServiceContext serviceContext = ctx.getServiceContext();
            // Data-authority filters are attached only when `_DATAFILTER` is "1" and a menu code
            // is present. When getFilterGroup returns null or an unsuccessful result, nothing is
            // added and the service runs unfiltered.
            if ("1".equals(_DATAFILTER) && _MENUCODE != null && !"".equals(_MENUCODE)) {
                ServiceResultBean filterResult = getFilterGroup(ctx);
                if (filterResult != null && filterResult.isSuccess()) {
                    WQLFilterGroup bizAuthority = WQLFilterGroup.fromObject(filterResult.getJSON("bizAuthority"));
                    WQLFilterGroup orgAuthority = WQLFilterGroup.fromObject(filterResult.getJSON("orgAuthority"));
                    if (bizAuthority != null) {
                        serviceContext.addParam("DATA_AUTHORITY_BIZ", bizAuthority);
                    }
                    if (orgAuthority != null) {
                        serviceContext.addParam("DATA_AUTHORITY_ORG", orgAuthority);
                    }
                }
            }
            // String.valueOf turns a missing attribute into the text "null", so the comparison
            // cannot throw. The attribute is set only by grid_init_imp before it recurses into
            // this method; in that mode the service receives the grid code as GRIDCODE.
            String _ACTIONTYPE = String.valueOf(ctx.getAttribute("_ACTIONTYPE"));
            if ("grid_init".equalsIgnoreCase(_ACTIONTYPE)) {
                String gridcode = ctx.getParameter("gridcode");
                if (gridcode != null && !"".equals(gridcode)) {
                    serviceContext.addParam("GRIDCODE", gridcode);
                }
            }
            params[0] = serviceContext;

            int i = 1;
            Iterator keys = dataJson.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                String value = dataJson.optString(key);
                // The declared type of each parameter decides how the value is converted:
                // JSONArray and JSONObject parameters get the value parsed, and every other type
                // receives the string as-is. For example, `{"ids":[1,2],"name":"a"}` sent to a
                // method taking (ServiceContext, JSONArray, String) yields the arguments [context,
                // [1,2], "a"].
                Class paramType = paramTypes[i];

                if (WDK.isJSONArray(paramType)) {
                    params[i] = JSONArray.fromObject(value);
                } else if (WDK.isJSONObject(paramType)) {
                    params[i] = JSONObject.fromObject(value);
                } else {
                    params[i] = value;
                }

                i++;
            }
            // The return value is cast to ServiceResultBean, so every reachable method must return
            // one. An exception thrown inside the service arrives wrapped in an
            // InvocationTargetException; that is why the catch below prefers the cause's message.
            srb = (ServiceResultBean) method.invoke(service, params);
            res = srb.toString();

            // 处理Grid初始化
            _ACTIONTYPE = String.valueOf(ctx.getAttribute("_ACTIONTYPE"));
            if ("grid_init".equalsIgnoreCase(_ACTIONTYPE)) {
                _RSTYPE = "";
                _RSFIELD = String.valueOf(ctx.getAttribute("_RSFIELD"));
                ctx.setAttribute("_ACTIONTYPE", "");
            }

            // Tree results map `_RSPARAM`'s idField, textField, parentField, iconField and attrs
            // onto the tree node format. The lazy formatter takes no idFields or parentFields;
            // those apply only to the full tree built in one pass.
            if ("tree".equalsIgnoreCase(_RSTYPE) || "combotree".equalsIgnoreCase(_RSTYPE)) {
                JSONArray data = srb.getJSONArray(_RSFIELD);
                String asyn = rsParamJson.optString("asyn");
                String idField = rsParamJson.optString("idField");
                String textField = rsParamJson.optString("textField");
                String parentField = rsParamJson.optString("parentField");
                String iconField = rsParamJson.optString("iconField");
                String attrs = rsParamJson.optString("attrs");
                String idFields = rsParamJson.optString("idFields");
                String parentFields = rsParamJson.optString("parentFields");
                JSONArray retData = new JSONArray();

                if ("1".equals(asyn))
                    retData = WDK.DataFormat_Tree_Asyn(data, idField, textField, parentField, iconField, attrs);
                else
                    retData = WDK.DataFormat_Tree(data, idField, textField, parentField, iconField, attrs, idFields,
                            parentFields);

                res = retData.toString();
            } else if ("grid".equalsIgnoreCase(_RSTYPE)) {
                // A paged grid expects `_RSFIELD` to hold an object containing the page data.
                // Without `pagequery=1`, the field must be a plain array of rows.
                String pageQuery = rsParamJson.optString("pagequery");
                if ("1".equals(pageQuery)) {
                    JSONObject data = srb.getJSON(_RSFIELD);
                    res = data.toString();
                } else {
                    JSONArray data = srb.getJSONArray(_RSFIELD);
                    res = data.toString();
                }
            } else if ("select".equalsIgnoreCase(_RSTYPE)) {
                JSONArray data = srb.getJSONArray(_RSFIELD);
                res = data.toString();
            } else if ("combobox".equalsIgnoreCase(_RSTYPE)) {
                JSONArray data = srb.getJSONArray(_RSFIELD);
                String idField = rsParamJson.optString("idField");
                String textField = rsParamJson.optString("textField");
                JSONArray retData = WDK.DataFormat_Combox(data, idField, textField);
                res = retData.toString();
            } else if ("radio".equalsIgnoreCase(_RSTYPE)) {
                JSONArray data = srb.getJSONArray(_RSFIELD);
                String idField = rsParamJson.optString("idField");
                String textField = rsParamJson.optString("textField");
                JSONArray retData = WDK.DataFormat_Combox(data, idField, textField);
                res = retData.toString();
            } else {
                // If no `_RSFIELD` is given, the whole ServiceResultBean text set above is
                // returned. Otherwise only that field is returned, as an array or an object
                // depending on how the bean holds it.
                if (_RSFIELD != null && !"".equals(_RSFIELD)) {
                    if (srb.isJSONArray(_RSFIELD) == true) {
                        JSONArray data = srb.getJSONArray(_RSFIELD);
                        res = data.toString();
                    } else {
                        JSONObject data = srb.getJSON(_RSFIELD);
                        res = data.toString();
                    }
                }
            }
            return res;
        } catch (Exception ex) {
            ex.printStackTrace();
            String message = "";
            if (ex.getCause() != null) {
                message = ex.getCause().getLocalizedMessage();
            } else {
                message = ex.getLocalizedMessage();
            }
            srb.setFailure();
            srb.setDesc("服务[" + _SRVNAME + "].[" + _SRVMETHOD + "]执行失败：\n" + message);

            res = srb.toString();

            throw new WDKException("服务[" + _SRVNAME + "].[" + _SRVMETHOD + "]执行失败：\n" + message);
        }

    }

    /**
     * The menu code is read through getString rather than getParameter. The method returns null as
     * soon as any prerequisite is missing: a menu code, a session user, the
     * `cfg.handler.dataauthority` property, or the bean it names. Otherwise the configured handler
     * computes the authority for this user and menu.
     */
    private ServiceResultBean getFilterGroup(HttpContext ctx) {
        String menucode = ctx.getString("_MENUCODE");
        BaseSessionUser su = WDK.getSessionUser(ctx.getRequest(), ctx.getResponse());
        if ("".equals(menucode)) {
            return null;
        }

        if (su == null) {
            return null;
        }
        String dataauthorityhandler = WDK.getProperties("cfg.handler.dataauthority");
        if (dataauthorityhandler == null || "".equals(dataauthorityhandler)) {
            return null;
        }

        BaseHandlerDataAuthority handlerDataAuthority = (BaseHandlerDataAuthority) SpringContext
                .getBean(dataauthorityhandler);
        if (handlerDataAuthority == null) {
            return null;
        }

        return handlerDataAuthority.getDataAuthority(ctx.getServiceContext(), su, menucode);
    }

    /**
     * The account must match name, password and `status='1'`; the values are bound as parameters,
     * not concatenated into the query. On success the whole account row is returned under "su",
     * alongside code "1". On failure the response carries code "0" and no session is created.
     */
    public void login(HttpContext ctx) throws Exception {
        String loginname = ctx.getParameter("loginname");
        String password = ctx.getParameter("password");

        JSONObject dataJson = new JSONObject();

        WQLObject wo = WQLObject.getWQLObject("wdk_account");

        String wql = "account_name=? and account_pwd=? and status='1'";
        String[] params = { loginname, password };

        JSONObject jrow = wo.query(wql, params, "account_id").uniqueResult(0);

        if (jrow != null) {
            BaseSessionUser su = new BaseSessionUser();
            su.parseJSON(jrow);
            String session_id = WDK.getUUID();
            // The session user is saved under a fresh UUID and the expiry is set on that same key,
            // so saving must come first. The cookie `wdk_session` carries the UUID that later
            // requests use to find the session.
            uSession.save(session_id, su);
            // 设置过期时间
            uSession.expire(session_id, WDKCore.SESSION_EXPIRE_SECONDS);
            // Cookie
            uCookie.write(ctx.getResponse(), "wdk_session", session_id, "/", -1);

            dataJson.put("code", "1");
            dataJson.put("desc", "登录成功");
            dataJson.put("su", jrow);
        } else {
            dataJson.put("code", "0");
            dataJson.put("desc", "登录失败");
        }

        ctx.setPrintOut(dataJson.toString());
    }

    /**
     * The session is removed using the id from the cookie, then the cookie is overwritten with an
     * empty value and age 0. The reply is success whether or not a session existed.
     */
    public void logout(HttpContext ctx) throws Exception {
        uSession.remove(uCookie.read(ctx.getRequest(), "wdk_session"));
        uCookie.write(ctx.getResponse(), "wdk_session", "", "/", 0);

        JSONObject dataJson = new JSONObject();
        dataJson.put("code", "1");
        dataJson.put("desc", "注销成功");
        ctx.setPrintOut(dataJson.toString());
    }

    public void menu_load(HttpContext ctx) throws Exception {
        _getSessionuser(ctx);

        // Every menu row is loaded in ordercode order and nested by parentmenucode. menuurl,
        // ordercode and menuparam ride along as extra node attributes.
        WQLObject wo = WQLObject.getWQLObject("wdk_menu");

        JSONArray jmenus = wo.query("", "ordercode asc").getResultJSONArray(0);

        jmenus = WDK.DataFormat_Tree(jmenus, "menucode", "menuname", "parentmenucode", "menuicon",
                "menuurl,ordercode,menuparam");

        ctx.setPrintOut(jmenus.toString());
    }

    public void grid_load(HttpContext ctx) throws Exception {
        // The work is delegated to the `service.wdk.pub` bean, and only its "rows" array reaches
        // the client.
        PublicService publicService = (PublicService) SpringContext.getBean("service.wdk.pub");
        ServiceResultBean srb = publicService.gridLoad(ctx.getServiceContext());
        JSONArray jrows = srb.getJSONArray("rows");

        ctx.setPrintOut(jrows.toString());
    }

    public void grid_init(HttpContext ctx) {
        JSONObject jres = this.grid_init_imp(ctx);
        if (jres != null)
            ctx.setPrintOut(jres.toString());
    }

    /**
     * w and h are parsed with Integer.parseInt, so a missing or non-numeric size throws
     * NumberFormatException. The random 4-digit code is cached under the client-supplied uuid with
     * an expiry of 30. The image is written straight to the response stream, and disPrintOut then
     * stops the framework from writing text after it.
     */
    public void verifycode(HttpContext ctx) throws IOException {
        String sw = ctx.getParameter("w");
        String sh = ctx.getParameter("h");
        int w = Integer.parseInt(sw);
        int h = Integer.parseInt(sh);
        String code = uRandom.getRandom_number(4);
        String key = ctx.getParameter("uuid");
        WDKCache.put(key, code);
        WDKCache.expire(key, 30);
        uVerifyCodeUtils.outputImage(w, h, ctx.getResponse().getOutputStream(), code);

        ctx.disPrintOut();
    }

    public void excel_read(HttpContext ctx) throws Exception {
        String oss_runtype = WDK.getProperties("oss.runtype");
        String catacode = "temp";

        // The upload is stored under the catalogue "temp" using the `oss.runtype` setting, then
        // read back by its id and parsed with POI. A null or empty file id skips parsing, so the
        // reply is code "0".
        String fileid = FileServerFactory.getInstance().save(ctx.getRequest(), catacode, oss_runtype);

        JSONArray ret = null;

        if (fileid != null && fileid.length() > 0) {
            FileReturn fileReturn = FileServerFactory.getInstance().get(fileid);

            ArrayList excelContent = uExcelUtilByPOI._readExcel(fileReturn.getInputstream());

            ret = JSONArray.fromObject(excelContent);

            fileReturn = null;
        }

        JSONObject jres = new JSONObject();

        if (ret != null) {
            jres.put("code", "1");
            jres.put("desc", "上传成功");
            jres.put("fileid", fileid);
            jres.put("content", ret);
        } else {
            jres.put("code", "0");
            jres.put("desc", "上传失败");
        }

        ctx.setPrintOut(jres.toString());
    }

    /**
     * grid表格定义加载
     *
     * @param ctx
     * @return
     */
    public JSONObject grid_init_imp(HttpContext ctx) {
        // Three sources feed the definition. A tbname yields a synthetic dynamic grid; otherwise
        // the stored grid is used. Stored non-dynamic grids take their fields from the field
        // table, arranged by the user's saved format when one exists. Stored dynamic grids get
        // their fields from the configured service. A successful stored grid carries grid, fields
        // and format but no "code" key; errors carry code "-1" or "0".
        JSONObject jres = new JSONObject();

        String tbname = ctx.getParameter("tbname");
        String gridcode = ctx.getParameter("gridcode");

        try {
            BaseSessionUser sessionUser = this._getSessionuser(ctx);
            if (sessionUser == null) {
                jres.put("code", "-1");
                jres.put("desc", "未登录");
                return jres;
            }

            po_grid pg = null;

            // tbname不为空，则动态构造gridfield
            if (tbname != null && !"".equals(tbname)) {
                // The name is uppercased here; grid_dyna_head uppercases it too before looking up
                // WQLCore.tableMap, so both use the same key.
                tbname = tbname.toUpperCase();

                pg = new po_grid();
                pg.setGridcode(tbname);
                pg.setGridname(tbname);
                pg.setGridtype("1");
                pg.setDatatype(WDKConstant.DATATYPE_Dynamic);
                // The datasource must stay a `?key=value&...` query string, because the dynamic
                // branch below splits it into the action, the method and extra request attributes.
                pg.setDatasource("wdk?action=wdk.pub&method=grid_dyna_head&tbname=" + tbname);
                pg.setImporthandler("");
                pg.setCreatedt(WDK.getDateTime());
            } else {
                // 从数据库加载
                pg = GridService.queryGridByCode(gridcode);
            }

            if (pg == null) {
                jres.put("code", "0");
                jres.put("desc", "表格【" + gridcode + "】未定义！");
                return jres;
            }
            JSONObject jgrid = new JSONObject();
            jgrid.put("createdt", pg.getCreatedt());
            jgrid.put("gridcode", pg.getGridcode());
            jgrid.put("gridname", pg.getGridname());
            jgrid.put("datatype", pg.getDatatype());
            jgrid.put("datasource", pg.getDatasource());
            jgrid.put("importhandler", pg.getImporthandler());

            jres.put("grid", jgrid);

            // With a saved fieldstyle, the output follows the saved order after sorting by
            // ordercode, but every attribute comes from the current field definition. Style
            // entries with no fieldcode, or whose field no longer exists, are skipped, and defined
            // fields absent from the style are left out. Example: fields A, B, C and style [C, A,
            // X] give C then A.
            if (!WDKConstant.DATATYPE_Dynamic.equals(pg.getDatatype())) {
                ArrayList fields = GridFieldService.queryGridFieldByGridCode(gridcode);
                if (fields != null && fields.size() >= 1) {
                    po_grid_format format = GridFormatService.queryGridFormat(gridcode, sessionUser.getAccount_id());
                    JSONObject jformat = new JSONObject();
                    if (format != null && format.getFieldstyle() != null && !"".equals(format.getFieldstyle())) {
                        JSONArray jfields = new JSONArray();
                        JSONArray fieldStyles = JSONArray.fromObject(format.getFieldstyle());
                        WDK.sortJSONArray(fieldStyles, "ordercode");
                        jformat.put("createdt", format.getCreatedt());
                        jformat.put("fieldstyle", fieldStyles.toString());
                        jformat.put("gridcode", format.getGridcode());
                        jformat.put("personid", format.getPersonid());

                        // Fields are indexed by fieldcode so each style entry can be matched
                        // directly; when two fields share a code, the later one wins.
                        HashMap fieldMap = new HashMap();
                        Iterator fieldIt = fields.iterator();
                        while (fieldIt.hasNext()) {
                            po_grid_field jffield = (po_grid_field) fieldIt.next();
                            fieldMap.put(jffield.getFieldcode(), jffield);
                        }

                        for (int i = 0; i < fieldStyles.size(); i++) {
                            JSONObject jp = fieldStyles.getJSONObject(i);
                            String fieldcode = "";
                            fieldcode = jp.has("fieldcode") ? jp.getString("fieldcode") : "";
                            if (fieldcode == null || "".equals(fieldcode)) {
                                continue;
                            }
                            po_grid_field pgf1 = (po_grid_field) fieldMap.get(fieldcode);
                            if (pgf1 == null) {
                                continue;
                            }
                            JSONObject jfield = new JSONObject();
                            {
                                jfield.put("align", pgf1.getAlign());
                                jfield.put("dataformat", pgf1.getDataformat());
                                jfield.put("datatype", pgf1.getDatatype());
                                jfield.put("fieldcode", pgf1.getFieldcode());
                                jfield.put("fieldname", pgf1.getFieldname());
                                jfield.put("gridcode", pgf1.getGridcode());
                                jfield.put("isfrozen", pgf1.getIsfrozen());
                                jfield.put("ishidden", pgf1.getIshidden());
                                jfield.put("issort", pgf1.getIssort());
                                jfield.put("ismerge", pgf1.getIsmerge());
                                jfield.put("ordercode", pgf1.getOrdercode());
                                jfield.put("parentid", pgf1.getParentid());
                                jfield.put("level", "1");
                                jfield.put("width", pgf1.getWidth());
                            }
                            jfields.add(jfield);
                        }

                        jres.put("fields", jfields);
                    } else {
                        // Without a saved format, every defined field is returned in query order,
                        // and "format" stays an empty object.
                        JSONArray jfields = new JSONArray();
                        Iterator it = fields.iterator();
                        while (it.hasNext()) {
                            po_grid_field pgf = (po_grid_field) it.next();
                            JSONObject jfield = new JSONObject();
                            {
                                jfield.put("align", pgf.getAlign());
                                jfield.put("dataformat", pgf.getDataformat());
                                jfield.put("datatype", pgf.getDatatype());
                                jfield.put("fieldcode", pgf.getFieldcode());
                                jfield.put("fieldname", pgf.getFieldname());
                                jfield.put("gridcode", pgf.getGridcode());
                                jfield.put("isfrozen", pgf.getIsfrozen());
                                jfield.put("ishidden", pgf.getIshidden());
                                jfield.put("issort", pgf.getIssort());
                                jfield.put("ismerge", pgf.getIsmerge());
                                jfield.put("ordercode", pgf.getOrdercode());
                                jfield.put("parentid", pgf.getParentid());
                                jfield.put("level", "1");
                                jfield.put("width", pgf.getWidth());
                            }
                            jfields.add(jfield);
                        }
                        jres.put("fields", jfields);
                    }

                    jres.put("format", jformat);
                    return jres;
                } else {
                    jres.put("code", "0");
                    jres.put("desc", "表格【" + gridcode + "】对应的Field未定义！");
                    return jres;
                }
            } else {
                // 动态表格
                if (tbname != null && !"".equals(tbname)) {
                    String datasource = pg.getDatasource();
                    // Example: `wdk?action=wdk.pub&method=grid_dyna_head&tbname=ORDERS` gives
                    // actionName "wdk.pub", methodName "grid_dyna_head" and the request attribute
                    // tbname=ORDERS. A pair without "=" throws here, which the catch below reports
                    // as a load error.
                    datasource = datasource.substring(datasource.indexOf("?") + 1, datasource.length());

                    String actionName = "";
                    String methodName = "";

                    String[] pairs = datasource.split("&");
                    for (int i = 0; i < pairs.length; i++) {
                        String pairKey = pairs[i].split("=")[0];
                        String pairValue = pairs[i].split("=")[1];
                        if ("action".equals(pairKey)) {
                            actionName = pairValue;
                        } else if ("method".equals(pairKey)) {
                            methodName = pairValue;
                        } else {
                            ctx.setAttribute(pairKey, pairValue);
                        }
                    }

                    JSONArray dynaFields = new JSONArray();
                    // The invoked action's result is cast to String and must be JSON with a
                    // "fields" array, which is then sorted by ordercode. An empty result leaves
                    // the field list empty but still reports success.
                    String actionResult = (String) WDK.invokeAction(ctx, actionName, methodName);
                    if (actionResult != null && !"".equals(actionResult)) {
                        JSONObject result = JSONObject.fromObject(actionResult);
                        dynaFields = result.getJSONArray("fields");
                        WDK.sortJSONArray(dynaFields, "ordercode");
                    }

                    jres.put("fields", dynaFields);
                    jres.put("code", "1");
                    jres.put("desc", "加载成功！");
                    return jres;
                } else {
                    // 通过服务加载表格定义
                    ctx.setAttribute("_ACTIONTYPE", "grid_init");
                    ctx.setAttribute("_RSFIELD", "gridfield");
                    // The request must also carry the `_SRVNAME`, `_SRVMETHOD` and `_DATA`
                    // parameters, since call_service_imp reads them. The attributes set just above
                    // make it return only the "gridfield" part of the service result.
                    String serviceResult = this.call_service_imp(ctx);
                    return JSONObject.fromObject(serviceResult);
                }
            }
        } catch (Exception ex) {
            // jres may already hold a "grid" entry when the failure happens later; the error code
            // and desc are added alongside it.
            jres.put("code", "0");
            jres.put("desc", "表格加载错误，【" + gridcode + "】");
            ex.printStackTrace();
        }

        return jres;
    }

    /**
     * Column definitions are built from the table metadata in WQLCore.tableMap. Each column's
     * fieldcode is the lowercased getEnname value and its fieldname the getCnname value, with
     * centre alignment and width 150. A missing tbname, or a table not in the map, throws here.
     */
    public void grid_dyna_head(HttpContext ctx) {
        String tbname = ctx.getParameter("tbname");
        tbname = tbname.toUpperCase();

        ArrayList rows = WQLCore.tableMap.get(tbname);

        JSONArray jfields = new JSONArray();
        // ordercode starts at 100 and rises by one per column, which keeps the metadata order
        // through the later sort: three columns get 100, 101 and 102.
        int n = 100;
        Iterator rowIt = rows.iterator();
        while (rowIt.hasNext()) {
            XLSTableRow row = (XLSTableRow) rowIt.next();
            JSONObject jfield = new JSONObject();
            {
                jfield.put("align", "center");
                jfield.put("dataformat", "");
                jfield.put("datatype", "");
                jfield.put("fieldcode", row.getEnname().toLowerCase());
                jfield.put("fieldname", row.getCnname());
                jfield.put("gridcode", tbname);
                jfield.put("isfrozen", "");
                jfield.put("ishidden", "");
                jfield.put("issort", "");
                jfield.put("ismerge", "");
                jfield.put("ordercode", n);
                jfield.put("parentid", "");
                jfield.put("level", "1");
                jfield.put("width", "150");
            }
            jfields.add(jfield);
            n++;
        }

        JSONObject jres = new JSONObject();
        jres.put("fields", jfields);

        ctx.setPrintOut(jres.toString());
    }

    public void grid_dyna_data(HttpContext ctx) {
        String tbname = ctx.getParameter("tbname");
        // Without a session the reply is code "-1" and no table is queried.
        if (this._getSessionuser(ctx) == null) {
            JSONObject jres = new JSONObject();
            jres.put("code", "-1");
            jres.put("desc", "未登录");
            ctx.setPrintOut(jres.toString());
            return;
        }

        // A paged request returns a page object; any other request returns every row as a flat
        // array. This matches the pagequery choice in call_service_imp's grid branch.
        if (ctx.isPageQuery()) {
            // 排序取上下文的 orderbyfield，pagequery 只接受表的字段名
            JSONObject jdatas = WQLObject.getWQLObject(tbname).pagequery(ctx, "", "").pageResult();
            ctx.setPrintOut(jdatas.toString());
        } else {
            JSONArray jdatas = WQLObject.getWQLObject(tbname).query().getResultJSONArray(0);
            ctx.setPrintOut(jdatas.toString());
        }
    }

    public void grid_loadFormat(HttpContext ctx) {
        String gridcode = ctx.getParameter("gridcode");
        // colwidth maps a fieldcode to a width that overrides both the defined and the saved
        // value. For example, `{"name":"200"}` makes the name column 200 wide; a blank or missing
        // colwidth overrides nothing.
        String colwidth = ctx.getParameter("colwidth");
        if (colwidth == null || "".equals(colwidth.trim()))
            colwidth = "{}";
        JSONObject jcol = JSONObject.fromObject(colwidth);
        BaseSessionUser su = this._getSessionuser(ctx);

        JSONObject jres = new JSONObject();
        JSONArray jrows = new JSONArray();
        try {
            po_grid grid = GridService.queryGridByCode(gridcode);
            // Dynamic grids produce an empty rows array. Any exception, such as no session user or
            // an unknown grid, prints `{}` with no rows key at all.
            if (!WDKConstant.DATATYPE_Dynamic.equals(grid.getDatatype())) {
                ArrayList fields = GridFieldService.queryGridFieldByGridCode(gridcode);
                po_grid_format format = GridFormatService.queryGridFormat(gridcode, su.getAccount_id());
                if (format == null || format.getFieldstyle() == null || "".equals(format.getFieldstyle().trim())) {
                    // 无格式样式，取缺省
                    Iterator it = fields.iterator();
                    while (it.hasNext()) {
                        po_grid_field pgf = (po_grid_field) it.next();

                        JSONObject jp = new JSONObject();
                        jp.put("align", pgf.getAlign());
                        jp.put("dataformat", pgf.getDataformat());
                        jp.put("datatype", pgf.getDatatype());
                        jp.put("fieldcode", pgf.getFieldcode());
                        jp.put("fieldname", pgf.getFieldname());
                        jp.put("isfrozen", pgf.getIsfrozen());
                        jp.put("ishidden", pgf.getIshidden());
                        jp.put("issort", pgf.getIssort());
                        jp.put("ismerge", pgf.getIsmerge());
                        jp.put("ordercode", pgf.getOrdercode());
                        jp.put("parentid", pgf.getParentid());
                        jp.put("width", jcol.has(pgf.getFieldcode()) ? jcol.get(pgf.getFieldcode()).toString()
                                : pgf.getWidth());
                        jrows.add(jp);
                    }
                } else {
                    // Saved attributes that are absent become empty strings. The width lookup
                    // reads fieldcode with getString, so a saved entry without a fieldcode throws
                    // and the whole reply becomes `{}`.
                    JSONArray fieldStyles = JSONArray.fromObject(format.getFieldstyle());
                    WDK.sortJSONArray(fieldStyles, "ordercode");

                    for (int i = 0; i < fieldStyles.size(); i++) {
                        JSONObject jp = fieldStyles.getJSONObject(i);
                        JSONObject jp1 = new JSONObject();
                        jp1.put("align", jp.has("align") ? jp.getString("align") : "");
                        jp1.put("dataformat", jp.has("dataformat") ? jp.getString("dataformat") : "");
                        jp1.put("datatype", jp.has("datatype") ? jp.getString("datatype") : "");
                        jp1.put("fieldcode", jp.has("fieldcode") ? jp.getString("fieldcode") : "");
                        jp1.put("fieldname", jp.has("fieldname") ? jp.getString("fieldname") : "");
                        jp1.put("isfrozen", jp.has("isfrozen") ? jp.getString("isfrozen") : "");
                        jp1.put("ishidden", jp.has("ishidden") ? jp.getString("ishidden") : "");
                        jp1.put("issort", jp.has("issort") ? jp.getString("issort") : "");
                        jp1.put("ismerge", jp.has("ismerge") ? jp.getString("ismerge") : "");
                        jp1.put("ordercode", jp.has("ordercode") ? jp.getString("ordercode") : "");
                        jp1.put("parentid", jp.has("parentid") ? jp.getString("parentid") : "");
                        jp1.put("width", jcol.has(jp.getString("fieldcode")) ? jcol.get(jp.getString("fieldcode"))
                                .toString() : jp.has("width") ? jp.getString("width") : "");
                        jrows.add(jp1);
                    }
                }
            }

            jres.put("rows", jrows);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ctx.setPrintOut(jres.toString());
    }

    public void grid_saveFormat(HttpContext ctx) {
        try {
            String gridcode = ctx.getParameter("gridcode");
            // jrows must be a JSON object holding "allrows", an array of per-field edits; without
            // it the reply is code "0" and nothing is saved.
            String jrows = ctx.getParameter("jrows");

            BaseSessionUser su = this._getSessionuser(ctx);
            String personid = su.getAccount_id();
            JSONObject jres = new JSONObject();

            JSONObject jall = JSONObject.fromObject(jrows);
            JSONArray jallrows = null;
            if (jall.has("allrows")) {
                jallrows = jall.getJSONArray("allrows");
            } else {
                jres.put("code", "0");
                jres.put("desc", "提交数据为空！");
                ctx.setPrintOut(jres.toString());
                return;
            }

            ArrayList fields = GridFieldService.queryGridFieldByGridCode(gridcode);
            JSONArray jfields = new JSONArray();

            // The saved style always covers every defined field; posted values override the
            // definition field by field. Example: a defined width of "100" plus a posted
            // `{"fieldcode":"name","width":"180"}` stores 180, while the other attributes keep
            // their defaults. Posts for unknown fields are ignored, and when two posted rows match
            // one field, the later one wins.
            Iterator fieldIt = fields.iterator();
            while (fieldIt.hasNext()) {
                po_grid_field pgf1 = (po_grid_field) fieldIt.next();
                JSONObject jfield = new JSONObject();
                {
                    jfield.put("align", pgf1.getAlign());
                    jfield.put("dataformat", pgf1.getDataformat());
                    jfield.put("datatype", pgf1.getDatatype());
                    jfield.put("fieldcode", pgf1.getFieldcode());
                    jfield.put("fieldname", pgf1.getFieldname());
                    jfield.put("gridcode", pgf1.getGridcode());
                    jfield.put("isfrozen", pgf1.getIsfrozen());
                    jfield.put("ishidden", pgf1.getIshidden());
                    jfield.put("issort", pgf1.getIssort());
                    jfield.put("ismerge", pgf1.getIsmerge());
                    jfield.put("ordercode", pgf1.getOrdercode());
                    jfield.put("parentid", pgf1.getParentid());
                    jfield.put("level", "1");
                    jfield.put("width", pgf1.getWidth());

                    for (int j = 0; j < jallrows.size(); j++) {
                        JSONObject jrow = jallrows.getJSONObject(j);
                        if (pgf1.getFieldcode().equals(jrow.getString("fieldcode"))) {
                            if (jrow.has("align")) {
                                jfield.put("align", jrow.getString("align"));
                            }
                            if (jrow.has("dataformat")) {
                                jfield.put("dataformat", jrow.getString("dataformat"));
                            }
                            if (jrow.has("datatype")) {
                                jfield.put("datatype", jrow.getString("datatype"));
                            }
                            if (jrow.has("fieldcode")) {
                                jfield.put("fieldcode", jrow.getString("fieldcode"));
                            }
                            if (jrow.has("fieldname")) {
                                jfield.put("fieldname", jrow.getString("fieldname"));
                            }
                            if (jrow.has("gridcode")) {
                                jfield.put("gridcode", jrow.getString("gridcode"));
                            }
                            if (jrow.has("isfrozen")) {
                                jfield.put("isfrozen", jrow.getString("isfrozen"));
                            }
                            if (jrow.has("ishidden")) {
                                jfield.put("ishidden", jrow.getString("ishidden"));
                            }
                            if (jrow.has("issort")) {
                                jfield.put("issort", jrow.getString("issort"));
                            }
                            if (jrow.has("ismerge")) {
                                jfield.put("ismerge", jrow.getString("ismerge"));
                            }
                            if (jrow.has("ordercode")) {
                                jfield.put("ordercode", jrow.getString("ordercode"));
                            }
                            if (jrow.has("parentid")) {
                                jfield.put("parentid", jrow.getString("parentid"));
                            }
                            if (jrow.has("width")) {
                                jfield.put("width", jrow.getString("width"));
                            }
                        }
                    }
                }
                jfields.add(jfield);
            }

            // The format is keyed by grid code and account id, so each user has at most one row
            // per grid: it is inserted the first time and updated afterwards, with createdt
            // refreshed.
            po_grid_format format = GridFormatService.queryGridFormat(gridcode, personid);
            if (format == null) {
                format = new po_grid_format();
                format.setCreatedt(WDK.getDateTime());
                format.setFieldstyle(jfields.toString());
                format.setGridcode(gridcode);
                format.setPersonid(personid);
                GridFormatService.insertGridFormat(format);
            } else {
                format.setCreatedt(WDK.getDateTime());
                format.setFieldstyle(jfields.toString());
                format.setGridcode(gridcode);
                format.setPersonid(personid);
                GridFormatService.updateGridFormat(format);
            }

            jres.put("code", "1");
            jres.put("desc", "保存成功！");
            ctx.setPrintOut(jres.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
            // 未登录等异常：回复失败，而不是通道缺省的“操作成功”
            ctx.setPrintOut("{\"code\":\"0\",\"desc\":\"保存失败！\"}");
        }
    }

    public void grid_resetFormat(HttpContext ctx) {
        try {
            String gridcode = ctx.getParameter("gridcode");

            BaseSessionUser su = this._getSessionuser(ctx);
            String personid = su.getAccount_id();

            HashMap map = new HashMap();
            map.put("PERSONID", personid);
            map.put("GRIDCODE", gridcode);
            JSONObject jres = new JSONObject();

            // Deleting the user's format makes grid_init_imp and grid_loadFormat fall back to the
            // field-table defaults; the reply reflects the delete's boolean result.
            boolean isdeleted = GridFormatService.deleteGridFormatByHashMap(personid, gridcode);
            if (isdeleted) {
                jres.put("code", "1");
                jres.put("desc", "恢复成功！");
            } else {
                jres.put("code", "0");
                jres.put("desc", "恢复失败！");
            }

            this._PRINT(ctx, jres.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
            this._PRINT(ctx, "{\"code\":\"0\",\"desc\":\"恢复失败！\"}");
        }
    }

    /**
     * 二进制文件上传
     *
     * @param ctx
     * @throws Exception
     */
    public void attachment_upload(HttpContext ctx) throws Exception {
        // This overload of save takes only the request, unlike the catalogue-and-runtype call in
        // excel_read; the returned id is echoed so the client can reference the file later.
        String fileidstr = FileServerFactory.getInstance().save(ctx.getRequest());

        JSONObject jres = new JSONObject();

        if (!"".equals(fileidstr)) {
            jres.put("code", "1");
            jres.put("desc", "上传成功");
            jres.put("fileid", fileidstr);
        } else {
            jres.put("code", "0");
            jres.put("desc", "上传失败");
            jres.put("fileid", "");
        }

        ctx.setPrintOut(jres.toString());
    }

    /**
     * 二进制文件下载
     *
     * @param ctx
     * @throws Exception
     */
    public void attachment_download(HttpContext ctx) throws Exception {
        InputStream fileInputStream = null;
        ServletOutputStream bos = null;
        String fileid = ctx.getParameter("fileid");
        String msg = "下载成功";
        String code = "1";
        // Text output is turned off before anything else, because a successful download writes raw
        // bytes to the response.
        ctx.disPrintOut();
        try {
            FileReturn fileReturn = FileServerFactory.getInstance().get(fileid);
            fileInputStream = fileReturn.getInputstream();

            // The download name is the stored file name plus "." plus its extension, encoded
            // according to the request. Content-Length and Content-Type come from the stored
            // attachment record.
            ctx.getResponse().setHeader(
                    "Content-Disposition",
                    "attachment;filename="
                            + WDK.encodeFileName(
                            ctx.getRequest(),
                            fileReturn.getAttachement().getFilename() + "."
                                    + fileReturn.getAttachement().getFileext()));
            ctx.getResponse().setContentLength(new Integer(fileReturn.getAttachement().getFilesize()));

            ctx.getResponse().setContentType(WDK.getContentType(fileReturn.getAttachement().getFileext()));
            bos = ctx.getResponse().getOutputStream();

            int len = 1;
            int sumlen = 0;
            byte[] fileByte = new byte[1024];

            // The file is copied in chunks of up to 1024 bytes, writing exactly the count each
            // read returns.
            while ((len = fileInputStream.read(fileByte)) != -1) {
                bos.write(fileByte, 0, len);
                sumlen += len;
            }
            ctx.getResponse().flushBuffer();
        } catch (Exception ex) {
            code = "0";
            msg = "下载失败。" + ex.getMessage();
            ex.printStackTrace();
            logger.errorWithNoException(ex);
            // The JSON error is written only when the output stream was never obtained, because
            // the servlet API forbids calling getWriter after getOutputStream on the same
            // response.
            if (bos == null) {
                JSONObject jres = new JSONObject();
                jres.put("code", code);
                jres.put("desc", msg);
                ctx.getResponse().getWriter().print(jres.toString());
            }
        } finally {
            // The input is closed, then the output is flushed and closed, each inside its own try,
            // so one failing step does not skip the others.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ioEx) {
                    ioEx.printStackTrace();
                    logger.errorWithNoException(ioEx);
                }
            }

            if (bos != null) {
                try {
                    bos.flush();
                } catch (Exception flushEx) {
                    flushEx.printStackTrace();
                }
                try {
                    bos.close();
                } catch (Exception closeEx) {
                    closeEx.printStackTrace();
                }
            }

        }
    }

    /**
     * Returns the grid record with a reduced field set (no dataformat, datatype, issort or
     * ismerge) and ignores any saved user format. When anything throws, such as an unknown grid
     * code, nothing is printed.
     */
    public void treegrid_loadHead(HttpContext ctx) {
        JSONObject jres = new JSONObject();
        try {
            String gridcode = ctx.getParameter("gridcode");

            po_grid pg = GridService.queryGridByCode(gridcode);
            ArrayList fields = GridFieldService.queryGridFieldByGridCode(gridcode);

            jres.put("code", "1");
            jres.put("desc", "加载成功！");

            JSONObject jgrid = new JSONObject();
            jgrid.put("createdt", pg.getCreatedt());
            jgrid.put("gridcode", pg.getGridcode());
            jgrid.put("gridname", pg.getGridname());
            jgrid.put("datatype", pg.getDatatype());
            jgrid.put("datasource", pg.getDatasource());
            jgrid.put("importhandler", pg.getImporthandler());

            jres.put("grid", jgrid);

            JSONArray jfields = new JSONArray();
            Iterator it = fields.iterator();
            while (it.hasNext()) {
                po_grid_field pgf = (po_grid_field) it.next();
                JSONObject jfield = new JSONObject();
                {
                    jfield.put("align", pgf.getAlign());
                    jfield.put("fieldcode", pgf.getFieldcode());
                    jfield.put("fieldname", pgf.getFieldname());
                    jfield.put("gridcode", pgf.getGridcode());
                    jfield.put("isfrozen", pgf.getIsfrozen());
                    jfield.put("ishidden", pgf.getIshidden());
                    jfield.put("ordercode", pgf.getOrdercode());
                    jfield.put("parentid", pgf.getParentid());
                    jfield.put("level", "1");
                    jfield.put("width", pgf.getWidth());
                }
                jfields.add(jfield);
            }

            jres.put("fields", jfields);

            ctx.setPrintOut(jres.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void session_test(HttpContext ctx) throws Exception {
        JSONObject jres = new JSONObject();

        // Only the presence of a session user is checked; the reply is code "1" when it exists and
        // "0" otherwise.
        BaseSessionUser su = this._getSessionuser(ctx);
        if (su != null) {
            jres.put("code", "1");
            jres.put("desc", "检测成功，登录有效！");
        } else {
            jres.put("code", "0");
            jres.put("desc", "登陆超时，请重新登录！");
        }

        this._PRINT(ctx, jres.toString());
    }

    public void gridfield_load(HttpContext ctx) throws Exception {
        ctx.getParameter("mgcode");

        // The empty where clause applies no filter, so paging runs over every grid field, ordered
        // by grid then by ordercode.
        String whereClause = "";
        String orderby = "gridcode asc, ordercode asc";

        JSONObject jrow = WQLObject.getWQLObject("wdk_grid_field").pagequery(ctx, whereClause, orderby).pageResult();

        ctx.setPrintOut(jrow.toString());
    }

    private void grid_export_excel(HttpContext ctx, String result) throws Exception {
        ctx.getRequest().getParameter("epformat");
        String eptype = ctx.getRequest().getParameter("eptype");
        String mergetype = ctx.getRequest().getParameter("mergetype");
        ctx.getRequest().getParameter("gridid");
        ctx.getRequest().getParameter("gridcode");
        String file_name = ctx.getRequest().getParameter("file_name");
        // The grid definition is rebuilt from the same request parameters, so an export request
        // must carry the tbname or gridcode that grid_init_imp needs.
        JSONObject gridDef = this.grid_init_imp(ctx);
        JSONObject wdkgrid = gridDef.optJSONObject("grid");
        String gridname = wdkgrid.optString("gridname");
        ExportExcel excel = new ExportExcel();
        JSONArray fieldStyles = null;
        JSONArray fields = gridDef.optJSONArray("fields");
        // A saved fieldstyle array, when present and non-empty, replaces the default field list as
        // the export's columns.
        if (gridDef.optJSONObject("format") != null) {
            fieldStyles = gridDef.optJSONObject("format").optJSONArray("fieldstyle");
            if (fieldStyles != null && fieldStyles.size() > 0)
                fields = fieldStyles;
        }
        // The raw result text from call_service_imp is passed through unshaped, together with
        // eptype, mergetype and the grid name. Without a file_name, the name comes from
        // WDK.getSeconds(), and the extension is always xls.
        ByteArrayOutputStream os = excel.export_excel_format(eptype, mergetype, gridname, fields, result);
        if (file_name == null || uString.isEmpty(file_name))
            file_name = WDK.getSeconds();

        String fileext = "xls";
        this._DOWNLOAD(ctx, os, file_name, fileext);
    }

    public void _DOWNLOAD(HttpContext ctx, ByteArrayOutputStream os, String filename, String fileext) {
        try {
            HttpServletRequest request = ctx.getRequest();
            HttpServletResponse response = ctx.getResponse();
            byte[] data = os.toByteArray();

            // A non-empty buffer is sent whole with an exact Content-Length. An empty buffer sends
            // a text message instead of a file. Exceptions are only printed, so the client gets
            // whatever was written before the failure.
            if (data.length > 0) {
                response.setHeader("Content-Disposition", "attachment;filename="
                        + WDK.encodeFileName(request, filename + "." + fileext));
                response.setContentLength(data.length);
                response.setContentType(WDK.getContentType(fileext));

                BufferedOutputStream out = new BufferedOutputStream(response.getOutputStream());
                out.write(data);
                out.flush();
                out.close();
                out = null;
            } else {
                PrintWriter writer = response.getWriter();
                writer.print("文件不存在！");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void scheduler_load(HttpContext ctx) throws Exception {
        JSONArray jrows = WQLObject.getWQLObject("wdk_scheduler").query("", "schtype asc,createdt asc")
                .getResultJSONArray(0);
        for (int i = 0; i < jrows.size(); i++) {
            JSONObject jrow = jrows.getJSONObject(i);
            StringBuffer sb = new StringBuffer();
            String schid = jrow.getString("schid");
            // schtype is held in a local before the row's value is replaced by its display label,
            // so the branch below still tests the original code: "1" shows as distributed
            // scheduling, anything else as local.
            String schtype = jrow.getString("schtype");
            jrow.put("schtype", ("1".equals(schtype) ? "分布式调度" : "本地调度"));
            // Type "1" rows get start and remove buttons and no state icon. Other rows ask
            // WDKScheduler for their job state: 1 adds a pause button, 2 adds a resume button, any
            // other state only an icon. Every local row also gets remove. Each button calls
            // `_handler_click(oper, schtype, schid)`, which maps onto scheduler_oper's parameters.
            if ("1".equals(schtype)) {
                sb.append("<input type='button' style='margin:5px;' onclick=_handler_click('start','" + schtype
                        + "','" + schid + "') value='启动'>");
                sb.append("<input type='button' style='margin:5px;' onclick=_handler_click('remove','" + schtype
                        + "','" + schid + "') value='删除'>");
            } else {
                int jobState = WDKScheduler.getJobState(schid);

                if (jobState == 1) {
                    jrow.put("icon", "<img src='wdk/theme/je/core/images/icons/ok.png'>");
                    sb.append("<input type='button' style='margin:5px;' onclick=_handler_click('pause','" + schtype
                            + "','" + schid + "') value='暂停'>");
                } else if (2 == jobState) {
                    jrow.put("icon", "<img src='wdk/theme/je/core/images/icons/reload.png'>");
                    sb.append("<input type='button' style='margin:5px;' onclick=_handler_click('resume','" + schtype
                            + "','" + schid + "') value='恢复'>");
                } else {
                    jrow.put("icon", "<img src='wdk/theme/je/core/images/icons/cancel.png'>");
                }
                sb.append("<input type='button' style='margin:5px;' onclick=_handler_click('remove','" + schtype
                        + "','" + schid + "') value='删除'>");
            }
            jrow.put("oper", sb.toString());
        }
        ctx.setPrintOut(jrows.toString());
    }

    public void scheduler_oper(HttpContext ctx) throws Exception {
        String oper = ctx.getParameter("oper");
        String schtype = ctx.getParameter("schtype");
        String schid = ctx.getParameter("schid");

        JSONObject jres = new JSONObject();
        // pause and resume always go to WDKScheduler, whatever the schtype; only remove and start
        // branch on schtype between WDKSchedulerConcurrent for type "1" and WDKScheduler
        // otherwise.
        if ("pause".equals(oper)) {
            if (WDKScheduler.scheduler_pause(schid)) {
                jres.put("code", "1");
                jres.put("desc", "JOB暂停成功！");
            } else {
                jres.put("code", "0");
                jres.put("desc", "JOB暂停失败，任务暂未启动或不存在！");
            }
        } else if ("resume".equals(oper)) {
            if (WDKScheduler.scheduler_resume(schid)) {
                jres.put("code", "1");
                jres.put("desc", "JOB恢复成功！");
            } else {
                jres.put("code", "0");
                jres.put("desc", "JOB恢复失败，任务已启动或不存在");
            }
        } else if ("remove".equals(oper)) {
            if ("1".equals(schtype)) {
                if (WDKSchedulerConcurrent.scheduler_remove(schid)) {
                    jres.put("code", "1");
                    jres.put("desc", "JOB删除成功！");
                } else {
                    jres.put("code", "0");
                    jres.put("desc", "JOB删除失败，任务已删除或不存在");
                }
            } else {
                if (WDKScheduler.scheduler_remove(schid)) {
                    jres.put("code", "1");
                    jres.put("desc", "JOB删除成功！");
                } else {
                    jres.put("code", "0");
                    jres.put("desc", "JOB删除失败，任务已删除或不存在");
                }
            }
        } else if ("start".equals(oper)) {
            // For type "1", the stored row is loaded as a JobBean and added to the concurrent
            // scheduler; other types are added by id. Neither return value is checked, so start
            // always reports success. An unrecognised oper returns an empty object.
            if ("1".equals(schtype)) {
                JobBean jb = WQLObject.getWQLObject("wdk_scheduler")
                        .query("schid=?", new String[] { schid }, "schid").getObject(0, JobBean.class);
                WDKSchedulerConcurrent.addJob(jb);
            } else {
                WDKScheduler.scheduler_add(schid);
            }

            jres.put("code", "1");
            jres.put("desc", "JOB重新启动成功！");
        }

        ctx.setPrintOut(jres.toString());
    }

}
