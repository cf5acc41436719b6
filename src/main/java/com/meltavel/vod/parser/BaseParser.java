/*
 * Lets NetUtil.post parse any reply through one type, with each subclass fixing T.
 */
package com.meltavel.vod.parser;

import org.json.JSONException;

/**
 * Turns a reply body into the object a screen shows.
 */
public abstract class BaseParser<T> {

	public abstract T parseJSON(String content) throws JSONException;
}
