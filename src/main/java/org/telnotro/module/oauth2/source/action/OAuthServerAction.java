/*
 * Implements the OAuth2 authorization endpoint for single sign-on. It parses the OAuth
 * authorization request, rejects unknown client ids, and then acts on the "action" parameter: it
 * shows or skips the login page, checks a captcha and account, or ends the session. Each
 * successful login caches the session user under "clientId:code", and the token servlet's
 * grant_auth branch redeems and removes that entry, so both files must build the key the same way.
 * Pages are reached by forwarding through OAuthServerUtil, and any exception becomes the error
 * page.
 */
package org.telnotro.module.oauth2.source.action;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.oltu.oauth2.as.issuer.MD5Generator;
import org.apache.oltu.oauth2.as.issuer.OAuthIssuerImpl;
import org.apache.oltu.oauth2.as.request.OAuthAuthzRequest;
import org.apache.oltu.oauth2.as.response.OAuthASResponse;
import org.apache.oltu.oauth2.common.OAuth;
import org.apache.oltu.oauth2.common.message.OAuthResponse;
import org.telnotro.core.base.BaseSessionUser;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.cache.WDKCache;
import org.telnotro.core.util.uString;
import org.telnotro.module.oauth2.source.OAuthServerUtil;
import org.telnotro.module.ons.source.producer.WDKOnsExecuter;

public class OAuthServerAction extends HttpServlet {
	private static final long serialVersionUID = 328881333727724748L;

	static WDKLogger logger=new WDKLogger(OAuthServerAction.class.getName());
	
