/*
 * Fetches a document with NetUtil.get on its own thread and replays the pull parser's events to
 * the callback as they occur, building an attribute map for each start tag. Callbacks run on this
 * thread, so one that touches views must post to the UI thread. id only labels log lines.
 */
package com.meltavel.vod.newwork;

import android.util.Xml;

import com.meltavel.vod.utils.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches url and walks it with an XmlPullParser, handing each event to the callback. Any failure
 * calls haveError instead of endDocument.
 */
public class PullXmlParserThread extends Thread {

	private int id;
	private PullXmlParserCallback callback;
	private String url;

	public PullXmlParserThread(int id, PullXmlParserCallback callback, String url) {
		this.id = id;
		this.callback = callback;
		this.url = url;
	}

	@Override
	public void run() {
		String content = NetUtil.get(url);
		// NetUtil.get gives null for a failed request or an empty body, both reported as
		// NET_ERROR.
		if (content == null) {
			callback.haveError(PullXmlParserError.NET_ERROR);
			return;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(content));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					callback.startDocument();
					break;
				case XmlPullParser.START_TAG:
					// A fresh map per tag, so the callback may keep it; a tag with no attributes
					// gets an empty map.
					Map<String, String> attributes = new HashMap<String, String>();
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					callback.startFlag(parser.getName(), attributes);
					break;
				case XmlPullParser.TEXT:
					callback.text(parser.getText());
					break;
				case XmlPullParser.END_TAG:
					callback.endFlag(parser.getName());
					break;
				// next() returns only START_TAG, TEXT, END_TAG or END_DOCUMENT, so after the first
				// event nothing reaches this branch.
				default:
					break;
				}
				event = parser.next();
			}
			callback.endDocument();
		} catch (XmlPullParserException e) {
			Logger.v("joychang", "parser " + id + " bad xml: " + e);
			callback.haveError(PullXmlParserError.XML_ERROR);
		} catch (IOException e) {
			// A read failure during parsing is also reported as XML_ERROR, without a log line.
			callback.haveError(PullXmlParserError.XML_ERROR);
		}
	}
}
