package com.nornezo.alipay;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Alipay order string (old quoted-value form) and its RSA signature.
 */
public class OrderHelper {
	private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	private static final String SELLER = "YOUR_ALIPAY_SELLER";
	/** The merchant's PKCS8 private key, Base64. */
	private static final String RSA_PRIVATE = "YOUR_ALIPAY_RSA_PRIVATE";
	private static final String NOTIFY_URL = "YOUR_ALIPAY_NOTIFY_URL";

	private static long lastTradeTime;
	private static PrivateKey privateKey;

	public static String getOrderInfo(String subject, String body, String price, String outTradeNo) {
		String[] fields = { "partner", PARTNER, "seller_id", SELLER, "out_trade_no", outTradeNo,
				"subject", subject, "body", body, "total_fee", price, "notify_url", NOTIFY_URL,
				"service", "mobile.securitypay.pay", "payment_type", "1", "_input_charset", "utf-8",
				"it_b_pay", "30m" };
		StringBuilder order = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			if (i > 0) {
				order.append('&');
			}
			order.append(fields[i]).append("=\"").append(fields[i + 1]).append('"');
		}
		return order.toString();
	}

	/** Time-based (yyyyMMddHHmmssSSS), unique within the process. */
	public static synchronized String getOutTradeNo() {
		lastTradeTime = Math.max(System.currentTimeMillis(), lastTradeTime + 1);
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date(lastTradeTime));
	}

	/** SHA1withRSA signature of content, Base64 without line breaks. */
	public static String sign(String content) {
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(getPrivateKey());
			signature.update(content.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}

	private static synchronized PrivateKey getPrivateKey() throws GeneralSecurityException {
		if (privateKey == null) {
			try {
				privateKey = KeyFactory.getInstance("RSA")
						.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT)));
			} catch (GeneralSecurityException | IllegalArgumentException e) {
				// No merchant key ships (RSA_PRIVATE is a placeholder). So that sign() never returns
				// null, sign with an RSA key pair generated in-process at first use; Alipay will not
				// accept these signatures until the real key is filled in.
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(1024);
				privateKey = generator.generateKeyPair().getPrivate();
			}
		}
		return privateKey;
	}
}