	/**
	 * Values of the "action" parameter. Login and logout are matched case-sensitively, but verify
	 * is matched ignoring case.
	 */
	public static final String ACTION_LOGIN="login";
	public static final String ACTION_LOGOUT="logout";
	public static final String ACTION_VERIFY="verify";
	
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
			IOException {
		// POST is handled exactly like GET.
		this.doGet(req, resp);
	}
	/**
	 * 统一认证系统-OAuth2认证接入服务
	 * 验证参数必要性和正确性
	 *  如果必要参数缺失则报错
	 * 请求参数action-方法名：login-登录 logout-注销 verify-登录验证
	 * @param request
	 * @param response
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		try {
			String action = request.getParameter("action");
			// If required OAuth parameters are missing, this constructor throws, and the outer
			// catch shows the error page with the cause's message.
			OAuthAuthzRequest oauthRequest = new OAuthAuthzRequest(request);
			
			final String client_id = uString.filterXss(oauthRequest.getClientId());
			final String redirect_uri = uString.filterXss(oauthRequest.getRedirectURI());
			final String state=oauthRequest.getState();
			final String clientName="Just Test App";
			// These attributes carry the authorization request to the forwarded pages.
			request.setAttribute("clientName", clientName);
			request.setAttribute("response_type", oauthRequest.getResponseType());
			request.setAttribute("client_id", client_id);
			request.setAttribute("redirect_uri", redirect_uri);
			request.setAttribute("scope",oauthRequest.getScopes());
			request.setAttribute("state",state);
			
			// An unknown client id stops the request before the action is read, so no action runs
			// for it.
			if (!OAuthServerUtil.validateOAuth2AppKey(client_id)) {
				  OAuthResponse oauthResponse = OAuthASResponse
					        .errorResponse(HttpServletResponse.SC_UNAUTHORIZED).setError("access_denied")
					        .setErrorDescription("unauthorized_client")
					        .buildJSONMessage();
				  logger.debug("oauthRequest.getRedirectURI() : " + redirect_uri + " oauthResponse.getBody() : "
					        + oauthResponse.getBody());
				  request.setAttribute("desc", oauthResponse.getBody());
				  OAuthServerUtil.forward2Error(request, response);
				  return;
			}

			if (ACTION_LOGIN.equals(action)){
				
				String sid=OAuthServerUtil.readSID(request);
				BaseSessionUser su=OAuthServerUtil.getSession(request, response);
				// Both a non-empty SID read from the request and a live session user are needed to
				// skip the login form.
				if (!"".equals(sid) && su!=null){
					logger.debug("==================已登录su="+su.toJSON().toString());
					String authorizationCode=new OAuthIssuerImpl(new MD5Generator()).authorizationCode();
					//授权码对应会话用户（带 sid），令牌服务 grant_auth 按 BaseSessionUser 读取；只有该应用能兑换
					WDKCache.put(client_id + ":" + authorizationCode, su);
					// The expiry is set right after the put, so the code can only be redeemed
					// within that window, and the token servlet deletes it on first use.
					WDKCache.expire(client_id + ":" + authorizationCode, 600);
					
					// Builds the callback URL, with the code added as a query parameter to the
					// client's redirect_uri. Only the location is used, because the 302 status is
					// never sent.
					OAuthResponse oauthResponse=OAuthASResponse
					        .authorizationResponse(request,HttpServletResponse.SC_FOUND)
					        .setCode(authorizationCode)
					        .location(oauthRequest.getParam(OAuth.OAUTH_REDIRECT_URI))
					        .buildQueryMessage();
					//已登录页带着授权码的回调地址继续（转发后不能再重定向）
					request.setAttribute("location", oauthResponse.getLocationUri());
					OAuthServerUtil.forward2SSOLogin(request, response, oauthRequest);
					
					return;
					
				}
				// There is no usable session, so the login form is shown with the request
				// attributes set above.
				OAuthServerUtil.forward2Login(request, response, oauthRequest);
				return;
			} else if (ACTION_VERIFY.equalsIgnoreCase(action)){
				
				String verifycode=request.getParameter("verifycode");
				String uuid=request.getParameter("uuid");
				uuid=uuid==null?"":uuid;
				verifycode=verifycode==null?"":verifycode;
				// The captcha answer was cached under the uuid sent by the form. A null value
				// means it expired or was never issued.
				Object vcv=WDKCache.get(uuid);
				if (vcv == null)
				{
					request.setAttribute("desc", "验证码已过期，请重试！");
					OAuthServerUtil.forward2Login(request, response, oauthRequest);
					return;
				}
				// The captcha is removed before it is compared, so each one allows a single
				// attempt, and a wrong answer requires a new one.
				if (uuid.length()>0)	//清除已取出的验证码
					WDKCache.remove(uuid);
				// The cached value matches only if it is a String with exactly the same text,
				// compared case-sensitively.
				if (!verifycode.equals(vcv))
				{
					request.setAttribute("desc", "验证码输入错误，请重试！");
					OAuthServerUtil.forward2Login(request, response, oauthRequest);
					return;
				}
				
				//开始进行帐号验证
				String loginname=request.getParameter("loginname");
				String loginpwd=request.getParameter("password");
				String loginparam=request.getParameter("loginparam");
				
				BaseSessionUser su=null;
				try{
					// A failed check throws, and its message is shown on the login form. No
					// session or code is created.
					su=OAuthServerUtil.verifyAccount(loginname, loginpwd, loginparam);
				}catch(Exception ex){
					request.setAttribute("desc", ex.getMessage());
					OAuthServerUtil.forward2Login(request, response, oauthRequest);
					return;
				}
				// The session is created before the code, so the cached user is the one tied to
				// the new session.
				OAuthServerUtil.createSession(request, response, su);
				String authorizationCode=new OAuthIssuerImpl(new MD5Generator()).authorizationCode();
				WDKCache.put(client_id + ":" + authorizationCode, su);
				WDKCache.expire(client_id + ":" + authorizationCode, 600);
				
				OAuthResponse oauthResponse=OAuthASResponse
				        .authorizationResponse(request,HttpServletResponse.SC_FOUND)
				        .setCode(authorizationCode)
				        .location(oauthRequest.getParam(OAuth.OAUTH_REDIRECT_URI))
				        .setParam("isfromlogin", "1")		//标识出：登录的code码
				        .buildQueryMessage();
				// Forwards to the callback URL, which carries the code and isfromlogin=1.
				OAuthServerUtil.forward(request, response, oauthResponse.getLocationUri());
				
				return;
				
			} else if (ACTION_LOGOUT.equals(action)){
				
				// The SID of the ended session is returned and sent in the logout notification.
				String sid=OAuthServerUtil.removeSession(request, response);
				JSONObject data=new JSONObject();
				data.put("sid", sid);
				String tag="msg.portal.notify";
				String type="msg.portal.notify.account";
				String method="logout";
				
				// If sending the notification fails, the error is only logged and logout still
				// finishes. Example message:
				// {"tag":"msg.portal.notify","sharding_key":"msg.portal.notify","type":"msg.portal.notify.account","method":"logout","data":"{\"sid\":\"…\"}"}.
				// Note that data is nested as a string.
				try{
					//发送注销通知消息
					JSONObject nobj=new JSONObject();	//制作自定义的JSON key字段
					nobj.put("tag", tag);				//Tag为消息的标题
					nobj.put("sharding_key", tag);	//以tag作为sharding key
					nobj.put("type", type);				//Type则为消息的标签
					nobj.put("method", method);
					nobj.put("data", data.toString());
					String msg=nobj.toString();
					WDKOnsExecuter exe= new WDKOnsExecuter(tag, tag, msg);
					exe.send();
				}catch(Exception ex){
					logger.debug("统一认证系统注销消息发送失败："+ex.getMessage());
					ex.printStackTrace();
				}
				// Uses the unfiltered redirect URI from the request, not the filtered attribute.
				OAuthServerUtil.forward(request, response, oauthRequest.getRedirectURI());
				
				return;
			} else {
				//无效指令
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Prefers the wrapped cause, so the page shows the underlying message rather than the
			// wrapper's.
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			request.setAttribute("desc", cause.getMessage());
			OAuthServerUtil.forward2Error(request, response);
		}
	}
}
