/*
 * Collects request parameters as string pairs and turns them into a query string or a map. It adds
 * the API code when the user id is positive, plus the channel name, version code, client type and
 * protocol version 1. In encodeParams, the tag decides whether those four channel fields are
 * added. getParams writes its additions into the same map, so they remain for later calls.
 */
package http;

import android.text.TextUtils;
import android.util.Log;

import app.account.BaseApplication;
import app.config.ChannelConfig;

import com.calnonia.core.http.HttpKeys;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class DefaultRequestParams implements RequestParams{
	/**
	 * This is a HashMap, so the order of pairs in the encoded string is not fixed.
	 */
	protected HashMap<String, String> params = new HashMap<String, String>();
	protected Object tag;

	@Override
	public String encodeParams(String baseUrl) {

		StringBuilder encodedParams = new StringBuilder();
		// Each value is URL-encoded as UTF-8, so x y becomes x+y, and every pair ends with &.
		for (String key : params.keySet()) {
			try {
				encodedParams.append(key).append("=")
						.append(URLEncoder.encode(params.get(key), "utf-8"))
						.append("&");

			} catch (UnsupportedEncodingException ex) {
				Log.e("encodeUrl","encode to GBK is error!!!");
				ex.printStackTrace();
				// Fall back to the raw value

				encodedParams.append(key).append("=")
						.append(params.get(key))
						.append("&");

			}
		}
		// The API code here comes from getApiCode2, while getParams uses
		// loadAccountInfo().getApiCode().
		if(BaseApplication.getInstance().getUserId()>0){
			encodedParams.append(HttpKeys.API_CODE).append("=").append(BaseApplication.getInstance().getApiCode2()).append("&");
		}
		// With the tag noNeedMobileParam, only the trailing & is removed and no channel fields
		// follow. Otherwise the four fields are appended, the last with no &. For a=1 and no
		// logged-in user, the result is a=1& followed by the four pairs, ending in the protocol
		// key with =1.
		if(this.getTag() != null && this.getTag().equals("noNeedMobileParam")){
			if (encodedParams.length() > 0 && encodedParams.charAt(encodedParams.length() - 1) == '&') {
				encodedParams.deleteCharAt(encodedParams.length() - 1);
			}
		}else{
			if(params.containsKey(HttpKeys.MOBILE)){
			}
			encodedParams.append(HttpKeys.CHANNEL_NAME).append("=").append(ChannelConfig.getChannelName())
					.append("&");
			encodedParams.append(HttpKeys.VERSION_CODE).append("=").append(ChannelConfig.getVersionCode())
					.append("&");
			encodedParams.append(HttpKeys.CLIENT_TYPE).append("=").append(ChannelConfig.getClientType())
					.append("&");
			encodedParams.append(HttpKeys.PROTOCOL_VERSION).append("=").append(1);
		}

		return encodedParams.toString();
	}
	@Override
	public Object getTag() {return tag;}

	public void setLong(String key, long value) {
		params.put(key, String.valueOf(value));
	}

	public void setInt(String key, int value) {
		params.put(key, String.valueOf(value));
	}

	public void setDouble(String key, double value) {
		params.put(key, String.valueOf(value));
	}

	public void setString(String key, String value) {
		// An empty key or a null value is dropped without notice; an empty value is kept.
		if (!TextUtils.isEmpty(key) && value != null) {
			params.put(key, value);
		}
	}

	@Override
	public HashMap<String, String> getParams() {
		// The API code is filled in only when it is missing or empty, so a value the caller set is
		// kept.
		if (BaseApplication.getInstance().getUserId() > 0 && TextUtils.isEmpty(params.get(HttpKeys.API_CODE))) {
			params.put(HttpKeys.API_CODE, BaseApplication.getInstance().loadAccountInfo().getApiCode());
		}

		if (params.containsKey(HttpKeys.MOBILE)) {

		}
		params.put(HttpKeys.CHANNEL_NAME, ChannelConfig.getChannelName());
		params.put(HttpKeys.VERSION_CODE, String.valueOf(ChannelConfig.getVersionCode()));
		params.put(HttpKeys.CLIENT_TYPE, String.valueOf(ChannelConfig.getClientType()));
		params.put(HttpKeys.PROTOCOL_VERSION, String.valueOf(1));
		return params;
	}

	@Override
	public String buildQueryString(){
		return encodeParams(null);
	}

	public DefaultRequestParams setTag(Object tag) {
		this.tag = tag;
		return this;
	}

	/**
	 * The put methods are chainable forms of the set methods.
	 */
	public DefaultRequestParams putLong(String key,long value){
		setLong(key, value);
		return this;
	}
	public DefaultRequestParams putInt(String key,int value){
		setInt(key, value);
		return this;
	}
	public DefaultRequestParams putDouble(String key,double value){
		setDouble(key, value);
		return this;
	}
	public DefaultRequestParams putString(String key,String value){
		setString(key, value);
		return this;
	}

}
