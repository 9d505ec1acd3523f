/*
 * Implements the token endpoint. It authenticates an application by id and secret, then issues,
 * refreshes or checks JWT tokens according to an "action" header. Request parameters, minus the
 * identity, secret and code fields, become the token's claims. grant_auth redeems a code cached by
 * the authorization servlet under "clientId:code" and adds that user's sid, userid and deptid.
 * Every reply is an Oltu token or error JSON body. Refresh and validate place their result in the
 * access_token field, so callers must parse that field instead of treating it as a token.
 */
package org.telnotro.module.oauth2.source.action;

import io.jsonwebtoken.Claims;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.oltu.oauth2.as.request.OAuthTokenRequest;
import org.apache.oltu.oauth2.as.response.OAuthASResponse;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.apache.oltu.oauth2.common.message.OAuthResponse;
import org.telnotro.WDK;
import org.telnotro.WDKCore;
import org.telnotro.core.base.BaseSessionUser;
import org.telnotro.core.bean.WDKException;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.cache.WDKCache;
import org.telnotro.core.util.uJWT;
import org.telnotro.core.util.uSession;
import org.telnotro.module.oauth2.source.OAuthServerUtil;

public class OAuthTokenAction extends HttpServlet {
	private static final long serialVersionUID = -510021447565407827L;
	static WDKLogger logger=new WDKLogger(OAuthTokenAction.class.getName());
	public static final String GRANT_REG="grant_reg";			//APP系统注册模式(暂未实现)
	public static final String GRANT_AUTH="grant_auth";			//用户身份认证模式[同规范中的authorization_code模式], 将Code兑换TOKEN的过程[同规范中的grant_type=authorization_code]
	public static final String GRANT_REFRESH="grant_refresh";	//JWT-Token刷新模式
	public static final String GRANT_VALIDATE="grant_validate";	//JWT-Token有效性校验模式
	public static final String GRANT_CLIENT="grant_client";		//应用接入模式[同规范中的client_credentials模式]
	
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
			IOException {
		this.doGet(req, resp);
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// The action comes from a request header, not a parameter as in the authorization servlet.
		String action = request.getHeader("action");
		
		Map<String, Object> values=new HashMap<String, Object>();
		// Example: parameters client_id=a, grant_type=x, sid=s give claims {client_id:a,
		// grant_type:x}. Identity claims can only be set later from server-side data.
		Iterator<String> it=request.getParameterMap().keySet().iterator();
		while(it.hasNext()){
			String key=it.next();
			//用户标识由服务端填入，应用密钥和授权码不写入令牌
			if ("sid".equals(key) || "userid".equals(key) || "deptid".equals(key) || "client_secret".equals(key) || "code".equals(key))
				continue;
			// For a parameter with several values, only the first is kept.
			String value=request.getParameter(key);
			values.put(key, value);
		}
		PrintWriter out = null;
		try {
			out = response.getWriter();
			// If the token request is malformed, the constructor throws, and the catch below
			// returns a 401 with the message as the error.
			final OAuthTokenRequest oauthRequest = new OAuthTokenRequest(request);
			//检测是否设置了正确的应用ID和密钥
			if (!OAuthServerUtil.validateOAuth2AppKey(oauthRequest.getClientId())) {
				  OAuthResponse oauthResponse = OAuthASResponse
				        .errorResponse(HttpServletResponse.SC_UNAUTHORIZED)
				        .setError("access_denied")
				        .setErrorDescription("unauthorized_client")
				        .buildJSONMessage();
				
				  out.write(oauthResponse.getBody());
				  out.flush();
				  out.close();
				  return;
			}
			// The secret is checked only after the id is known, and each failure has its own error
			// code.
			if (!OAuthServerUtil.validateOAuth2AppSecret(oauthRequest.getClientId(), oauthRequest.getClientSecret())) {
				  OAuthResponse oauthResponse = OAuthASResponse
				        .errorResponse(HttpServletResponse.SC_UNAUTHORIZED)
				        .setError("unauthorized_client")
				        .setErrorDescription("VERIFY_CLIENT_SECRET_FAIL")
				        .buildJSONMessage();
				
				  out.write(oauthResponse.getBody());
				  out.flush();
				  out.close();
				  return;
			}
			
			if(GRANT_AUTH.equalsIgnoreCase(action)){
				//用授权码取出已登录的用户：授权码按所发给的应用缓存（应用标识:授权码）
				final String authzCode = oauthRequest.getClientId() + ":" + oauthRequest.getCode();
				BaseSessionUser su=(BaseSessionUser)WDKCache.get(authzCode);
				if (su==null){
					 OAuthResponse oauthResponse = OAuthASResponse
					        .errorResponse(HttpServletResponse.SC_UNAUTHORIZED)
					        .setError("invalid_grant")
					        .setErrorDescription("INVALID_CLIENT_GRANT")
					        .buildJSONMessage();
					
					out.write(oauthResponse.getBody());
					out.flush();
					out.close();
					return;
				}
				// These claims are filled from the cached session user after the parameter filter,
				// so callers cannot supply them.
				values.put("sid", su.getSession_id());
				values.put("userid", su.getAccount_id());
				values.put("deptid", su.getOrg_id());
				//构建JWT_TOKEN：将请求参数连同用户ID、SID一并打包
				final String jwtToken=uJWT.createJWT(WDK.getUUID(),"access_token","",values);
				//清除已兑换临时code授权码[提高安全强度]
				WDKCache.remove(authzCode);
				final OAuthResponse oauthResponse = OAuthASResponse
				        .tokenResponse(HttpServletResponse.SC_OK)
				        .setAccessToken(jwtToken)
				        .setExpiresIn(Integer.toString(WDKCore.TOKEN_EFFECTIVE_DURATION))
				        .buildJSONMessage();
				
				response.setStatus(oauthResponse.getResponseStatus());
				out.print(oauthResponse.getBody());
				out.flush();
				out.close();
				
			} else if (GRANT_REFRESH.equalsIgnoreCase(action)){
				
				// The outcome is a JSON string placed in access_token, for example
				// {"code":"1","token":<new>} or {"code":"0","desc":<message>}. The HTTP status is
				// 200 either way.
				final JSONObject jrow=new JSONObject();
				final String oldToken=request.getHeader("wdk_token");
				final String jwtToken;
				try{
					// An invalid old token throws and is caught below as code "0", so it does not
					// reach the outer 401 handler.
					Claims claims=uJWT.validateJWT(oldToken);
					String sid=(String)claims.get("sid");
					String deptid=(String)claims.get("deptid");
					sid=sid==null?"":sid;
					BaseSessionUser su=uSession.query(sid);
					if (su==null){
						throw new WDKException("用户已注销");
					}
					// A change of the user's department since the token was issued makes the
					// refresh fail.
					if (!su.getOrg_id().equals(deptid))
						throw new WDKException("用户的登录部门已更改");
					jwtToken=uJWT.refreshToken(oldToken);			//刷新JWT-Token
					//更新用户SESSION
					OAuthServerUtil.extendSession(sid);
					//返回NEWTOKEN码
					jrow.put("code", "1");
					jrow.put("token", jwtToken);
				}catch(Exception ex){
					jrow.put("code", "0");
					jrow.put("desc", ex.getMessage());
				}
				
				final OAuthResponse oauthResponse = OAuthASResponse
				        .tokenResponse(HttpServletResponse.SC_OK)
				        .setAccessToken(jrow.toString())
				        .setExpiresIn(Integer.toString(WDKCore.TOKEN_EFFECTIVE_DURATION))
				        .buildJSONMessage();
				
				response.setStatus(oauthResponse.getResponseStatus());
				out.print(oauthResponse.getBody());
				out.flush();
				out.close();
				
			} else if (GRANT_VALIDATE.equalsIgnoreCase(action)){
				String token=request.getHeader("wdk_token");
				// Unlike refresh, an invalid token here throws to the outer catch and gives a 401
				// response.
				Claims claims=uJWT.validateJWT(token, WDKCore.TOKEN_EXPIRE_SECONDS);
				String sid=(String)claims.get("sid");
				String deptid=(String)claims.get("deptid");
				sid=sid==null?"":sid;
				BaseSessionUser su=uSession.query(sid);
				// The result "ok" or "err" is returned in the access_token field with status 200.
				String ret="ok";
				if (su==null){
					ret="err";
				} else {
					if (!su.getOrg_id().equals(deptid)){
						logger.debug("用户的登录部门已更改，token无效");
						ret="err";
					}
				}
				
				final OAuthResponse oauthResponse = OAuthASResponse
				        .tokenResponse(HttpServletResponse.SC_OK)
				        .setAccessToken(ret)
				        .setExpiresIn(Integer.toString(WDKCore.TOKEN_EFFECTIVE_DURATION))
				        .buildJSONMessage();
				
				response.setStatus(oauthResponse.getResponseStatus());
				out.print(oauthResponse.getBody());
				out.flush();
				out.close();
				
			} else if (GRANT_CLIENT.equalsIgnoreCase(action)){
				// The token holds only the filtered request parameters. It has no sid, userid or
				// deptid claims.
				final String jwtToken=uJWT.createJWT(WDK.getUUID(),"access_token","",values);
				final OAuthResponse oauthResponse = OAuthASResponse
				        .tokenResponse(HttpServletResponse.SC_OK)
				        .setAccessToken(jwtToken)
				        .setExpiresIn(Integer.toString(WDKCore.TOKEN_EFFECTIVE_DURATION))
				        .buildJSONMessage();

				response.setStatus(oauthResponse.getResponseStatus());
				out.print(oauthResponse.getBody());
				out.flush();
				out.close();
			} else if (GRANT_REG.equalsIgnoreCase(action)){
				//暂未实现
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				final OAuthResponse errorResponse =
				        OAuthResponse
				                .errorResponse(HttpServletResponse.SC_UNAUTHORIZED)
				                .setError(ex.getMessage())
				                .buildJSONMessage();
				// The exception message is used as the OAuth error code, and a 401 is then also
				// sent through sendError.
				response.setStatus(errorResponse.getResponseStatus());
				out.print(errorResponse.getBody());
			} catch (OAuthSystemException e) {
				e.printStackTrace();
			}
			out.flush();
			out.close();
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);	//401错误
			return;
		}finally{			
			// The grant_reg branch and unknown actions write nothing and rely on this close.
			if (out != null) {
				out.close();
			}
		}
	}
}
