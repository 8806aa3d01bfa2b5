/*
 * Signs and checks text with SHA1withRSA over its UTF-8 bytes, taking keys and signatures as
 * Base64 text. sign reads a PKCS#8 private key and returns the Base64 signature, or null on any
 * exception. verify reads an X.509 public key, logs the content, the signature and the outcome,
 * and returns false on any exception.
 */
package cn.com.selrilio.busexam.pay;

import android.util.Log;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RsaSigner {
	public static String sign(String content, String privateKey) {
		String charset = "UTF-8";
		try {
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
					Base64.decode(privateKey));
			KeyFactory keyf = KeyFactory.getInstance("RSA");
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);

			java.security.Signature signature = java.security.Signature
					.getInstance("SHA1WithRSA");

			signature.initSign(priKey);
			signature.update(content.getBytes(charset));

			byte[] signed = signature.sign();

			return Base64.encode(signed);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static boolean verify(String content, String sign, String publicKey) {
		boolean bverify = false;
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			byte[] encodedKey = Base64.decode(publicKey);
			PublicKey pubKey = keyFactory
					.generatePublic(new X509EncodedKeySpec(encodedKey));

			java.security.Signature signature = java.security.Signature
					.getInstance("SHA1WithRSA");

			signature.initVerify(pubKey);
			signature.update(content.getBytes("utf-8"));
			Log.i("Result", "content :   " + content);
			Log.i("Result", "sign:   " + sign);
			bverify = signature.verify(Base64.decode(sign));
			Log.i("Result", "bverify = " + bverify);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bverify;
	}
}
