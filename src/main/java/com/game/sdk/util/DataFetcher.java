/*
 * Sends HTTP requests for the SDK and returns the response body stream, keeping the session
 * identifiers the server hands out in static fields. postStream sends a raw text body prepared by
 * CodecUtil.toPayload, postFormStream sends a form or a file upload, and httpGet fetches a page;
 * each returns null unless the status is 200. Certain endpoints copy cookies from the client's
 * cookie store into sessionId, jsessionId or registerSessionId. Later requests attach those values
 * as headers, so the capturing request must run first. readToString drains and closes a returned
 * stream.
 */
package com.game.sdk.util;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HTTP;

public class DataFetcher {
	private static final String TAG = "GetDataImpl";

	private static DataFetcher instance;

	/**
	 * Set only when postStream times out and reset at the start of each postStream call, so
	 * callers can tell a timeout apart from other failures.
	 */
	public static Exception lastException;

	public static String sessionId = null;
	private static String jsessionId;

	public static String registerSessionId = null;

	/**
	 * Static and filled by the first getInstance call; contexts passed to later calls are ignored
	 * once it is non-null.
	 */
	private static Context appContext;
	private DataFetcher(Context context) {
		appContext = context;
	}

	/**
	 * Creates the single instance lazily on first use and returns the same object afterwards.
	 */
	public static DataFetcher getInstance(Context context) {
		if (instance == null) {
			instance = new DataFetcher(context);
		}

		if (appContext == null) {
			appContext = context;
		}
		return instance;
	}

	public InputStream getStream(String url) {
		return httpGet(url);
	}

	public InputStream postStream(String url, String content, boolean encode, boolean compress) {
		lastException = null;
		// 创建Http Client对象实例
		HttpClient client = HttpClientFactory.createClient(appContext);
		if (client == null) {

			return null;
		}

		// 创建httppost对象
		HttpPost request = new HttpPost(url);

		// The initialising request sends no session cookie and clears the old one, so a fresh id
		// is taken from its response.
		if ("https://sdk.platform.example/sdk/init.php".equals(url)) {
			sessionId = null;
		} else {
			if (sessionId != null)
				request.setHeader("Cookie", "HUOSHUID=" + sessionId);
		}

		// 增加type，可当string和byte[]用
		request.setHeader("content-type", "text/html");

		if (content != null) {
			// 设定需要传输的BODY
			byte[] data = CodecUtil.toPayload(content, encode, compress);
			ByteArrayEntity requestEntity = new ByteArrayEntity(data);
			request.setEntity(requestEntity);
		}

		// 执行请求，获取连接
		InputStream inputStream = null;
		try {
			HttpResponse response = client.execute(request);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 初始化请求时保存服务端下发的会话ID
				if ("https://sdk.platform.example/sdk/init.php".equals(url)) {
					// Reads the session cookie that the client stored from the response; an empty
					// value throws, the IOException handler below logs it, and the method returns
					// null.
					CookieStore cookieStore = ((AbstractHttpClient) client).getCookieStore();
					List<Cookie> cookies = cookieStore.getCookies();
					for (int i = 0; i < cookies.size(); i++) {
						if ("HUOSHUID".equals(cookies.get(i).getName())) {
							sessionId = cookies.get(i).getValue();
							if (StringUtils.isEmpty(sessionId)) {
								throw new IOException("can not chat with service");
							}
							break;
						}
					}
				}
				// The caller owns this stream and should close it, for example through
				// readToString.
				inputStream = response.getEntity().getContent();
			}

		} catch (SocketTimeoutException e) {
			Log.e("catch", "err: ", e);
			lastException = e;
		} catch (ClientProtocolException e) {
			Logger.msg("网络连接异常");
			Log.e("catch", "err: ", e);
		} catch (IllegalStateException e) {
			Logger.msg("getContent 调用多次");
			Log.e("catch", "err: ", e);
		} catch (IOException e) {
			Logger.msg("网络连接异常");
			Log.e("catch", "err: ", e);
		} catch (Exception e) {
			Logger.msg("网络连接异常");
			Log.e("catch", "err: ", e);
		}

