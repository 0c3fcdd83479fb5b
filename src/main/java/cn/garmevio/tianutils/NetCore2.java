/*
 * Runs blocking HTTP requests over HttpURLConnection: a GET saved to a file with progress sent to
 * a Handler, a GET read into memory, and a POST sent as URL-encoded or multipart form data. Each
 * request method is synchronized, keeps its connection in m_urlConn, and calls ClearAll in its
 * finally block. ClearAll locks THREAD_LOCK rather than the instance, so another thread can call
 * it to disconnect a request that is running. Results come back as NetMsg: the status code plus
 * either the body or, for file downloads, the saved path. Any exception yields null, and a body
 * whose length differs from Content-Length turns the code into 500.
 */
package cn.garmevio.tianutils;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class NetCore2
{
	/**
	 * A separate lock from the instance monitor held by the synchronized request methods, so
	 * ClearAll never waits for a request to finish.
	 */
	protected final Object THREAD_LOCK = new Object();

	/**
	 * Read buffer size in bytes. It is also the floor for the file download's buf argument, and
	 * four times it (40960) is the starting capacity of in-memory bodies.
	 */
	public int DEF_BUF_SIZE = 10240;
	/**
	 * Connect and read timeouts, in milliseconds.
	 */
	public int CONN_TIMEOUT = 60000;
	public int READ_TIMEOUT = 60000;

	/**
	 * The Message.what value on every progress message; arg1 carries the percentage.
	 */
	public static final int MSG_PROGRESS = 4096;

	protected HttpURLConnection m_urlConn;

	protected static final String CHARSET = "UTF-8";
	protected static final String CRLF = "\r\n";
	protected static final String PREFIX = "--";

	public NetCore2()
	{}

	/**
	 * 获取文件名的后缀
	 */
	public static String GetFileSuffix(String fileName)
	{
		return GetFileSuffix(fileName, true);
	}

	public static String GetFileSuffix(String fileName, boolean containPoint)
	{
		String ret = "";

		// Example: "Photo.Tar.GZ" gives ".gz". "name" and "name." give "" because split drops
		// trailing empty parts. "a.php?x=1" gives ".php?x=1", which FileNameFilter cuts to ".php".
		String[] temps = fileName.split("[.]");
		if(temps.length > 1)
		{
			if(containPoint)
			{
				ret = ".";
			}
			ret += temps[temps.length - 1].toLowerCase(Locale.ENGLISH);
		}

		return FileNameFilter(ret);
	}

	public static String GetSubFileName(String str)
	{
		String ret = null;

		String[] s = str.split("[/]");
		if(s.length > 0)
		{
			ret = s[s.length - 1].toLowerCase(Locale.ENGLISH);
		}
		if(ret == null)
		{
			ret = "";
		}

		return FileNameFilter(ret);
	}

	public static String FileNameFilter(String fileName)
	{
		if(fileName != null)
		{
			// Cuts at the first '?': "?a" becomes "" and "a.txt?v" becomes "a.txt". The replaceAll
			// then strips \ / : * ? " < > |. A null name is returned unchanged.
			int pos = fileName.indexOf("?");
			if(pos == 0)
			{
				fileName = "";
			}
			else if(pos > 0)
			{
				fileName = fileName.substring(0, pos);
			}

			fileName = fileName.replaceAll("[\\\\/:*?\"<>|]", "");
		}

		return fileName;
	}

	//- net ----------------------------------------------------
	public void ClearAll()
	{
		// Called from every request's finally block, and it can also be called from another thread
		// to disconnect a request in progress.
		synchronized(THREAD_LOCK)
		{
			if(m_urlConn != null)
			{
				m_urlConn.disconnect();
			}
			m_urlConn = null;
		}
	}

	/**
	 * 带进度
	 * @param handler     int arg1 进度 0-100
	 * @return 失败返回null
	 */
	public NetMsg HttpGet(String url, HashMap<String, String> rh, String savePath, Handler handler)
	{
		// Uses a 20480-byte buffer.
		return HttpGet(url, rh, savePath, 20480, handler);
	}

	/**
	 * 带进度
	 * @param handler     int arg1 进度 0-100
	 * @return 失败返回null
	 */
	public synchronized NetMsg HttpGet(String url, HashMap<String, String> rh, String savePath, int buf, Handler handler)
	{
		final int MIN_NOTIFY_INTERVAL = 900;

		NetMsg ret = new NetMsg();
		// Smaller buffers are raised to the floor, for example 4096 becomes 10240.
		if(buf < DEF_BUF_SIZE)
		{
			buf = DEF_BUF_SIZE;
		}

		InputStream in = null;
		BufferedOutputStream out = null;

		try
		{
			m_urlConn = (HttpURLConnection)((new URL(url)).openConnection());
			m_urlConn.setRequestMethod("GET");
			m_urlConn.setDoInput(true);
			m_urlConn.setConnectTimeout(CONN_TIMEOUT);
			m_urlConn.setReadTimeout(READ_TIMEOUT);
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
				// Headers from rh are applied afterwards, so they can override this one.
				m_urlConn.setRequestProperty("Accept-Encoding", "identity");
			}

			if(rh != null)
			{
				Iterator<Map.Entry<String, String>> iterator = rh.entrySet().iterator();
				while(iterator.hasNext())
				{
					Map.Entry<String, String> entry = iterator.next();
					m_urlConn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}

			// A file is written only for status 200 with a savePath. Any other case returns just
			// the status, with m_data null.
			ret.m_stateCode = m_urlConn.getResponseCode();
			if(ret.m_stateCode == 200 && savePath != null)
			{
				String path = savePath;
				if(savePath.endsWith(File.separator))
				{
					String subName = GetSubFileName(m_urlConn.getURL().toString());
					if(subName != null)
					{
						path += subName;
					}
				}

				int len;
				long cur = 0;
				// Is -1 when the server sends no length. In that case no intermediate progress is
				// sent and the length check is skipped.
				long total = m_urlConn.getContentLength();
				out = new BufferedOutputStream(new FileOutputStream(path), buf);
				in = m_urlConn.getInputStream();
				byte[] buffer = new byte[buf];
				long last = System.currentTimeMillis();
				while((len = in.read(buffer, 0, buf)) > -1)
				{
					out.write(buffer, 0, len);
					cur += len;

					long now = System.currentTimeMillis();
					// Sends progress at most once per 900 ms, capped at 99 until the stream ends.
					// Example: 5000 of 20000 bytes gives 5000*99/20000 = 24.
					if(total > 0 && now - last > MIN_NOTIFY_INTERVAL)
					{
						if(handler != null)
						{
							Message msg = handler.obtainMessage();
							msg.what = MSG_PROGRESS;
							msg.arg1 = (int)(cur * 99 / total);
							handler.sendMessage(msg);
						}
						last = now;
					}
				}
				// The file is closed before 100 is sent, so it is complete when the handler sees
				// completion.
				out.close();
				out = null;

				if(handler != null)
				{
					Message msg = handler.obtainMessage();
					msg.what = MSG_PROGRESS;
					msg.arg1 = 100;
					handler.sendMessage(msg);
				}

				//path
				ret.m_data = path.getBytes();

				//valid
				if(total > 0 && cur != total)
				{
					// A body shorter or longer than the declared length marks the result 500.
					// m_data still holds the path.
					ret.m_stateCode = 500;
				}
			}
		}
		catch(Throwable throwable)
		{
			throwable.printStackTrace();
			System.out.println("NetCore2 err: " + url);
			// Any exception returns null instead of a NetMsg. This includes bad URLs, timeouts and
			// failures to open the file.
			ret = null;
		}
		finally
		{
			if(out != null)
			{
				try
				{
					out.close();
				}
				catch(Throwable throwable)
				{
					throwable.printStackTrace();
				}
			}
			if(in != null)
			{
				try
				{
					in.close();
				}
				catch(Throwable throwable)
				{
					throwable.printStackTrace();
				}
			}
			// Nulls m_urlConn after every request, whether it succeeded or failed.
			ClearAll();
		}

		return ret;
	}

	public NetMsg HttpGet(String url)
	{
		return HttpGet(url, null);
	}

	public synchronized NetMsg HttpGet(String url, HashMap<String, String> rh)
	{
		NetMsg ret = new NetMsg();

		InputStream in = null;
		try
		{
			m_urlConn = (HttpURLConnection)((new URL(url)).openConnection());
			m_urlConn.setRequestMethod("GET");
			m_urlConn.setDoInput(true);
			m_urlConn.setConnectTimeout(CONN_TIMEOUT);
			m_urlConn.setReadTimeout(READ_TIMEOUT);
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
				m_urlConn.setRequestProperty("Accept-Encoding", "identity");
			}

			if(rh != null)
			{
				Iterator<Map.Entry<String, String>> iterator = rh.entrySet().iterator();
				while(iterator.hasNext())
				{
					Map.Entry<String, String> entry = iterator.next();
					m_urlConn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}

			ret.m_stateCode = m_urlConn.getResponseCode();
			// For any other status, m_data stays null.
			if(ret.m_stateCode == 200)
			{
				long len = m_urlConn.getContentLength();
				ByteArrayOutputStream out = new ByteArrayOutputStream(DEF_BUF_SIZE << 2);
				long count = 0;
				in = m_urlConn.getInputStream();
				byte[] buffer = new byte[DEF_BUF_SIZE];
				int b;
				while((b = in.read(buffer, 0, DEF_BUF_SIZE)) > -1)
				{
					out.write(buffer, 0, b);
					count += b;
				}
				out.close();

				//data
				ret.m_data = out.toByteArray();

				//valid
				if(len >= 0 && count != len)
				{
					// The check here uses len >= 0, so a declared length of 0 followed by any body
					// bytes also gives 500. The file download only checks when the length is
					// greater than 0.
					ret.m_stateCode = 500;
				}
			}
		}
		catch(Throwable throwable)
		{
			throwable.printStackTrace();
			ret = null;
		}
		finally
		{
			if(in != null)
			{
				try
				{
					in.close();
				}
				catch(Throwable throwable)
				{
					throwable.printStackTrace();
				}
			}
			ClearAll();
		}

		return ret;
	}

	public NetMsg HttpPost(String url, HashMap<String, String> params, List<FormData> files)
	{
		return HttpPost(url, params, files, false);
	}

	public NetMsg HttpPost(String url, HashMap<String, String> params, List<FormData> files, boolean gzip)
	{
		// Sends no extra request headers.
		return HttpPost(url, null, params, files, gzip);
	}

	public NetMsg HttpPost(String url, HashMap<String, String> rh, HashMap<String, String> params, List<FormData> files)
	{
		return HttpPost(url, rh, params, files, false);
	}

	public synchronized NetMsg HttpPost(String url, HashMap<String, String> rh, HashMap<String, String> params, List<NetCore2.FormData> files, boolean gzip)
	{
		NetMsg ret = new NetMsg();

		OutputStream out = null;
		InputStream in = null;
		try
		{
			m_urlConn = (HttpURLConnection)((new URL(url)).openConnection());
			m_urlConn.setRequestMethod("POST");
			m_urlConn.setDoInput(true);
			m_urlConn.setDoOutput(true);
			m_urlConn.setUseCaches(false);
			if(!gzip)
			{
				// Without gzip the body is streamed in chunks of the default size (0 selects it).
				// With gzip no streaming mode is set, so the connection buffers the whole body
				// before sending.
				m_urlConn.setChunkedStreamingMode(0);
			}
			m_urlConn.setConnectTimeout(CONN_TIMEOUT);
			m_urlConn.setReadTimeout(READ_TIMEOUT);
			m_urlConn.setRequestProperty("Accept-Charset", CHARSET);
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
				m_urlConn.setRequestProperty("Accept-Encoding", "identity");
			}

			//设置请求头
			if(rh != null)
			{
				Iterator<Map.Entry<String, String>> iterator = rh.entrySet().iterator();
				while(iterator.hasNext())
				{
					Map.Entry<String, String> entry = iterator.next();
					m_urlConn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}

			// Multipart is used only when there is at least one file. An empty list falls through
			// to URL-encoded form data.
			if(files != null && files.size() > 0)
			{
				// A random UUID serves as the part separator and is declared in Content-Type.
				String boundary = UUID.randomUUID().toString();
				m_urlConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

				out = m_urlConn.getOutputStream();

				if(params != null)
				{
					StringBuffer sb = new StringBuffer(1024);
					for(Map.Entry<String, String> entry : params.entrySet())
					{
						sb.append(PREFIX).append(boundary).append(CRLF);
						// For key "id" and value "7" a part reads: --B, CRLF, Content-Disposition:
						// form-data; name="id", CRLF, CRLF, 7, CRLF.
						sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + CRLF + CRLF);
						sb.append(entry.getValue() + CRLF);
					}
					out.write(sb.toString().getBytes());
				}

				if(files != null)
				{
					for(FormData file : files)
					{
						// Entries whose m_data is null are skipped entirely, including their
						// headers.
						if(file.m_data != null)
						{
							StringBuffer sb = new StringBuffer(1024);
							sb.append(PREFIX).append(boundary).append(CRLF);
							sb.append("Content-Disposition: form-data; name=\"" + file.m_name + "\"; filename=\"" + file.m_filename + "\"" + CRLF);
							sb.append("Content-Type: " + file.m_mimeType + CRLF + CRLF);
							out.write(sb.toString().getBytes());

							if(file.m_data instanceof byte[])
							{
								out.write((byte[])file.m_data);
							}
							else if(file.m_data instanceof String)
							{
								// A String is read as a file path. A missing file sends the part
								// header with empty content. A read error is printed, and the part
								// ends with the bytes sent so far.
								File f = new File((String)file.m_data);
								if(f.exists())
								{
									byte[] buffer = new byte[1024];
									int len;
									FileInputStream fileIn = null;
									try
									{
										fileIn = new FileInputStream(f);
										while((len = fileIn.read(buffer)) != -1)
										{
											out.write(buffer, 0, len);
										}
									}
									catch(Throwable throwable)
									{
										throwable.printStackTrace();
									}
									finally
									{
										if(fileIn != null)
										{
											fileIn.close();
										}
									}
								}
							}

							// Ends each file part before the next separator or the closing marker.
							out.write(CRLF.getBytes());
						}
					}
				}

				//结尾标记
				out.write((PREFIX + boundary + PREFIX + CRLF).getBytes());
			}
			else
			{
				m_urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

				out = m_urlConn.getOutputStream();

				if(params != null)
				{
					StringBuffer sb = new StringBuffer(1024);
					int i = 0;
					for(Map.Entry<String, String> entry : params.entrySet())
					{
						// Pairs are joined with &, so {a=1, b=2} becomes "a=1&b=2" in HashMap
						// order. Keys and values are written exactly as given.
						if(i != 0)
						{
							sb.append("&");
						}
						sb.append(entry.getKey() + "=" + entry.getValue());
						i++;
					}
					out.write(sb.toString().getBytes());
				}
			}

			if(out != null)
			{
				// Closing the output finishes the request body before getResponseCode reads the
				// reply.
				out.close();
				out = null;
			}

			ret.m_stateCode = m_urlConn.getResponseCode();
			if(ret.m_stateCode == 200)
			{
				long len = m_urlConn.getContentLength();
				ByteArrayOutputStream buf = new ByteArrayOutputStream(DEF_BUF_SIZE << 2);
				long count = 0;

				in = m_urlConn.getInputStream();
				byte[] buffer = new byte[DEF_BUF_SIZE];
				int b;
				while((b = in.read(buffer, 0, DEF_BUF_SIZE)) > -1)
				{
					buf.write(buffer, 0, b);
					count += b;
				}
				buf.close();

				//data
				ret.m_data = buf.toByteArray();

				//valid
				if(len >= 0 && count != len)
				{
					// Same length check as the in-memory GET.
					ret.m_stateCode = 500;
				}
			}
		}
		catch(Throwable throwable)
		{
			throwable.printStackTrace();
			ret = null;
		}
		finally
		{
			if(out != null)
			{
				try
				{
					out.close();
				}
				catch(Throwable throwable)
				{
					throwable.printStackTrace();
				}
			}
			if(in != null)
			{
				try
				{
					in.close();
				}
				catch(Throwable throwable)
				{
					throwable.printStackTrace();
				}
			}
			ClearAll();
		}

		return ret;
	}

	public static class NetMsg
	{
		/**
		 * Stays -1 until a response code is read.
		 */
		public int m_stateCode = -1;
		/**
		 * The response body. For the file download it holds the bytes of the saved path instead.
		 */
		public byte[] m_data;
	}

	public static class FormData
	{
		public String m_name = "";
		public String m_filename = "";
		//String || byte[]
		public Object m_data = null;
		/**
		 * Sent as the part's Content-Type unless changed.
		 */
		public String m_mimeType = "application/octet-stream";
	}
}
