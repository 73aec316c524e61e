/*
 * A concrete request event that posts a fixed form body to one of two addresses:
 * AppProperties.HTTP_ADDRESS, or AppProperties.HTTP_ADDRESS_PHP followed by a suffix. Each post
 * method builds a new HttpPost and entity from the stored body on every call. Both hand execution
 * and status checking to getPost.
 */
package com.alvovex.treasureseeker.server.impl;

import com.alvovex.treasureseeker.server.iface.IHttpEventBaseImpl;
import com.alvovex.treasureseeker.system.AppProperties;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class CommonHttpEventImpl extends IHttpEventBaseImpl{
	private static final String logTag = CommonHttpEventImpl.class.getSimpleName();
    /**
     * Both default to empty, so the one-argument constructor leaves no suffix.
     */
    private String body = "",urlSuffix = "";

    public CommonHttpEventImpl(String body) {
        this.body = body;
    }

    public CommonHttpEventImpl(String urlSufix, String body) {
        this.urlSuffix = urlSufix;
        this.body = body;
    }

    private String getContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /**
     * Strips newlines and wraps the text as a UTF-8 entity labelled form-urlencoded. The text is
     * not encoded here, so callers must pass it already in key=value&... form. For example,
     * "a=1\nb=2" is sent as "a=1b=2". A null body, or a failure in the StringEntity constructor,
     * yields null, and the POST then goes out with no body.
     */
    private HttpEntity buildEntity(String postEntity) {
        HttpEntity httpEntity = null;
        if (postEntity != null) {
            try {
                postEntity = postEntity.replace("\n", "");
                httpEntity = new StringEntity(postEntity, "UTF-8");
                ((StringEntity) httpEntity).setContentEncoding("UTF-8");
                ((StringEntity) httpEntity).setContentType(getContentType());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return httpEntity;
    }

    @Override
    public String excuteHttpPost() throws IOException {
        String url = AppProperties.HTTP_ADDRESS;
        HttpPost request = new HttpPost(url);
        HttpEntity httpEntity = buildEntity(body);

        request.setEntity(httpEntity);
        return getPost(request);
    }

    @Override
    public String excuteHttpPostPHP() throws IOException {
        // Plain concatenation: no separator is added, so the suffix must carry any separator it
        // needs.
        String url = AppProperties.HTTP_ADDRESS_PHP + urlSuffix;
        HttpPost request = new HttpPost(url);
        HttpEntity httpEntity = buildEntity(body);

        request.setEntity(httpEntity);
        return getPost(request);
    }
}
