/*
 * Wraps the Java security API for RSA: generating a key pair, rebuilding keys from encoded bytes,
 * encrypting with a public key and decrypting with a private key. Public keys are read from X.509
 * bytes and private keys from PKCS#8 bytes, the formats getEncoded gives for the keys getKeyPair
 * makes. The key and cipher methods print the exceptions they catch and return null instead, so
 * callers check for null. Two more methods write key details to the log.
 */
package com.obvalio.util;

import android.util.Log;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** 
 * RSA加密解密类
 * 
 */ 
public class Rsa { 
	
	public static KeyPair getKeyPair() {
		KeyPair keyPair = null;
		try {
			KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
			// 2048-bit keys. Returns null if the RSA algorithm is unavailable.
			keyGen.initialize(2048);
			keyPair = keyGen.generateKeyPair();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return keyPair;

	}
	
	/** 
	 * 获取密钥 RSAPrivateKey 
	 * @param bytestr 
	 * @return 
	 */ 
	
	public static RSAPrivateKey getPrivateKey(byte[] bytestr) {
				
		RSAPrivateKey privateKey = null;
		
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			
			// PKCS8EncodedKeySpec是私钥格式化，可以由存储字节的方式格式化
			KeySpec keySpec = new PKCS8EncodedKeySpec(bytestr);
			
			// Bytes that are not a PKCS#8 RSA key end in the InvalidKeySpecException branch and
			// give a null result.
			privateKey = (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
			
			
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
			
		} catch (InvalidKeySpecException e) {
			
			e.printStackTrace();
			
		}
		
		
		return privateKey;
	}
	
	/** 
	 * 获取密钥 RSAPublicKey 
	 * @param bytestr 
	 * @return 
	 */ 
	public static RSAPublicKey getPublicKey(byte[] bytestr){
		
		RSAPublicKey publicKey = null;
		
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			
			// 公钥格式化，可以由存储字节的方式格式化
			KeySpec keySpec = new X509EncodedKeySpec(bytestr);
			
			// Bytes that are not an X.509 RSA key give a null result in the same way.
			publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
			
		} catch (NoSuchAlgorithmException e) {
			
			e.printStackTrace();
			
		} catch (InvalidKeySpecException e) {
			
			e.printStackTrace();
			
		}
		
		return publicKey;
		
	}
	
	/** 
	 * 加密 
	 * @param data 
	 * @param publickKey 
	 * @return 
	 */ 
	public static byte[] encrypt(byte[] data,byte[] publickKey){
		
		byte[] ret = null;

		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			
			// 公钥格式化，可以由存储字节的方式格式化 还有钥格式化方式，
			KeySpec keySpec = new X509EncodedKeySpec(publickKey);

			PublicKey key = keyFactory.generatePublic(keySpec);
			
			// Mode and padding are named, not left to the provider. decrypt must use the same
			// name to match.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			
			// 编密码器，指定加密模式，和密钥
			cipher.init(Cipher.ENCRYPT_MODE, key);
			
			// 对加密的明文进行编码
			ret = cipher.doFinal(data);
			
		} catch (Exception e) {
		
			e.printStackTrace();
		
		}
		
		return ret;
		
	}
	
	  
	
	public static byte[] decrypt(byte[] data,byte[] key){
		byte[] dec = null;
		
       try {
        	KeySpec keySpec = new PKCS8EncodedKeySpec(key);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey pk = keyFactory.generatePrivate(keySpec);
            
            // Same transformation as encrypt. A wrong key or damaged ciphertext fails the padding
            // check and returns null.
            Cipher cip = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cip.init(Cipher.DECRYPT_MODE, pk);
            
            dec = cip.doFinal(data);
            
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}
		
		
		return dec;
		
	}

	public static String getPrivateKeyStr(RSAPrivateKey key) {
		String keyString = null;

		if (key != null) {
			String algorithm = key.getAlgorithm();

			String format = key.getFormat();
			// Only algorithm, format and modulus reach the log. The caller gets null back whatever
			// the key.
			String modulus = key.getModulus().toString();

			// 私钥的编码和私有指数不写入日志
			String keyInfo = algorithm + "\n" + format + "\n" + modulus + "\n";

			Log.i("LocalCrypt", keyInfo);
		}

		return keyString;
	}

	public static String getPublicKeyStr(RSAPublicKey key) {
		String keyString = null;

		if (key != null) {

			String algorithm = key.getAlgorithm();

			byte[] encoded = key.getEncoded();

			// The X.509 bytes go into the log as a String decoded with the default charset. Like
			// the private variant, this returns null.
			String encodeds = new String(encoded);

			String format = key.getFormat();

			String modulus = key.getModulus().toString();

			String publicExponent = key.getPublicExponent().toString();

			String keyInfo = algorithm + "\n" + encodeds + "\n" + format + "\n" + modulus + "\n" + publicExponent + "\n";

			Log.i("LocalCrypt", keyInfo);

		}

		return keyString;
	}

}
