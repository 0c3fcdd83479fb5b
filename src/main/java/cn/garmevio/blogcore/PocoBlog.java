/*
 * Talks to a blog service over HTTP for one account: it logs in with a GET, registers with a form
 * POST, posts a message with a picture through NetCore2, looks up a work id, and trades
 * third-party sign-in tokens for a bound account. Most replies are read by finding the first
 * opening and closing tag of a node in the raw text, and only the bind lookups use JSON or a SAX
 * handler. chooseServer picks a host prefix from the active network type and writes it into shared
 * static state, and each request URL is that prefix plus a fixed domain and path. A block cipher
 * over little-endian int words, followed by Base64 and URL encoding, packs the bind tokens into
 * one value. Results come back through listener callbacks on the caller's thread, or as return
 * values with LAST_ERROR set.
 */
package cn.garmevio.blogcore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Base64;

import androidx.annotation.RequiresPermission;

import cn.garmevio.tianutils.NetCore2;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class PocoBlog extends BaseBlog{

	public static final String SERVER_IMG_M = "http://img-m";
	public static final String SERVER_IMG_MUP = "http://img-mup";
	public static final String SERVER_IMG_WIFI = "http://img-wifi2";
	public static final String SERVER_IMG_WIFIUP = "http://img-wifiup";
	/**
	 * Shared by all instances and overwritten by every chooseServer call. The two bind URLs below
	 * copy its value once, when the class loads, so later chooseServer calls do not change them.
	 */
	private static String imgServerUrl = PocoBlog.SERVER_IMG_M;
	/**
	 * Read by getPocoBindInfo, and replaced for every instance by setPocoBindPocoURL.
	 */
	private static String bindPocoUrl = imgServerUrl + ".blogsvc.example/myblog/mtmpfile/API/app_camera/sns/bind_blog.php";
	/**
	 * Read by getPocoBindInfo2, and replaced for every instance by setPocoBindPocoURL2.
	 */
	private static String bindAccountUrl = imgServerUrl + ".blogsvc.example/myblog/mtmpfile/API/partner_login/create_bind_account.php";
	/**
	 * Sent as uid by SendMsg and also hashed into its cid, where a null value contributes the text
	 * "null".
	 */
	protected String m_uid;
	/**
	 * SendMsg adds it as the pass field only when it is non-empty.
	 */
	protected String m_pass;
	private String pocoType = BlogConfig.POCO_TYPE_NUMBER;
	/**
	 * Set from the blog-id node of the last parsed SendMsg reply, or "" when that node is missing.
	 */
	protected String m_pocoId = null;
	/**
	 * -1 means no effect. SendMsg sends the effect fields only when both values are zero or more.
	 */
	private int effectType = -1;
	private int effectValue = -1;

	public PocoBlog(Context context){
		super(context);
		m_blogType = 4;
	}

	@Override
	public boolean SetCallbackParams(Bundle p){
		return false;
	}

	@Override
	public String GetAuthorizeUrl(){
		return null;
	}

	@Override
	public UserInfo GetUserInfo(){
		return null;
	}

	@Override
	public IdolInfos GetIdolList(int type, int count){
		return null;
	}

	/**
	 * Blocks on a network GET, so Android will not allow it on the main thread. The listener, if
	 * given, is called once at the end: status is "ok" only when the success result node appears
	 * anywhere in the body, and msg, id and nick stay empty unless their tag pairs are found.
	 */
	public void login(String uid, String pocoId, String pocoPass, final boolean isMd5, final OnLoginListener listener) {
		final String okString = "<result>0000</result>";
		final String message = "<message>";
		final String endMessage = "</message>";
		final String pocoid = "<poco-id>";
		final String endPocoId = "</poco-id>";
		final String nick = "<nick>";
		final String endNick = "</nick>";

		// A null context makes chooseServer return null, which leaves the URL without a protocol,
		// so the MalformedURLException message becomes msg.
		String baseUrl = PocoBlog.chooseServer(m_context, false) + ".blogsvc.example/myblog/mtmpfile/MobileAPI/User/login.php?uid=" + encodeQueryValue(uid) + "&name=" + encodeQueryValue(pocoId) + "&pass=" + encodeQueryValue(pocoPass);
		if (isMd5) {
			baseUrl += "&p_type=md5";
		}
		// Appends Math.random() so that every call builds a distinct URL.
		String url = baseUrl + "&ran=" + Math.random();
		URL u = null;
		String status = "err";
		String msg = "";
		String nickname = "";
		String retPocoId = "";
		try {
			u = new URL(url);
		}catch (MalformedURLException e){
			msg = e.getMessage();
		}
		if(u != null) {
			int firstIndex = -1;
			int lastIndex = -1;
			try {
				HttpURLConnection connection = (HttpURLConnection) u.openConnection();
				connection.setDoInput(true);
				connection.setConnectTimeout(30 * 1000);
				connection.setRequestMethod("GET");
				connection.connect();
				InputStream is = connection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				StringBuffer buffer = new StringBuffer();
				String line = null;
				while((line = reader.readLine()) != null) {
					buffer.append(line);
					buffer.append("\n");
				}
				reader.close();
				is.close();
				connection.disconnect();

				// The success node may appear anywhere in the body, and it is the only thing that
				// turns status to "ok".
				if(buffer.indexOf(okString) != -1){
					status = "ok";
				}

				firstIndex = buffer.indexOf(message);
				lastIndex = buffer.indexOf(endMessage);
				if(firstIndex != -1 && lastIndex != -1){
					// For "<message>hi</message>", firstIndex moves past the 9-character opening
					// tag and msg becomes "hi".
					firstIndex += message.length();
					msg = buffer.substring(firstIndex, lastIndex);
				}

				firstIndex = buffer.indexOf(pocoid);
				lastIndex = buffer.indexOf(endPocoId);
				if(firstIndex != -1 && lastIndex != -1){
					firstIndex += pocoid.length();
					retPocoId = buffer.substring(firstIndex, lastIndex);
				}
				firstIndex = buffer.indexOf(nick);
				lastIndex = buffer.indexOf(endNick);
				if(firstIndex != -1 && lastIndex != -1){
					firstIndex += nick.length();
					nickname = buffer.substring(firstIndex, lastIndex);
				}
			}catch(IOException e){
				// Any read failure replaces msg with a fixed network-failure message, while status
				// keeps whatever value it had.
				msg = "网络连接失败";
			}
		}
		if(listener != null){
			listener.onLogin(status, msg, retPocoId, nickname);
		}
	}

	/**
	 * String.valueOf turns null into "null" before encoding. If UTF-8 is reported unsupported, the
	 * raw text is returned unencoded.
	 */
	private static String encodeQueryValue(String value){
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * Each key maps to the text of its first tag pair, or to "" when that pair is missing, so
	 * these lookups never return null.
	 */
	private HashMap<String, String> parseResponse(String response) throws Exception
	{
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("code", getNodeText(response, "result"));
		result.put("msg", getNodeText(response, "message"));
		result.put("id", getNodeText(response, "blog-id"));

		return result;
	}

	/**
	 * Packs bytes little-endian into 32-bit words and rounds the count up. With includeLength, one
	 * extra last word holds the byte count. For example, 5 bytes give xlen 2, so three words: byte
	 * 4 lands in the low byte of word 1, and word 2 holds 5.
	 */
	private static int[] bytesToInts(byte[] data, boolean includeLength){
		int xlen = ((data.length & 3) == 0) ? (data.length >>> 2) : ((data.length >>> 2) + 1);
		int[] tmp;
		if (includeLength) {
			tmp = new int[xlen + 1];
			tmp[xlen] = data.length;
		} else {
			tmp = new int[xlen];
		}
		int len = data.length;
		for (int i = 0; i < len; ++i){
			// (i & 3) << 3 gives a shift of 0, 8, 16 or 24, which is the byte's position inside
			// its word.
			tmp[i >>> 2] |= (data[i] & 0xff) << ((i & 3) << 3);
		}
		return tmp;
	}

	/**
	 * Reverses bytesToInts. With includeLength, the last word says how many bytes to keep, and a
	 * count larger than the available bytes gives null. encrypt(byte[], byte[]) passes false, so
	 * every word comes back as bytes, including padding and the length word.
	 */
	private static byte[] intsToBytes(int[] data, boolean includeLength){
		int n = data.length << 2;
		if (includeLength) {
			int m = data[data.length - 1];
			if (m > n) return null;
			else n = m;
		}
		byte[] result = new byte[n];
		for (int i = 0; i < n; ++i){
			result[i] = (byte) ((data[i >>> 2] >>> ((i & 3) << 3)) & 0xff);
		}
		return result;
	}

	/**
	 * Encrypts v in place and returns the same array. Arrays shorter than two words come back
	 * unchanged. A key shorter than four words is copied and zero-padded, so the caller's array is
	 * left alone, and only key words 0 to 3 are ever read. For three words, n is 2 and q starts at
	 * 6 + 52/3 = 23 rounds.
	 */
	public static int[] encrypt(int[] v, int[] k){
		int n = v.length - 1;
		if (n < 1)
		{
			return v;
		}
		if (k.length < 4)
		{
			int[] key = new int[4];
			System.arraycopy(k, 0, key, 0, k.length);
			k = key;
		}
		int z = v[n], y = v[0], sum = 0, e;
		int p, q = 6 + 52 / (n + 1);
		while (q-- > 0)
		{
			sum = sum - 0x61c88647; // adds the XXTEA delta 0x9e3779b9
			// e selects which key word each position mixes in during this round.
			e = (sum >>> 2) & 3;
			for (p = 0; p < n; p++)
			{
				y = v[p + 1];
				// z is the word just updated and y is the next word, which this round has not
				// touched yet, so every word depends on both neighbours.
				z = v[p] += (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
			}
			y = v[0];
			// The last word wraps around and uses v[0], already updated in this round, as its next
			// neighbour.
			z = v[n] += (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
		}
		return v;
	}

	/**
	 * Empty input is returned as it is. Otherwise the output is whole 4-byte words plus the length
	 * word, so 5 input bytes become 12 output bytes.
	 */
	public static byte[] encrypt(byte[] data, byte[] key) {
		if(data.length == 0)
			return data;
		return intsToBytes(encrypt(bytesToInts(data, true), bytesToInts(key, false)), false);
	}

	/**
	 * A provider block is added only when all of its arguments are non-empty, and its token fills
	 * both access_token and access_token_secret. The method returns "" when no block was added,
	 * null on any exception, and the encoded token otherwise.
	 */
	public String makeBindPocoAccount(String qqWeboToken, String qqOpenId, String qqWeiboId, String sinaWeboToken, String sinaWeiboId, String qzoneToken, String qzoneId)
	{
		String token = "";
		try {
			JSONObject finalObject = new JSONObject();

			if(sinaWeboToken != null && sinaWeboToken.length() > 0 && sinaWeiboId != null && sinaWeiboId.length() > 0){
				JSONObject sinaObject = new JSONObject();
				sinaObject.put("uid", sinaWeiboId);
				sinaObject.put("access_token", sinaWeboToken);
				sinaObject.put("access_token_secret", sinaWeboToken);
				finalObject.put("sinaweibo2", sinaObject);
			}
			if(qqWeboToken != null && qqWeboToken.length() > 0 && qqWeiboId != null && qqWeiboId.length() > 0 && qqOpenId != null && qqOpenId.length() > 0){
				JSONObject qqObject = new JSONObject();
				qqObject.put("uid", qqWeiboId);
				qqObject.put("access_token", qqWeboToken);
				qqObject.put("access_token_secret", qqWeboToken);
				qqObject.put("ver", "2");
				qqObject.put("openid", qqOpenId);
				finalObject.put("qqweibo", qqObject);
			}

			if(qzoneToken != null && qzoneId != null && qzoneToken.length() > 0 && qzoneId.length() > 0){
				JSONObject qzoneObject = new JSONObject();
				qzoneObject.put("uid", qzoneId);
				qzoneObject.put("access_token", qzoneToken);
				qzoneObject.put("access_token_secret", qzoneToken);
				finalObject.put("qzone", qzoneObject);
			}

			if(finalObject.length() > 0){
				// getBytes uses the platform default charset for both the JSON text and the key.
				byte[] bytes = encrypt(finalObject.toString().getBytes(), "KEY_PLACEHOLDER_".getBytes());
				// Base64.DEFAULT inserts line breaks, and URLEncoder then percent-encodes them
				// together with '+', '/' and '='.
				String str = new String(Base64.encode(bytes, Base64.DEFAULT));
				token = URLEncoder.encode(str, "UTF-8");
			}
		}catch(Exception e){
			e.printStackTrace();
			token = null;
		}
		return token;
	}

	/**
	 * A null message becomes "test", and a missing file sets LAST_ERROR and returns null before
	 * any request is made. The return value is "0000" on success, the server's message on a
	 * failure code, and null for an empty or unparseable reply.
	 */
	@Override
	public String SendMsg(String msg, String path, Float lat, Float lon){

		if(msg == null){
			msg = "test";
		}
		if(path == null || new File(path).exists() == false){
			LAST_ERROR = 20500;
			return null;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ctype", Encode(pocoType));
		params.put("uid", Encode(getUserId()));
		params.put("content", msg);
		if(lat != null && lon != null){
			// Longitude comes first: lon 120.5 and lat 30.2 give "120.5,30.2".
			params.put("gps", new StringBuffer().append(lon).append(",").append(lat).toString());
		}
		if(m_pass != null && m_pass.length() > 0){
			params.put("pass", Encode(m_pass));
		}
		if(effectType >= 0 && effectValue >= 0) {
			params.put("effect", String.valueOf(effectType));
			params.put("effectValue", String.valueOf(effectValue));
		}

		MessageDigest md5 = null;
		try{
			md5 = MessageDigest.getInstance("MD5");
		}catch (NoSuchAlgorithmException e){
			e.printStackTrace();
		}
		// cid is the MD5 of uid, message and path joined together, written as 32 lowercase hex
		// characters by md5ToHexString.
		md5.update((m_uid + msg + path).getBytes());
		String cid = md5ToHexString(md5.digest());
		params.put("cid", Encode(cid));

		long stime = new Date().getTime();
		// Milliseconds since the epoch, written as a decimal string.
		params.put("stime", Encode(String.format("%d", stime)));
		params.put("ttime", "");

		ArrayList<NetCore2.FormData> formDatas = null;
		if(path != null){
			formDatas = new ArrayList<NetCore2.FormData>();
			// The picture goes under the form field pic. Its file name comes from
			// NetCore2.GetSubFileName, and m_data is given the path.
			NetCore2.FormData formData = new NetCore2.FormData();
			formData.m_name = "pic";
			formData.m_filename = NetCore2.GetSubFileName(path);
			formData.m_data = path;
			formDatas.add(formData);
		}

		// Uploads always go to the WIFIUP host, whatever chooseServer would pick.
		String url = PocoBlog.SERVER_IMG_WIFIUP + ".blogsvc.example/myblog/mtmpfile/MobileAPI/TinyBlog/send_blog.php";

		String ret = null;
		ret = Tools.networkResponseToString(m_net.HttpPost(url, params, formDatas, true));
		if(ret == null || ret.equals("")){
			LAST_ERROR = 16386;
			return null;
		}
		try {
			HashMap<String, String> map = parseResponse(ret);
			if(map != null) {
				ret = map.get("code");
				m_pocoId = map.get("id");
				// A missing result node yields "", which also counts as failure, and in that case
				// the server's message is returned.
				if (!ret.equals("0000")) {
					LAST_ERROR = 16386;
					ret = map.get("msg");
				} else {
					LAST_ERROR = 12289;
				}
			}else{
				LAST_ERROR = 16386;
				ret = null;
			}
		}catch (Exception e){
			e.printStackTrace();
			LAST_ERROR = 16386;
			ret = null;
		}
		return ret;
	}

	public String getPocoId(){
		return m_pocoId;
	}

	public String getUserId(){
		return m_uid;
	}

	public String getPassword(){
		return m_pass;
	}

	public void setUserId(String uid){
		m_uid = uid;
	}

	public void setPassword(String pass){
		m_pass = pass;
	}

	/**
	 * Blocks on register(). An exception's message is the fallback, and a message node in the
	 * reply replaces it. status is "ok" only when the poco-id text has at least two characters, so
	 * a one-character id still reports "err".
	 */
	public void registerPocoId(String email, String password, OnRegisterPocoIdListener listener){
		String message = "";
		String pocoId = "";
		String ret = "";
		try{
			ret = register(email, password);
		}catch(Exception e){
			message = e.getMessage();
			ret = "";
		}
		// register() returns null when the server does not answer with 200
		if(ret == null){
			ret = "";
		}
		int start = -1;
		int end = -1;

		String msgNode = "<message>";
		String msgEndNode = "</message>";
		String idNode = "<poco-id>";
		String idEndNode = "</poco-id>";
		start = ret.indexOf(msgNode);
		end = ret.indexOf(msgEndNode);
		if(start != -1 && end != -1){
			start += msgNode.length();
			message = ret.substring(start, end);
		}

		start = ret.indexOf(idNode);
		end = ret.indexOf(idEndNode);
		if(start != -1 && end != -1){
			start += idNode.length();
			pocoId = ret.substring(start, end);
		}

		String status = "err";
		if(pocoId != null && pocoId.length() > 1)
			status = "ok";
		if(listener != null){
			listener.onRegisterPocoId(status, message, pocoId);
		}
	}

	/**
	 * Returns the response body with its line breaks removed, or null for any status other than
	 * 200. Network and encoding errors are thrown to the caller.
	 */
	protected String register(String email, String password) throws Exception{
		String url = PocoBlog.chooseServer(m_context, false) + ".blogsvc.example/myblog/mtmpfile/MobileAPI/User/registe1208.php";
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setConnectTimeout(60 * 1000);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		String params = "";
		params += "email=" + URLEncoder.encode(email, "UTF-8");
		params += "&pass=" + URLEncoder.encode(password, "UTF-8");
		params += "&verify_tag=" + 1;
		// The token is the Tools.md5sum of email, password and a fixed suffix, keeping the 16
		// characters at indexes 6 to 21, so that result must be at least 22 characters long.
		String encode = email + password + "__SALT_PLACEHOLDER__";
		encode = Tools.md5sum(encode);
		encode = encode.substring(6, 22);
		params += "&token=" + encode;
		byte[] entity = params.getBytes();
		connection.setRequestProperty("Content-Length", String.valueOf(entity.length));
		OutputStream outStream = connection.getOutputStream();
		outStream.write(entity);
		outStream.flush();
		outStream.close();
		if(connection.getResponseCode() == 200){
			InputStream is = connection.getInputStream();
			InputStreamReader inputReader = new InputStreamReader(is, "UTF-8");
			BufferedReader reader = new BufferedReader(inputReader);
			StringBuilder builder = new StringBuilder();
			String line = null;
			while((line = reader.readLine()) != null){
				builder.append(line);
			}
			reader.close();
			inputReader.close();
			is.close();
			return builder.toString();
		}
		return null;
	}

	/**
	 * The setting applies to every later SendMsg until changed, and a negative value in either
	 * argument turns it off.
	 */
	public void setEffect(int type, int value){
		effectType = type;
		effectValue = value;
	}

	/**
	 * Writes two lowercase hex digits per byte, high nibble first, so byte 0xA3 gives "a3".
	 * Masking with 0xf0 before the shift keeps sign extension of negative bytes out of the index.
	 */
	public String md5ToHexString(byte[] bytes){
		char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f',};
		StringBuilder builder = new StringBuilder(bytes.length * 2);
		for(int i = 0; i < bytes.length; ++i){
			builder.append(hexDigits[(bytes[i] & 0xf0) >>> 4]);
			builder.append(hexDigits[bytes[i] & 0xf]);
		}
		return builder.toString();
	}

	/**
	 * Posts case_ids with artId unencoded and scans up to ten partner blocks. Each block's actid
	 * overwrites workId, so the last block found wins, and it may give "" if that block has no
	 * actid. The result is null when the request fails, the status is not 200, or there is no
	 * partner block.
	 */
	public String getWorksId(String artId){
		String workId = null;
		artId = "case_ids=" + artId;
		byte[] data = artId.getBytes();
		String url = PocoBlog.chooseServer(m_context, false) + ".blogsvc.example/myblog/mtmpfile/API/share_agent/get_case_info.php";

		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) new URL(url).openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setConnectTimeout(30 * 1000);
			urlConnection.setReadTimeout(30 * 1000);
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Charset", "UTF-8");
			urlConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			DataOutputStream stream = new DataOutputStream(urlConnection.getOutputStream());
			stream.write(data);
			stream.flush();
			stream.close();

			if(urlConnection.getResponseCode() == 200){
				InputStream in = urlConnection.getInputStream();
				InputStreamReader reader = new InputStreamReader(in, "UTF-8");
				BufferedReader bufReader = new BufferedReader(reader);
				StringBuilder builder = new StringBuilder();
				String ss = null;
				while((ss = bufReader.readLine()) != null){
					builder.append(ss);
				}
				String content = builder.toString();
				int offset = 0;
				for(int i = 0; i < 10; ++i){
					// offset has already moved past the previous opening tag, so each pass finds
					// the next block.
					offset = content.indexOf("<partner>", offset);
					int end = content.indexOf("</partner>", offset);
					if(offset == -1 || end == -1){
						break;
					}else{
						offset += "<partner>".length();
					}
					workId = getNodeText(content.substring(offset, end), "actid");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if(urlConnection!=null){
				urlConnection.disconnect();
			}
		}
		return workId;
	}

	public static void setPocoBindPocoURL(String url){
		PocoBlog.bindPocoUrl = url;
	}

	/**
	 * Wi-Fi gives SERVER_IMG_WIFI, or SERVER_IMG_WIFIUP for uploads; any other network, or none,
	 * gives SERVER_IMG_M or SERVER_IMG_MUP. The choice is also written to the static imgServerUrl,
	 * replacing the previous caller's value. A null context returns null without touching that
	 * field.
	 */
	@RequiresPermission(allOf = "android.permission.ACCESS_NETWORK_STATE")
	public static String chooseServer(Context context, boolean upload){
		if(context == null) return null;
		PocoBlog.imgServerUrl = PocoBlog.SERVER_IMG_M;
		if(upload) {
			PocoBlog.imgServerUrl = PocoBlog.SERVER_IMG_MUP;
		}
		ConnectivityManager cnctMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cnctMgr.getActiveNetworkInfo();
		if(info != null){
			if(info.getType() == ConnectivityManager.TYPE_WIFI){
				if(!upload) {
					PocoBlog.imgServerUrl = PocoBlog.SERVER_IMG_WIFI;
				}else{
					PocoBlog.imgServerUrl = PocoBlog.SERVER_IMG_WIFIUP;
				}
			}
		}
		return PocoBlog.imgServerUrl;
	}

	/**
	 * Uses the first opening tag and the first closing tag in content, with no nesting and no
	 * attributes, and returns "" for null content or a missing tag. For example, "<a>1</a>" with
	 * name "a" gives "1".
	 */
	public static String getNodeText(String content, String nodeName){
		String nodeText="";
		if(content==null) return nodeText;
		String leftTag="<"+nodeName+">";
		String rightTag="</"+nodeName+">";
		int leftTagIndex=content.indexOf(leftTag);
		int rightTagIndex=content.indexOf(rightTag);
		if(leftTagIndex==-1||rightTagIndex==-1) return nodeText;
		int startIndex=leftTagIndex+leftTag.length();
		int endIndex=rightTagIndex;
		nodeText=content.substring(startIndex, endIndex);
		return nodeText;
	}

	public static String getWorksUrl(String worksId){
		// Returns null for a null or empty id, and otherwise appends the id unencoded.
		if(worksId == null || worksId.length() <= 0) return null;
		return "http://mobile.blogsvc.example/world/page.php?art_id=" + worksId;
	}

	public static void setPocoBindPocoURL2(String url){
		PocoBlog.bindAccountUrl = url;
	}

	/**
	 * Joins params as key=value pairs separated by '&', without URL encoding and in HashMap
	 * iteration order, and POSTs them to bindPocoUrl. It returns an item only for status 200 with
	 * a success result. Any failure, including bad JSON, gives null.
	 */
	public BindPocoItem getPocoBindInfo(HashMap<String, String> params){
		BindPocoItem item = null;
		HttpURLConnection conn = null;
		try{
			StringBuilder stringBuilder = new StringBuilder("");
			if (params != null && !params.isEmpty())
			{
				for (Map.Entry<String, String> entry : params.entrySet())
				{
					stringBuilder.append(entry.getKey())
							.append('=')
							.append(entry.getValue())
							.append('&');
				}
				// Removes the '&' left after the last pair. A null or empty map sends an empty
				// body.
				stringBuilder.deleteCharAt(stringBuilder.length() - 1);
			}
			byte[] data = stringBuilder.toString().getBytes();
			conn = (HttpURLConnection) new URL(PocoBlog.bindPocoUrl).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(60 * 1000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			OutputStream outStream = conn.getOutputStream();
			outStream.write(data);
			outStream.flush();
			outStream.close();
			if(conn.getResponseCode() == 200){
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				StringBuilder builder = new StringBuilder();
				String line = null;
				while((line = reader.readLine()) != null){
					builder.append(line);
				}
				conn.disconnect();
				item = getBindPocoItem(builder.toString());
			}
		}catch(Exception e){
			if(conn != null)
				conn.disconnect();
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Requires a result field. When result is "0000", all five fields must be present or getString
	 * throws JSONException. Any other result gives null.
	 */
	public BindPocoItem getBindPocoItem(String data) throws JSONException{
		JSONObject jsonObject = new JSONObject(data);
		BindPocoItem item = null;
		if(jsonObject.getString("result").equals("0000")){
			item = new BindPocoItem();
			item.pocoID = jsonObject.getString("poco-id");
			item.pocoPassword = jsonObject.getString("password");
			item.iconURL = jsonObject.getString("icon");
			item.nickName = jsonObject.getString("nickname");
			item.tips = jsonObject.getString("tips");
		}
		return item;
	}

	/**
	 * 新的登录方式
	 * **/
	public BindPocoItem getPocoBindInfo2(HashMap<String, String> params){
		// Builds the same request as getPocoBindInfo but sends it to bindAccountUrl, and the reply
		// is parsed as XML directly from the stream.
		BindPocoItem item = null;
		HttpURLConnection conn = null;
		try{
			StringBuilder stringBuilder = new StringBuilder("");
			if (params != null && !params.isEmpty())
			{
				for (Map.Entry<String, String> entry : params.entrySet())
				{
					stringBuilder.append(entry.getKey())
							.append('=')
							.append(entry.getValue())
							.append('&');
				}
				stringBuilder.deleteCharAt(stringBuilder.length() - 1);
			}
			byte[] data = stringBuilder.toString().getBytes();
			conn = (HttpURLConnection) new URL(PocoBlog.bindAccountUrl).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(60 * 1000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			OutputStream outStream = conn.getOutputStream();
			outStream.write(data);
			outStream.flush();
			outStream.close();
			if(conn.getResponseCode() == 200){
				InputStream is = conn.getInputStream();
				item = getBindPocoItem2(is);
			}
		}catch(Exception e){
			if(conn != null)
				conn.disconnect();
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Builds an item only when the handler reports a poco id, leaving iconURL and tips null. Every
	 * parse error is caught and printed, so it returns null instead of throwing, despite the
	 * throws clause.
	 */
	public BindPocoItem getBindPocoItem2(InputStream stream) throws JSONException{
		BindPocoItem item = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// keep external entities in the server response from being resolved
			try {
				// A parser that does not support these features throws, and that is ignored, so
				// parsing goes on with its default settings.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			SAXParser parser = factory.newSAXParser();
			XMLBindPocoHandler handler = new XMLBindPocoHandler();
			parser.parse(stream, handler);
			if(handler.getPocoID() != null) {
				item = new BindPocoItem();
				item.pocoID = handler.getPocoID();
				item.pocoPassword = handler.getPassword();
				item.nickName = handler.getNickname();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e){
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * A non-static inner class, so creating one requires a PocoBlog instance.
	 */
	public class BindPocoItem{
		public String pocoID;
		public String pocoPassword;
		public String iconURL;
		public String tips;
		public String nickName;
	}

	public interface OnLoginListener{
		/**
		 * status is "ok" or "err", and id and nick are "" when absent, never null.
		 */
		void onLogin(String status, String msg, String id, String nick);
	}

	public interface OnRegisterPocoIdListener{
		/**
		 * id is "" when absent. msg may be null when an exception had no message and the reply
		 * carried no message node.
		 */
		void onRegisterPocoId(String status, String msg, String id);
	}
}
