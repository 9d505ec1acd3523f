/*
 * Round-trips tokens through uJWT. createJWT builds a signed token from an id, issuer, subject,
 * extra claims and a lifetime in milliseconds. validateJWT parses it back to Claims, or throws the
 * JJWT exception for an expired or badly signed token.
 */
package org.telnotro.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.SignatureException;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class uJWTTest {

	private static Map<String, Object> claims() {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("account_id", "u1");
		return m;
	}

	@Test
	public void roundTripKeepsIdSubjectIssuerAndClaims() {
		String jwt = uJWT.createJWT("id1", "passport", "sub1", claims(), 60000);
		Claims c = uJWT.validateJWT(jwt, 0);
		assertEquals("id1", c.getId());
		assertEquals("passport", c.getIssuer());
		assertEquals("sub1", c.getSubject());
		assertEquals("u1", c.get("account_id"));
	}

	@Test(expected = ExpiredJwtException.class)
	public void expiredTokenIsRefused() throws Exception {
		// A lifetime of 0 ends at creation, and the 20 ms sleep puts the check clearly past that
		// point.
		String jwt = uJWT.createJWT("id1", "passport", "sub1", claims(), 0);
		Thread.sleep(20);
		uJWT.validateJWT(jwt, 0);
	}

	@Test(expected = SignatureException.class)
	public void tamperedSignatureIsRefused() {
		String jwt = uJWT.createJWT("id1", "passport", "sub1", claims(), 60000);
		// The second-to-last character is changed because the last Base64url character of a
		// segment can carry only padding bits, so changing it might leave the decoded signature
		// bytes the same.
		char last = jwt.charAt(jwt.length() - 2);
		// Swapping between two different letters guarantees that the token string really differs.
		uJWT.validateJWT(jwt.substring(0, jwt.length() - 2) + (last == 'A' ? 'B' : 'A') + jwt.charAt(jwt.length() - 1), 0);
	}

	@Test
	public void refreshKeepsIdentityAndGivesNewToken() throws Exception {
		String jwt = uJWT.createJWT("id1", "passport", "sub1", claims(), 1000);
		// 1100 ms outlasts the 1000 ms lifetime, so refreshToken receives a token that has already
		// expired and must still issue a new one from its claims.
		Thread.sleep(1100);
		String fresh = uJWT.refreshToken(jwt);
		assertNotEquals(jwt, fresh);
		Claims c = uJWT.validateJWT(fresh, 0);
		assertEquals("sub1", c.getSubject());
		assertEquals("u1", c.get("account_id"));
		try {
			uJWT.validateJWT(jwt, 0);
			fail("old token should have expired");
		} catch (ExpiredJwtException e) {
			// expected
		}
	}
}
