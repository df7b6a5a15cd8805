/*
 * Holds a request's URL, method, body, headers, query parameters, timeouts, priority and
 * auto-close flag, and builds the final URL with its queries. Getters hand out read-only views of
 * the header and query maps, so additions made through addHeader and addQuery show through. The
 * second constructor form-encodes a parameter map into the body for POST.
 */
package com.qq.e.comm.net.rr;

import android.net.Uri;

import com.qq.e.comm.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import unnamed.StringDecoder;

public abstract class AbstractRequest implements Request {
    public String url;
    public Map<String, String> headers = new HashMap<String, String>();
    public Map<String, String> querys = new HashMap<String, String>();
    /**
     * These views wrap the maps present at construction and do not follow any later reassignment
     * of the public fields.
     */
    public Map<String, String> unmodifiableHeaders = Collections
            .unmodifiableMap(headers);
    public Map<String, String> unmodifiableQuerys = Collections
            .unmodifiableMap(querys);
    public Method method;
    public byte[] postData;

    public int connectionTimeOut;
    public int socketTimeOut;
    public int priority;
    public boolean autoClose = true;

    public AbstractRequest(String url, Method method, byte[] postData) {
        this.url = url;
        this.method = method;
        if (postData == null) {
            this.postData = null;
        } else {
            // The array is copied, so later changes to the caller's array do not reach the
            // request.
            this.postData = postData.clone();
        }
    }

    public AbstractRequest(String url, Map<String, String> postParas,
            Method method) {
        this.url = url;
        this.method = method;
        // Other methods ignore the parameters and leave the body null; a null map throws
        // NullPointerException, and an empty one yields no body and no header.
        if (Method.POST == method) {
            StringBuilder ret = new StringBuilder();
            try {
                for (Map.Entry<String, String> entry : postParas.entrySet()) {
                    // Key and value are URL-encoded with a decoded charset name and joined by a
                    // decoded separator; each pair after the first is preceded by another
                    // separator.
                    String param = URLEncoder.encode(entry.getKey(),
                            StringDecoder.decode(""))
                            + StringDecoder.decode("")
                            + URLEncoder.encode(entry.getValue(), StringDecoder.decode(""));
                    if (ret.length() > 0) {
                        ret.append(StringDecoder.decode(""));
                    }
                    ret.append(param);
                }
                if (ret.length() > 0) {
                    postData = ret.toString().getBytes(StringDecoder.decode(""));
                    this.addHeader(StringDecoder.decode(""),
                            StringDecoder.decode(""));
                }
            } catch (UnsupportedEncodingException e) {
                // An unknown charset name surfaces as an unchecked IllegalArgumentException.
                throw new IllegalArgumentException(e);
            }
        }
    }

    @Override
    public void addHeader(String key, String value) {
        // Empty keys or values are dropped silently; a repeated key replaces the earlier value.
        if (StringUtil.isEmpty(key) || StringUtil.isEmpty(value)) {
            return;
        }
        this.headers.put(key, value);
    }

    @Override
    public void addQuery(String key, String value) {
        // Unlike addHeader, nothing is checked here; a repeated key keeps its last value.
        this.querys.put(key, value);
    }

    public int getConnectionTimeOut() {
        return connectionTimeOut;
    }

    @Override
    public Map<String, String> getHeaders() {
        return this.unmodifiableHeaders;
    }

    @Override
    public Method getMethod() {
        return this.method;
    }

    @Override
    public byte[] getPostData() throws Exception {
        return this.postData;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public Map<String, String> getQuerys() {
        return unmodifiableQuerys;
    }

    public int getSocketTimeOut() {
        return socketTimeOut;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public String getUrlWithParas() {
        if (getQuerys().isEmpty()) {
            return getUrl();
        }

        // Uri.Builder keeps any query already in the URL and appends each encoded pair after it,
        // in unspecified HashMap order.
        Uri.Builder builder = Uri.parse(getUrl()).buildUpon();
        for (Map.Entry<String, String> kv : getQuerys().entrySet()) {
            builder.appendQueryParameter(kv.getKey(), kv.getValue());
        }
        return builder.build().toString();
    }

    /**
     * 默认连接成功后关闭
     */
    public boolean isAutoClose() {
        // TaskCallable checks this after the callback and disconnects the response when it is
        // true.
        return autoClose;
    }

    /**
     * 默认连接成功后关闭
     */
    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public void setConnectionTimeOut(int connectionTimeOut) {
        this.connectionTimeOut = connectionTimeOut;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSocketTimeOut(int socketTimeOut) {
        this.socketTimeOut = socketTimeOut;
    }

}
