/*
 * Bundles a request for NetUtil.post: the url to post to and the parser for the reply.
 */
package com.meltavel.vod.domain;

import android.content.Context;

import com.meltavel.vod.parser.BaseParser;

public class RequestVo {
	public Context context;
	public String requestUrl;
	public BaseParser<?> jsonParser;
}
