/*
 * Sends a password check to the account endpoint under the base server URL. The input is passed
 * through CacheKeyUtil.digest and posted with a random value, and HttpClient delivers the outcome
 * to the caller's RequestListener. verifyPassword sends the same request with an empty random
 * value.
 */
package app.location2;

import com.calnonia.core.http.HttpClient;
import com.calnonia.util.CacheKeyUtil;

import app.config.ServerUrls;
import http.DefaultRequestParams;
import http.RequestListener;

public class PasswordVerifier {

  public static final String verifyUrl = ServerUrls.baseUrlSlash + "account/verityPassword";

  public static void verifyPasswordWithRandom(String inputPwd, String random,
                                              RequestListener requestListener) {
    DefaultRequestParams requestParams = new DefaultRequestParams();
    try {
      requestParams.putString("password", CacheKeyUtil.digest(inputPwd));
    } catch (Exception e) {
      e.printStackTrace();
      requestParams.putString("password", inputPwd);
    }
    requestParams.putString("random", random);
    HttpClient.request(verifyUrl, requestParams, requestListener);
  }

  public static void verifyPassword(String inputPwd, RequestListener listener) {
    verifyPasswordWithRandom(inputPwd, "", listener);
  }

}
