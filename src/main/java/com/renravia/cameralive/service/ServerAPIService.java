/*
 * Runs client calls to the server on one background HandlerThread and reports each outcome through
 * a ServerAPICallback. requestJson and requestForm wrap a ServerHttpClient call in a PostTask and
 * classify the result code. On a not-logged-in reply they run login and retry the same request
 * once. init must come before login, because login reads the context and credentials that init
 * stores. The validation code returned by login is kept and added to later JSON requests by
 * fillCredentials, and login and forced-logout events go to an optional IOnNotifyCallback.
 */
package com.renravia.cameralive.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.renravia.cameralive.service.model.server.LoginRequest;
import com.renravia.cameralive.service.model.server.LoginResponse;
import com.renravia.cameralive.service.model.server.base.Const;
import com.renravia.cameralive.service.model.server.base.RequestEntity;
import com.renravia.cameralive.service.model.server.base.ResponseEntity;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class ServerAPIService {
	protected ServerHttpClient httpClient;
	protected Context context;
	protected String userCode = null;
	protected String userPassword = null;
	protected String validCode = null;
	
	/**
	 * All tasks run in order on this one thread, so requests never overlap and every callback runs
	 * on it rather than on the caller's thread.
	 */
	HandlerThread handlerThread = null;
	Handler handler = null;

	public ServerAPIService(IServerAPI serverApi) {
		httpClient = new ServerHttpClient(serverApi);

		handlerThread = new HandlerThread("ServerAPIService");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
	}
	
	private RequestEntity fillCredentials(RequestEntity requestEntity)
	{
		// Only blank fields are filled: a user code the caller supplied is kept, and any non-null
		// validcode, even an empty one, is left as given.
		if (requestEntity.getUserCode() == null || requestEntity.getUserCode().length() == 0){
			requestEntity.setUserCode(userCode);
		}
		
		if (requestEntity.getValidcode() == null) {
			requestEntity.setValidcode(validCode);
		}
		return requestEntity;
	}
	
	//发送消息 
	IOnNotifyCallback notifyCallback = null;
	public interface IOnNotifyCallback {
		public void onNotify(String notifyName, Object notifyArg);
	}

	public void setNotifyCallback(IOnNotifyCallback cb) {
		this.notifyCallback = cb;
	}

	/**
	 * The field is read once into a local, so the null check and the call use the same callback;
	 * it runs on the dispatching thread, here the handler thread.
	 */
	protected void dispatchNotify(String notifyName, Object notifyArg) {
		IOnNotifyCallback cb = this.notifyCallback;
		if (cb != null)
			cb.onNotify(notifyName, notifyArg);
	}


	/**
	 * A message containing "refused" becomes a fixed hint to check the network; null and every
	 * other message pass through unchanged.
	 */
	public static String localizeError(String error) {
		if (error != null) {
			if (error.contains("refused") == true) {
				return "服务器连接失败，请检查网络";
			} else {
				return error;
			}
		}
		return error;
	}

	public void init(Context ctx, String userCode, String userPwd) {
		// Credentials are accepted only while both stored values are null; later calls are logged
		// and ignored, so new credentials need a new instance.
		if (this.userCode == null && this.userPassword == null) {
			this.userCode = userCode;
			this.userPassword = userPwd;
			this.context = ctx;
		} else {
			Log.e("ServerAPIService","userCode and userPassword could not reset , you should recreate ServerAPIService.");
		}
	}
	
	public String getUserCode() {
		return userCode;
	}

	abstract public class PostTask implements Runnable {
		/**
		 * Posting from the constructor means creating the object is enough to queue it; run
		 * executes later on handlerThread, after any task already queued.
		 */
		public PostTask() {
			handler.post(this);
		}
	}

	public interface ServerAPICallback<T> {
		public enum CallbackStatus {
			/**
			 * Of these, only Success, Error and LoginFailed are produced by the code in this
			 * class.
			 */
			Success, Error, ErrorWithMsg, LoginFailed, Flag_ManaulLogin, Flag_AutoLogin
		}

		public void onResult(T result, CallbackStatus status, String msg);
	}

	enum ServiceAction {
		login, logout;
		/**
		 * Enum.valueOf matches names case-sensitively and throws IllegalArgumentException when no
		 * constant has that name.
		 */
		public static ServiceAction parse(String text) {
			return valueOf(ServiceAction.class, text);
		}

		public static ServiceAction[] allValues() {
			return values().clone();
		}
	}

	/****************************************************************************************************************************************
	 * 	Service Related Operations
	 */


	public void login(final ServerAPICallback<LoginResponse> loginCallback) {
		// Built from the stored credentials and context, so init must have run first, or context
		// is null when it is used below.
		LoginRequest loginRequest = new LoginRequest();

		loginRequest.setUserCode(userCode);
		loginRequest.setUserPasswd(userPassword);
		try {
			// If the package lookup fails, the request goes out without an app version.
			loginRequest.setAppVersion(Integer.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		loginRequest.setOs("android " + Build.VERSION.SDK_INT);
		loginRequest.setMobileID("");
		loginRequest.setHardwareID("");
		loginRequest.setDeviceCode(com.renravia.utility.DeviceInfo.DeviceIdentity.getDeviceCode(context));
		loginRequest.setImsi("");
		loginRequest.setMac("");
		loginRequest.setNetType(0);
		// An empty, non-null validcode keeps fillCredentials from inserting a stored code into the
		// login request.
		loginRequest.setValidcode("");


		requestJson(ServiceAction.login.toString(), loginRequest, LoginResponse.class,
				new ServerAPICallback<LoginResponse>() {
			@Override
			public void onResult(LoginResponse result, CallbackStatus status, String msg) {
				// Server result codes are compared against enum ordinals, so the order of
				// constants in Const.ServiceResult defines which codes match.
				if (result != null && result.getResult() == Const.ServiceResult.Succed.ordinal()) { // login successful
					// Saved for fillCredentials and for the retry in requestJson.
					validCode = result.getValidcode();
					if (result.getAgentNameDisplay() == 0) {
						result.setAgentName("");
					}
					dispatchNotify(ServiceAction.login.toString(), true);
				} else {
					if (result != null && result.getResult() == Const.ServiceResult.DataNotFound.ordinal()) {//用户名或密码错误
						// On a wrong user name or password the stored credentials are blanked.
						userCode = userPassword = validCode = "";
					}
				}

				// The caller gets the raw login result and status only after the shared state
				// above has been updated.
				if (loginCallback != null)
					loginCallback.onResult(result, status, msg);
			}
		});
	}


	/****************************************************************************************************************************************
	 * 	Network Commands
	 */

	// 上传文件
	public <T extends ResponseEntity> void requestForm(final String action, final Map<String, Object> params,
			final Class<T> resultEntityClazz, final ServerAPICallback<T> resultCallback) {
		// Same flow as requestJson, but the form params get no credentials filled in and only
		// protocol and I/O exceptions are caught.
		new PostTask() {
			@Override
			public void run() {
				T result = null;
				String errMessage = null;
				try {
					result = httpClient.requestForm(action, params, resultEntityClazz);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					errMessage = e.getMessage();
				} catch (IOException e) {
					e.printStackTrace();
					errMessage = "无法连接服务器，请检查网络";
				}

				ServerAPICallback.CallbackStatus cbStatus = ServerAPICallback.CallbackStatus.Error;
				if (result != null) {
					// The login action is excluded so that a NoLogin reply to login itself cannot
					// start another login.
					if (result.getResult() == Const.ServiceResult.NoLogin.ordinal()
							&& action.equalsIgnoreCase(ServiceAction.login.toString()) == false) {
						// login queues a new task behind this one; the single retry then runs
						// inside its callback on the same thread, after validCode has been
						// refreshed.
						login(new ServerAPICallback<LoginResponse>() {
							@Override
							public void onResult(LoginResponse result, CallbackStatus status, String msg) {
								ServerAPICallback.CallbackStatus autoLoginStatus = ServerAPICallback.CallbackStatus.Error;
								T requestResult = null;
								if (result != null && result.getResult() == Const.ServiceResult.Succed.ordinal()) {
									try {
										requestResult = httpClient.requestForm(action, params, resultEntityClazz);
									} catch (ClientProtocolException e) {
										e.printStackTrace();
										msg = e.getMessage();
									} catch (IOException e) {
										e.printStackTrace();
										msg = e.getMessage();
									}
									if (requestResult != null)
										autoLoginStatus = ServerAPICallback.CallbackStatus.Success;
								} else {
									autoLoginStatus = ServerAPICallback.CallbackStatus.LoginFailed;
								}
								if (resultCallback != null)
									resultCallback.onResult(requestResult, autoLoginStatus, localizeError(msg));
							}
						});
						// Returning here leaves the reply to the login callback, so resultCallback
						// is still called exactly once for this request.
						return;
					} else if (result.getResult() == Const.ServiceResult.LoginOffline.ordinal()) {
						cbStatus = ServerAPICallback.CallbackStatus.LoginFailed;

						// Another session displaced this one: listeners get a logout notice, and
						// the caller gets a null result with LoginFailed and a fixed message.
						dispatchNotify(ServiceAction.logout.toString(), true);

						errMessage = "帐号在别处登录，当前已被迫下线";
						result = null;
					} else
						cbStatus = ServerAPICallback.CallbackStatus.Success;
				}
				if (resultCallback != null)
					resultCallback.onResult(result, cbStatus, localizeError(errMessage));
			}
		};
	}

	// 请求业务操作
	public <T extends ResponseEntity> void requestJson(final String action, final RequestEntity requestEntity,
			final Class<T> resultEntityClazz, final ServerAPICallback<T> resultCallback) {
		// The catch order matters: SocketTimeoutException is an IOException, so it must come first
		// to get its own timeout message.
		new PostTask() {
			@Override
			public void run() {
				T result = null;
				String errMessage = null;
				try {
					result = httpClient.requestJson(action, fillCredentials(requestEntity), resultEntityClazz);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					errMessage = e.getMessage();
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					errMessage = "连接超时，请检查网络";
				} catch (IOException e) {
					e.printStackTrace();
					errMessage = "无法连接服务器，请检查网络";
				} catch (Exception e) {
					e.printStackTrace();
					errMessage = "未能完成服务器请求";
				}

				// Status stays Error whenever no response was parsed, for example after a non-200
				// reply, for which the client returns null with no message.
				ServerAPICallback.CallbackStatus cbStatus = ServerAPICallback.CallbackStatus.Error;
				if (result != null) {
					if (result.getResult() == Const.ServiceResult.NoLogin.ordinal()
							&& action.equalsIgnoreCase(ServiceAction.login.toString()) == false) {
						login(new ServerAPICallback<LoginResponse>() {
							@Override
							public void onResult(LoginResponse result, CallbackStatus status, String msg) {
								ServerAPICallback.CallbackStatus autoLoginStatus = ServerAPICallback.CallbackStatus.Error;
								T requestResult = null;
								if (result != null && result.getResult() == Const.ServiceResult.Succed.ordinal()) {
									try {
										// fillCredentials only replaces a null validcode, so the
										// fresh code from login is set directly; otherwise the
										// stale code that caused NoLogin would be sent again.
										requestEntity.setValidcode(validCode);
										requestResult = httpClient.requestJson(action, fillCredentials(requestEntity),
												resultEntityClazz);
									} catch (ClientProtocolException e) {
										e.printStackTrace();
										msg = e.getMessage();
									} catch (IOException e) {
										e.printStackTrace();
										msg = e.getMessage();
									}
									if (requestResult != null)
										autoLoginStatus = ServerAPICallback.CallbackStatus.Success;
								} else {
									autoLoginStatus = ServerAPICallback.CallbackStatus.LoginFailed;
								}
								if (resultCallback != null)
									resultCallback.onResult(requestResult, autoLoginStatus, localizeError(msg));
							}
						});
						return;
					} else if (result.getResult() == Const.ServiceResult.LoginOffline.ordinal()) {
						cbStatus = ServerAPICallback.CallbackStatus.LoginFailed;

						dispatchNotify(ServiceAction.logout.toString(), true);

						errMessage = "帐号在别处登录，当前已被迫下线";
						result = null;
					} else
						cbStatus = ServerAPICallback.CallbackStatus.Success;
				}
				// The message passes through localizeError, so on success it stays null.
				if (resultCallback != null)
					resultCallback.onResult(result, cbStatus, localizeError(errMessage));
			}
		};
	}

}