		return inputStream;
	}

	public InputStream postFormStream(String url, List<NameValuePair> nameValuePairs, String filePath) {
		// 创建Http Client对象实例
		HttpClient client = HttpClientFactory.createClient(appContext);
		if (client == null) {

			return null;
		}

		// 创建httppost对象
		HttpPost request = new HttpPost(url);
		// Chooses the session header by endpoint. The common-info request clears jsessionId so its
		// response can set a new one, and the verify check uses the id captured by httpGet.
		// Rewrite endpoints send sessionId under the Cookie1 header and jsessionId as the real
		// cookie; every other endpoint sends sessionId.
		if ("https://sdk-api.example/rewrite/api/app/common_info".equals(url)) {
			jsessionId = null;
		} else if ("https://sdk-api.example/index.php/Web/Api/checkVerify".equals(url)) {
			request.setHeader("Cookie", "HUOSHUID=" + registerSessionId);
		} else if (url.indexOf("https://sdk-api.example/rewrite/") != -1) {
			if (sessionId != null)
				request.setHeader("Cookie1", "HUOSHUID=" + sessionId);

			if (jsessionId != null) {
				request.setHeader("Cookie", "JSESSIONID=" + jsessionId);
			}
		} else {
			request.setHeader("Cookie", "HUOSHUID=" + sessionId);
		}

		//如果path不为null，则将文件path当作post body，添加进请求中
		if (PathUtils.isValid(filePath)) {

			// With a valid file path the body is multipart with a single avatar part, and
			// nameValuePairs is not sent.
			FileBody bin = new FileBody(new File(filePath));  //根据文件的文件路径创建文件
			MultipartEntity entity = new MultipartEntity();   //实体对象
			entity.addPart("avatar", bin); //添加文件参数
			request.setEntity(entity);
		} else {
			request.setHeader("content-type", "application/x-www-form-urlencoded");

			try {
				// A null list becomes an empty form so the entity can still be built.
				if (nameValuePairs == null) {
					nameValuePairs = new ArrayList<NameValuePair>();
				}
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
				request.setEntity(entity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}

		// 执行请求，获取连接
		InputStream inputStream = null;
		try {

			HttpResponse response = client.execute(request);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获取公共信息时保存服务端下发的JSESSIONID
				if ("https://sdk-api.example/rewrite/api/app/common_info".equals(url)) {
					// Same capture as in postStream, but for the JSESSIONID cookie of the
					// common-info response.
					CookieStore cookieStore = ((AbstractHttpClient) client).getCookieStore();
					List<Cookie> cookies = cookieStore.getCookies();
					for (int i = 0; i < cookies.size(); i++) {
						if ("JSESSIONID".equals(cookies.get(i).getName())) {
							jsessionId = cookies.get(i).getValue();
							if (StringUtils.isEmpty(jsessionId)) {
								throw new IOException("can not chat with service");
							}
							break;
						}
					}
				}
				inputStream = response.getEntity().getContent();
			}

		} catch (ClientProtocolException e) {
			Logger.msg("网络连接异常");
			Log.e("catch", "err: ", e);
		} catch (IllegalStateException e) {
			Logger.msg("getContent 调用多次");
			Log.e("catch", "err: ", e);
		} catch (IOException e) {
			Logger.msg("网络连接异常");
			Log.e("catch", "err: ", e);
		} catch (Exception e) {
			Logger.msg("网络连接异常");
			Log.e("catch", "err: ", e);
		}

		return inputStream;
	}

	/**
	 * Decodes with the platform default charset and always closes the stream; a null stream or a
	 * read error returns null.
	 */
	public String readToString(InputStream inputStream) {
		if (inputStream == null) {
			return null;
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			while ((len = inputStream.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			return new String(output.toByteArray());
		} catch (ClientProtocolException e) {
			Logger.msg("网络连接异常");
			Log.e("catch", "err: ", e);
		} catch (IOException e) {
			Logger.msg("网络连接异常");
			Log.e("catch", "err: ", e);
		} finally {
			try {
				if (output != null)
					output.close();
				inputStream.close();
			} catch (IOException e) {
				Logger.msg("网络连接异常");
				Log.e("catch", "err: ", e);
			}
		}
		return null;
	}

	public void testService() {
		// Posts a fixed string without encoding or compression and logs the raw reply.
		String reply = readToString(postStream("http://192.168.0.159/web/test7.php", "ssss//!~@ssssssss12312淡定", false, false));
		CodecUtil.decodeString(reply);
		Logger.msg("service test:" + reply);
	}

	/**
	 * Unlike the POST methods, this catches only IOException and attaches no session header.
	 */
	public InputStream httpGet(String url) {
		InputStream inputStream = null;
		try {
			HttpClient client = HttpClientFactory.createClient(appContext);
			HttpGet get = new HttpGet(url);
			// 执行请求，获取连接
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				// Captures the registration session id that postFormStream later sends with the
				// verify check.
				if ("https://sdk.platform.example/index.php/Web/Register/verify".equals(url)) {
					CookieStore cookieStore = ((AbstractHttpClient) client).getCookieStore();
					List<Cookie> cookies = cookieStore.getCookies();
					for (int i = 0; i < cookies.size(); i++) {
						if ("HUOSHUID".equals(cookies.get(i).getName())) {
							registerSessionId = cookies.get(i).getValue();
							if (StringUtils.isEmpty(registerSessionId)) {
								throw new IOException("can not chat with service");
							}
							break;
						}
					}

				}
				// 得到response对象
				HttpEntity entity = response.getEntity();

				// A 200 response without an entity also yields null.
				if (entity != null) {
					inputStream = entity.getContent();
				}
			}
		} catch (IOException e) {
			Log.e("catch", "err: ", e);
		}
		return inputStream;
	}

}
