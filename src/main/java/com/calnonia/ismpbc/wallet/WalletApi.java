/*
 * Client calls for the wallet and payment server endpoints. Each method builds a fresh
 * DefaultRequestParams, fills in its form fields, tags the request with a fixed name and posts it
 * through HttpClient to one of the URL constants. Results come back through the given
 * RequestListener, except in queryCharge, which returns the response directly. No state is kept
 * between calls.
 */
package com.calnonia.ismpbc.wallet;

import app.config.ServerUrls;
import com.calnonia.core.http.HttpClient;
import http.DefaultRequestParams;
import http.RequestListener;

public class WalletApi {

	/**
	 * Each URL is built once, at class initialisation, by appending a path to
	 * ServerUrls.baseUrlSlash, so these strings keep the base they were built with.
	 */
	public final static String getWalletUrl = ServerUrls.baseUrlSlash
			+ "paywallet/getWallet";
	public final static String activeWalletUrl = ServerUrls.baseUrlSlash
			+ "paywallet/activeWallet";
	public final static String setPassWordUrl = ServerUrls.baseUrlSlash
			+ "paywallet/setPassWord";
	public final static String createChargeUrl = ServerUrls.baseUrlSlash
			+ "payment/createCharge";

	public final static String queryChargeUrl = ServerUrls.baseUrlSlash
			+ "payment/queryCharge";

	public final static String getRecordsUrl = ServerUrls.baseUrlSlash
			+ "paywallet/getRecords";

	public final static String sendSmsCodeUrl = ServerUrls.baseUrlSlash
			+ "paywallet/sendSMSCode";

	public final static String authSmsCodeUrl = ServerUrls.baseUrlSlash
			+ "paywallet/authSMSCode";

	public final static String getConfigurationUrl = ServerUrls.baseUrlSlash
			+ "paywallet/getConfiguration";

	/**
	 * 获取用户钱包
	 *
	 * @param requestListener
	 */
	public static void getWallet(RequestListener requestListener) {
		DefaultRequestParams requestParams = new DefaultRequestParams();
		requestParams.setTag("wallet_getWallet");
		HttpClient.post(getWalletUrl, requestParams, requestListener);
	}

	/**
	 * 激活钱包
	 *
	 * @param passWord
	 * @param passConfirm
	 * @param requestListener
	 */
	public static void activeWallet(String passWord, String passConfirm,
			RequestListener requestListener) {
		DefaultRequestParams requestParams = new DefaultRequestParams();
		requestParams.putString("passWord", passWord);
		requestParams.putString("passConfirm", passConfirm);
		// authType is always sent as "0"; only the two password values come from the caller.
		requestParams.putString("authType", "0");
		requestParams.setTag("wallet_activeWallet");
		HttpClient.post(activeWalletUrl, requestParams, requestListener);
	}

	/**
	 * 校验短信验证码
	 *
	 * @param code
	 * @param requestListener
	 */
	public static void authSmsCode(String code, 
			RequestListener requestListener) {
		DefaultRequestParams requestParams = new DefaultRequestParams();
		requestParams.putString("code", code);
		requestParams.setTag("wallet_authSMSCode");
		HttpClient.post(authSmsCodeUrl, requestParams, requestListener);
	}

	/**
	 * 设置支付密码
	 *
	 * @param passWord
	 * @param passConfirm
	 * @param requestListener
	 */
	public static void setPassWord(String passWord, String passConfirm,
			RequestListener requestListener) {
		DefaultRequestParams requestParams = new DefaultRequestParams();
		// This sends the same password pair as activeWallet, but without authType and to the
		// setPassWord endpoint.
		requestParams.putString("passWord", passWord);
		requestParams.putString("passConfirm", passConfirm);
		requestParams.setTag("wallet_setPassWord");
		HttpClient.post(setPassWordUrl, requestParams, requestListener);
	}
	
	/**
	 * 发送手机短信验证码
	 *
	 * @param requestListener
	 */
	public static void sendSmsCode(RequestListener requestListener) {
		DefaultRequestParams requestParams = new DefaultRequestParams();
		// Only the tag is set; no form fields go with this request.
		requestParams.setTag("wallet_sendSMSCode");
		HttpClient.post(sendSmsCodeUrl, requestParams, requestListener);
	}

	/**
	 * 生成支付凭证
	 *
	 * @param channel
	 * @param amount
	 * @param clientIp
	 * @param mark
	 * @param requestListener
	 */
	public static void createCharge(String channel, int amount,
			String clientIp, String mark, RequestListener requestListener) {
		DefaultRequestParams requestParams = new DefaultRequestParams();
		requestParams.putString("channel", channel);
		// amount is sent as the given int with no conversion or check, and deviceType is always 1.
		requestParams.putInt("amount", amount);
		requestParams.putString("clientIp", clientIp);
		requestParams.putString("mark", mark);
		requestParams.putInt("deviceType", 1);
		requestParams.setTag("wallet_createCharge");
		HttpClient.post(createChargeUrl, requestParams, requestListener);
	}

	/**
	 * 同步查询支付凭证
	 *
	 * @param orderId
	 * @return 服务端返回内容
	 */
	public static String queryCharge(String orderId) {
		DefaultRequestParams requestParams = new DefaultRequestParams();
		requestParams.putString("orderId", orderId);
		requestParams.setTag("wallet_querySyncCharge");
		// Unlike the other calls this one is synchronous: it returns the String from
		// HttpClient.postSync instead of using a listener, so the caller waits for the request to
		// finish.
		return HttpClient.postSync(queryChargeUrl, requestParams);
	}

	/**
	 * 获取交易记录
	 *
	 * @param currencyType
	 * @param showType
	 * @param pageSize
	 * @param pageNum
	 * @param requestListener
	 */
	public static void getRecords(int currencyType, int showType, int pageSize,
			int pageNum, RequestListener requestListener) {
		DefaultRequestParams requestParams = new DefaultRequestParams();
		// All four paging and filter values are sent as given, so a zero or negative page number
		// reaches the server unchanged.
		requestParams.putInt("currencyType", currencyType);
		requestParams.putInt("showType", showType);
		requestParams.putInt("pageSize", pageSize);
		requestParams.putInt("pageNum", pageNum);
		requestParams.setTag("wallet_getrecords");
		HttpClient.post(getRecordsUrl, requestParams, requestListener);
	}
	
	/**
	 * 获取配置信息
	 *
	 * @param requestListener
	 */
	public static void getConfiguration(RequestListener requestListener) {
		DefaultRequestParams requestParams = new DefaultRequestParams();
		requestParams.setTag("wallet_getConfiguration");
		HttpClient.post(getConfigurationUrl, requestParams, requestListener);
	}

	/** The same as activeWallet: activates the wallet with a payment password. */
	public static void activateWallet(String passWord, String passConfirm,
			RequestListener requestListener) {
		// This delegates unchanged, so it sends the same fields, tag and URL as activeWallet, with
		// authType "0" included.
		activeWallet(passWord, passConfirm, requestListener);
	}
}
