/*
 * Sends the app's server calls over Apache HttpClient: JSON posts, multipart form uploads and
 * plain GETs for raw bytes. The instance methods turn an action name into a URL through IServerAPI
 * and delegate to the static helpers, always passing the same client and context. That context
 * carries one cookie store, so cookies from one response, such as a login session, go out with
 * later requests. The JSON-returning helpers parse a 200 reply into the requested ResponseEntity
 * subclass; every helper returns null for any other status.
 */
package com.renravia.cameralive.service;

import android.os.Build;
import android.util.Log;

import com.renravia.cameralive.service.model.server.base.RequestEntity;
import com.renravia.cameralive.service.model.server.base.ResponseEntity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class ServerHttpClient {
	IServerAPI serverApi;

	BasicCookieStore cookieStore;
	BasicHttpContext httpContext;
	DefaultHttpClient httpClient;

	public ServerHttpClient(IServerAPI serverApi) {
		this.serverApi = serverApi;
		cookieStore = new BasicCookieStore();
		httpContext = new BasicHttpContext();
		httpClient = new DefaultHttpClient();
		// Connect timeout is 1000 ms and read timeout 5000 ms; a stalled read reaches callers as
		// SocketTimeoutException.
		httpClient.getParams().setParameter("http.connection.timeout", 1000);
		httpClient.getParams().setParameter("http.socket.timeout", 5000); // read data timeout
		httpClient.getParams().setParameter("http.useragent", "Apache-HttpClient/release Android " + Build.VERSION.RELEASE);
		httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
	}



	protected HttpClient getHttpClient() {
		return httpClient;
	}

	/******************************************************************************************************************
	 * http client requests
	 */


	/**
	 *  外部访问入口
	 */
	//请求表单数据
	public <T extends ResponseEntity> T requestForm(String action, Map<String, Object> params, Class<T> resultEntityClazz) 
			throws ClientProtocolException, IOException {
		return ServerHttpClient.postMultipart(this.getHttpClient(), httpContext,
				serverApi.getServiceUrl(action), params, resultEntityClazz);
	}

	//请求json数据
	public <T extends ResponseEntity> T requestJson(String action, RequestEntity requestEntity, Class<T> resultEntityClazz) 
			throws ClientProtocolException, IOException, SocketTimeoutException {
		return ServerHttpClient.postJson(this.getHttpClient(), httpContext, serverApi.getServiceUrl(action), requestEntity,
				resultEntityClazz);
	}

	//获取byte[]
	public byte[] fetchBytes(String url) throws ClientProtocolException, IOException {
		// The argument goes through getServiceUrl just like an action name before the GET.
		return getBytes(this.getHttpClient(), httpContext, serverApi.getServiceUrl(url));
	}



	/******************************************************************************************************************
	 * basic post requests
	 */



	public static <T extends ResponseEntity> T postJson(HttpClient httpClient, HttpContext httpContext, String urlStr,
			RequestEntity requestEntity, Class<T> resultEntityClazz) throws ClientProtocolException, IOException {
		ResponseEntity responseEntity = null;
		String json = requestEntity.toJsonString();

		// 第一步：创建HttpPost对象
		HttpPost httpRequest = new HttpPost(urlStr);

		// 第二步：设置HTTP POST请求体
		httpRequest.setEntity(new StringEntity(json, "UTF-8"));

		// 第三步：发送请求并等待响应
		Log.d("ServerAPI", "requesting:" + urlStr);
		// Blocks until the reply arrives or a timeout fires, so it must run off the main thread,
		// as ServerAPIService does.
		HttpResponse httpResponse = httpClient.execute(httpRequest, httpContext);

		// 第四步：读取响应
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			// 获得相应实体
			String content = EntityUtils.toString(httpResponse.getEntity());
			Log.d("ServerAPI", "responsed:" + urlStr);
			// Only a blank-line prefix at the very start is stripped: for "\r\n\r\n{...}" indexOf
			// returns 0 and substring(4) leaves "{...}"; the same sequence later in the body is
			// kept.
			int state = content.indexOf("\r\n\r\n");
			if (state == 0) {
				content = content.substring(4);
			}

			responseEntity = ResponseEntity.fromJsonString(content, resultEntityClazz);
		} else if (httpResponse.getEntity() != null) {
			// Reading out the unused body releases the connection so the shared client can reuse
			// it for the next request.
			httpResponse.getEntity().consumeContent();
		}
		// Unchecked cast: fromJsonString was given resultEntityClazz, and responseEntity is still
		// null for non-200 replies.
		return (T) responseEntity;
	}


	//文件二进制上传
	public static <T extends ResponseEntity> T postMultipart(HttpClient httpClient, HttpContext httpContext, String urlStr,
			Map<String, Object> params, Class<T> resultEntityClazz) throws ClientProtocolException, IOException {
		ResponseEntity responseEntity = null;
		String logParams = "";

		// 第一步：创建HttpPost对象
		HttpPost httpRequest = new HttpPost(urlStr);
		MultipartEntity multipartEntity = new MultipartEntity();

		Object value = null;
		// Parts follow the map's iteration order; values that are neither byte[] nor String are
		// left out of the request.
		for (String key : params.keySet()) {
			value = params.get(key);
			if (value instanceof byte[]) {
				byte[] binary = (byte[]) value;
				// Every binary part is labelled image/jpeg with the file name pic.jpg, whatever
				// the bytes contain.
				ByteArrayBody byteBody = new ByteArrayBody(binary, "image/jpeg", "pic.jpg");
				multipartEntity.addPart(key, byteBody);
				// logParams only feeds the debug log; for example, a 3-byte array under img
				// followed by id "7" gives img=[data:3]&id=7&.
				logParams += key + "=[data:" + binary.length + "]&";
			} else if (value instanceof String) {
				String strParam = (String) value;
				logParams += key + "=" + strParam + "&";
				try {
					StringBody strBody = new StringBody(strParam);
					multipartEntity.addPart(key, strBody);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		httpRequest.setEntity(multipartEntity);
		Log.d("ServerAPI", "requesting multipart/form:" + urlStr + "?" + logParams);
		HttpResponse httpResponse = httpClient.execute(httpRequest, httpContext);

		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			String content = EntityUtils.toString(httpResponse.getEntity());
			// Unlike postJson, this logs the whole response body.
			Log.d("ServerAPI", "responsed:" + urlStr + ":" + content);
			int state = content.indexOf("\r\n\r\n");
			if (state == 0) {
				content = content.substring(4);
			}
			return (T) ResponseEntity.fromJsonString(content, resultEntityClazz);
		} else if (httpResponse.getEntity() != null) {
			httpResponse.getEntity().consumeContent();
		}
		return null;
	}


	//获取二进制数据流
	public byte[] getBytes(HttpClient httpClient, HttpContext httpContext, String urlStr) throws ClientProtocolException, IOException {
		

		HttpGet request = new HttpGet(urlStr);
		HttpResponse response = httpClient.execute(request, httpContext);
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			try {

				HttpEntity entity = response.getEntity();
				// Any failure while reading the body is printed and falls through to return null,
				// the same as a non-200 status.
				byte[] responseData = EntityUtils.toByteArray(entity);

				return responseData;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (response.getEntity() != null) {
			response.getEntity().consumeContent();
		}
		return null;
	}
}
