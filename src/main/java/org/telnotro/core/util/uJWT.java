/*
 * Issues and verifies HS256-signed JWTs using one key that the whole class shares. createJWT
 * stores the caller's claims plus jti, iat, sub and iss, and adds exp when a TTL is given.
 * validateJWT checks the signature and the time limits with a clock-skew allowance, then logs the
 * fields and returns the claims. refreshToken chains the two: it validates the old token and
 * reissues its contents with a new iat and exp.
 */
package org.telnotro.core.util;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.JwsHeader;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.security.Key;
import java.util.Date;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

import org.telnotro.WDKCore;
import org.telnotro.core.bean.WDKLogger;

public class uJWT {
    private static WDKLogger logger = new WDKLogger(uJWT.class.getName());
    private static String SECRET = "<JWT_SECRET>";  
    
    /**
     * The key is built once, at class load, from the bytes of SECRET; a token can only be verified
     * with exactly the same bytes.
     */
    private static Key key = new SecretKeySpec(SECRET.getBytes(), SignatureAlgorithm.HS256.getJcaName());
    
    public static String createJWT(String id, String issuer, String subject, Map<String, Object> claims) {
    	// Uses the default lifetime from WDKCore.
    	return createJWT(id, issuer, subject, claims, WDKCore.TOKEN_EFFECTIVE_DURATION);
    }

   public static String createJWT(String id, String issuer, String subject, Map<String, Object> claims, long ttlMillis) {
       //指定签名的时候使用的签名算法，也就是header那部分，jwt已经将这部分内容封装好了。  
       SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.HS256;  
         
       //生成JWT的时间  
       long nowMillis = System.currentTimeMillis();
       Date now = new Date(nowMillis);  
         
       //创建payload的私有声明（根据特定的业务需要添加，如果要拿这个做验证，一般是需要和jwt的接收方提前沟通好验证方式的）
       //这里使用由参数接收到的 claims 
         
       //以下设置private claims
       JwtBuilder builder=Jwts.builder()
           .setClaims(claims)                                     //设置payload的私有声明，须在标准声明之前设置，否则会覆盖它们；
    		   .setId(id)                                           //设置jti(JWT ID)：是JWT的唯一标识，根据业务需要，这个可以设置为一个不重复的值
    		   .setIssuedAt(now)                                    //iat: jwt的签发时间
    		   .setSubject(subject)                                 //sub(Subject)：代表这个JWT的主体，即它的所有人，这个是一个json格式的字符串，可以存放什么userid，roldid之类的，作为什么用户的唯一标志。  
    		   .setIssuer(issuer)                                   //iss(Issuer)：代表这个JWT的签发主体；
           .signWith(signatureAlgorithm, key);                    //设置签名算法和密钥
         
       //添加Token过期时间   
       if (ttlMillis >= 0) {  
           //exp(Expiration time)：是一个时间戳，代表这个JWT的过期时间；  
           long expMillis = nowMillis + ttlMillis;  
           // exp is iat plus ttlMillis; for example, a ttl of 3600000 makes the token expire one
           // hour after it was issued. A negative ttl adds no exp, so that token never expires.
           Date exp = new Date(expMillis);  
           builder.setExpiration(exp);  
       }  
         
       //生成JWT  
       return builder.compact();  
   }
   public static Claims validateJWT(String jwt) {
	   // Uses WDKCore's default number of seconds of clock skew.
	   return validateJWT(jwt,WDKCore.TOKEN_EXPIRE_SECONDS);
   }
   
   /**
    * A bad signature, or an exp further in the past than the allowed skew, makes parseClaimsJws
    * throw; the method returns only claims that passed those checks.
    */
   public static Claims validateJWT(String jwt,long seconds) {
	   //这行代码就是解析JWT的
	   Jws<Claims> jws =  Jwts.parser()  
	     .setSigningKey(key)  
	     .setAllowedClockSkewSeconds(seconds)//在解析JWT字符串时，如果‘当前时间’在‘token接收方允许的时间’之外，会抛出ExpiredJwtException异常
	     .parseClaimsJws(jwt);
	   //Jws<Claims>转字符串形式，方便观察
	   JwsHeader<?> header = jws.getHeader();
	   Claims claims = jws.getBody();
	   //观察是否有输出
	   logger.debug("Header = "+ header.toString());
	   logger.debug("Body = "+ claims.toString());  
	   //在这里解析Claims里面的数据，按照自己在生成jwt时所放的各类型字段，转化成自己的对象，判断是否已经失效等等
	   logger.debug("");
	   logger.debug("ID: "+ claims.getId());
	   logger.debug("Subject: "+ claims.getSubject());
	   logger.debug("Issuer: "+ claims.getIssuer());
	   logger.debug("Expiration: "+ claims.getExpiration());
	   logger.debug("NotBefore: "+ claims.getNotBefore());
	   return claims;
   } 
   
   public static String refreshToken(String token) {
	   String newtoken = "";
	   // Validation comes first, so a token that is expired beyond the skew cannot be refreshed
	   // and the exception goes to the caller.
	   Claims claims = validateJWT(token,WDKCore.TOKEN_EXPIRE_SECONDS);
       // The old claims are passed in whole; setIssuedAt and setExpiration run after setClaims, so
       // they overwrite the old iat and exp.
       newtoken = createJWT(claims.getId(), claims.getIssuer(), claims.getSubject(), claims, WDKCore.TOKEN_EFFECTIVE_DURATION);
       return newtoken;
   }
}
