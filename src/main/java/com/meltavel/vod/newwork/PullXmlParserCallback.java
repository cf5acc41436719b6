/*
 * Receives a parse's events on the parser's own thread, not the UI thread; each run ends with
 * either endDocument or haveError.
 */
package com.meltavel.vod.newwork;

import java.util.Map;

/**
 * Events of one XML document, in document order, from PullXmlParserThread.
 */
public interface PullXmlParserCallback {

	void startDocument();

	void startFlag(String name, Map<String, String> attributes);

	void text(String content);

	void endFlag(String name);

	void endDocument();

	void haveError(PullXmlParserError reason);
}
