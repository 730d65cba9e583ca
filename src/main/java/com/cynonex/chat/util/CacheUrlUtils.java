package com.cynonex.chat.util;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * Class Name: CacheUrlUtils. Description: the token query parameter is removed from the cache key,
 * so a changed token does not change the cache key.
 * <p>
 * eg:
 * <p>
 * URL is:http://203.0.113.10:5436/download?id=123456&token=TOKEN_PLACEHOLDER&type=emotion&area=0
 * <p>
 * the cache key is:http://203.0.113.10:5436/download?id=123456&type=emotion&area=0
 */
public class CacheUrlUtils extends GlideUrl {

  private static final String TAG = CacheUrlUtils.class.getSimpleName();

  private String mUrl;

  public CacheUrlUtils(String url) {
    super(url);
    mUrl = url;
  }

  /**
   * define method to return the cache key if not found , the request will re transfer
   *
   * @return real url cache key
   */
  @Override
  public String getCacheKey() {
    return mUrl.replace(findTokenParam(), "");
  }

  /**
   * extract the URL to get the corresponding string token parameter
   *
   * @return the corresponding string token parameter
   */
  private String findTokenParam() {

    String token = "";

    // A "?token=" match is preferred, so a token that is the first query parameter is found before
    // any later "&token=".
    String tokenSelector = mUrl.indexOf("?token=") >= 0 ? "?token=" : "&token=";
    // the position of token
    int startIndex = mUrl.indexOf(tokenSelector);

    // With no token in the URL, the empty string is returned and the cache key is the full URL.
    if (startIndex == -1) {
      return token;
    }

    // looking for the next "&" after the token
    int nextQueryIndex = mUrl.indexOf("&", startIndex + 1);

    // When the token is followed by other parameters, the leading separator is skipped and the
    // trailing "&" is included. For example, "?id=1&token=ab&type=e" removes "token=ab&" and
    // leaves "?id=1&type=e".
    if (nextQueryIndex != -1) {
      token = mUrl.substring(startIndex + 1, nextQueryIndex + 1);
    } else {

      // When the token is the last parameter, its leading "?" or "&" is removed along with it.
      token = mUrl.substring(startIndex);
    }
    return token;
  }
}
