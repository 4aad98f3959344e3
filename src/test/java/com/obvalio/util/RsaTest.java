package com.obvalio.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RsaTest {

	@Test
	public void keyPairRoundTripAndKeysFromBytes() {
		KeyPair kp = Rsa.getKeyPair();
		assertEquals(2048, ((RSAPublicKey) kp.getPublic()).getModulus().bitLength());
		byte[] pub = kp.getPublic().getEncoded(), pri = kp.getPrivate().getEncoded();
		byte[] plain = "订单 13800000000".getBytes(StandardCharsets.UTF_8);
		byte[] enc = Rsa.encrypt(plain, pub);
		assertEquals(256, enc.length);
		assertArrayEquals(plain, Rsa.decrypt(enc, pri));

		RSAPublicKey pk = Rsa.getPublicKey(pub);
		RSAPrivateKey sk = Rsa.getPrivateKey(pri);
		assertEquals(kp.getPublic(), pk);
		assertEquals(kp.getPrivate(), sk);
		Rsa.getPublicKeyStr(pk);
		Rsa.getPrivateKeyStr(sk);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LocalCrypt");
		assertEquals(2, logs.size());
		String m = pk.getModulus().toString();
		assertTrue(logs.get(0).msg.startsWith("RSA\n") && logs.get(0).msg.endsWith("X.509\n" + m + "\n65537\n"));
		assertEquals("RSA\nPKCS#8\n" + m + "\n", logs.get(1).msg);
	}

	@Test
	public void wrongKeyOrBadBytesGiveNull() {
		KeyPair a = Rsa.getKeyPair(), b = Rsa.getKeyPair();
		byte[] enc = Rsa.encrypt("x".getBytes(), a.getPublic().getEncoded());
		assertNull(Rsa.decrypt(enc, b.getPrivate().getEncoded()));
		assertNull(Rsa.encrypt("x".getBytes(), a.getPrivate().getEncoded()));
		assertNull(Rsa.getPublicKey(new byte[] {1, 2, 3}));
		assertNull(Rsa.getPrivateKey(a.getPublic().getEncoded()));
	}
}
