/*
 * Mutable description of one HTTP call: URL, method, optional post body, headers, tag and retry
 * settings. Defaults are a 5000 ms timeout, no retries, a 1.0 backoff multiplier and GET.
 */
package app.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest implements Cloneable {
    private int timeoutMs = 5000;
    private int retryCount = 0;
    private float backoffMultiplier = 1.0f;
    private HttpMethod method = HttpMethod.GET;

    @Nullable
    private String postData;
    @NonNull
    private Map<String, String> headers = new HashMap<>();

    @Nullable
    private  String tag;
    @Nullable
    private String url;

    @NonNull
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Nullable
    public String getPostData() {
        return postData;
    }

    public HttpMethod getMethod() {
        return method;
    }

    @Nullable
    public String getTag() {
        return tag;
    }

    public float getBackoffMultiplier() {
        return backoffMultiplier;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void setUrl(@Nullable String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // StringBuilder writes a null URL or null post data as the text "null". The POST label
        // appears only for POST requests, so a GET shows the URL followed directly by the post
        // data.
        StringBuilder output = new StringBuilder();
        output.append(getUrl());
        if (getMethod() == HttpMethod.POST) {
            output.append("\nPOST Data : ");
        }
        output.append(getPostData());
        return output.toString();
    }
    public enum HttpMethod {
        GET,
        POST,
        PUT,
        DELETE

    }

    /**
     * Object.clone copies fields one by one, so the copy and the original share one headers map; a
     * header added to either shows in both.
     */
    @Override
    protected HttpRequest clone() throws CloneNotSupportedException {
        return (HttpRequest) super.clone();
    }
}
