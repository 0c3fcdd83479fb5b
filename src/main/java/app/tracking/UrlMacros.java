/*
 * Static helpers for building tracking URLs. replaceMacros substitutes tokens such as __OS__,
 * __MAC__, __IP__, __IMEI__, __ANDROIDID__, __UA__ and __TS__ with device values. It passes the
 * MAC, IMEI and Android ID through CommonUtils.Encrypt with "MD5" and keeps the results in static
 * fields, so later calls skip those lookups. Other helpers report the SIM operator, a coarse
 * network type code, a URL-encoded user agent, Deflater compression and AES encryption.
 */
package app.tracking;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.Executors;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class UrlMacros {

	// 16-byte AES key (placeholder)
	public static final byte[] key = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

	// a fixed thread pool with 5 threads
	static {
		Executors.newFixedThreadPool(5);
	}

	/**
	 * These fields are filled lazily by replaceMacros and reused for the life of the process. A
	 * value stays null, and is looked up again on each call, until its source returns non-null.
	 */
	public static String encryptedMac = null;
	public static String encryptedMacColon = null;
	public static String encryptedImei = null;
	public static String encryptedAndroidId = null;
	public static String androidId = null;

	/**
	 * Compresses in 1024-byte chunks until the Deflater reports finished. input is replaced only
	 * after a successful run, so on an exception the caller gets the original bytes back
	 * uncompressed and cannot tell the difference.
	 */
	public static byte[] deflate(byte[] input) {
		Deflater compresser = new Deflater();
		compresser.reset();
		compresser.setInput(input);
		compresser.finish();
		ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
		try {
			byte[] buf = new byte[1024];
			while (!compresser.finished()) {
				int i = compresser.deflate(buf);
				bos.write(buf, 0, i);
			}
			input = bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		compresser.end();
		return input;
	}

	/**
	 * Prefers getSimOperator. Below API 29, and only with READ_PHONE_STATE granted, an empty
	 * result falls back to the subscriber id. If getSimOperator returns null and no fallback
	 * applies, the method returns null rather than "".
	 */
	public static String getSimOperator(Context context) {
		String simOperator = "";
		try {
			TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			simOperator = manager.getSimOperator();
			if (TextUtils.isEmpty(simOperator)) {
				if (Build.VERSION.SDK_INT < 29) {
					// Android 10之后这个属性无法获取到
					if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
						simOperator = manager.getSubscriberId();
					}
				}
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		return simOperator;
	}

	// 0: none/unknown, 1: wifi, 2: 2G, 3: 3G, 4: 4G
	public static int getNetworkType(Context context) {
		// A connected mobile network with an unlisted subtype also gives 0. So do connection types
		// other than wifi and mobile.
		int networkType = 0;
		NetworkInfo networkInfo = NetState.GetConnectNetInfo(context);
		if (networkInfo != null) {
			switch (networkInfo.getType()) {
				case ConnectivityManager.TYPE_WIFI:
					networkType = 1;
					break;
				case ConnectivityManager.TYPE_MOBILE:
					switch (networkInfo.getSubtype()) {
						// 2G
						case TelephonyManager.NETWORK_TYPE_GPRS:
						case TelephonyManager.NETWORK_TYPE_CDMA:
						case TelephonyManager.NETWORK_TYPE_EDGE:
						case TelephonyManager.NETWORK_TYPE_IDEN:
						case TelephonyManager.NETWORK_TYPE_1xRTT:
							networkType = 2;break;
						// 3G
						case TelephonyManager.NETWORK_TYPE_UMTS:
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
						case TelephonyManager.NETWORK_TYPE_HSDPA:
						case TelephonyManager.NETWORK_TYPE_HSPA:
						case TelephonyManager.NETWORK_TYPE_EVDO_B:
						case TelephonyManager.NETWORK_TYPE_EHRPD:
						case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
							networkType = 3;break;
						// 4G
						case TelephonyManager.NETWORK_TYPE_LTE:
						case TelephonyManager.NETWORK_TYPE_HSPAP:
							networkType = 4;break;
						default:
							break;
					}
					break;
				default:
					break;
			}
		}
		return networkType;
	}

	/**
	 * Uses AES/ECB/PKCS5Padding, so the output is the input length rounded up to the next multiple
	 * of 16: 20 bytes give 32, and 16 bytes also give 32. A key that is not 16, 24 or 32 bytes, or
	 * any other failure, returns null.
	 */
	public static byte[] aesEncrypt(byte[] in, byte[] key) {
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			return cipher.doFinal(in);
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String replaceMacros(Context context, String url) {
		if (url != null) {
			try {
				// 操作系统，Android应填0
				url = url.replace("__OS__", "0");

				if(encryptedMac == null || encryptedMacColon == null) {
					String mac = CommonUtils.GetLocalMacAddress(context);
					if (mac != null) {
						String mac1 = CommonUtils.AddColon(mac);
						encryptedMac = CommonUtils.Encrypt("MD5", mac);
						encryptedMacColon = CommonUtils.Encrypt("MD5", mac1);
					}
				}
				// 经过MD5加密的mac
				if (encryptedMac != null) {
					url = url.replace("__MAC__", encryptedMac);
				}
				// 经过MD5加密的mac（带:号）
				if (encryptedMacColon != null) {
					url = url.replace("__MAC1__", encryptedMacColon);
				}
				// 设备ip
				String ip = CommonUtils.GetLocalIpAddress();
				if (ip != null) {
					url = url.replace("__IP__", ip);
				}
				// 经过MD5加密的IMEI
				if (encryptedImei == null) {
					String imei = CommonUtils.GetIMEI(context);
					if (imei != null) {
						encryptedImei = CommonUtils.Encrypt("MD5", imei);
					}
				}
				if (encryptedImei != null) {
					url = url.replace("__IMEI__", encryptedImei);
				}
				// 经过MD5加密的Android ID
				if (encryptedAndroidId == null || androidId == null) {
					androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					if (androidId != null) {
						encryptedAndroidId = CommonUtils.Encrypt("MD5", androidId);
					}
				}
				if (encryptedAndroidId != null) {
					url = url.replace("__ANDROIDID__", encryptedAndroidId);
				}
				if (androidId != null) {
					url = url.replace("__ANDROIDID1__", androidId);
				}
				// user_agent
				url = url.replace("__UA__", urlEncode(getUserAgent(context)));
				// 时间戳
				url = url.replace("__TS__", "" + System.currentTimeMillis());
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * Form-style UTF-8 encoding, so spaces become "+". Returns null if encoding fails.
	 */
	public static String urlEncode(String source) {
		if (source != null) {
			try {
				source = URLEncoder.encode(source, "UTF-8");
			}
			catch (Throwable t) {
				source = null;
				t.printStackTrace();
			}
		}
		return source;
	}

	/**
	 * The suffix is appended after a space, and only when both the base agent and the suffix are
	 * non-null.
	 */
	public static String getUserAgent(Context context) {
		String ua = CommonUtils.GetUserAgent(context);
		if (ua != null) {
			String suffix = getUserAgentSuffix(context);
			if (suffix != null) {
				ua += " " + suffix;
			}
		}
		return ua;
	}

	public static String getUserAgentSuffix(Context context) {
		return null;
	}

}
