/*
 * Covers two lower-level rules: how the XML pull parser reports good and bad replies, and how
 * Utils.toTime formats milliseconds. parse runs a PullXmlParserThread and records each callback as
 * a string: start and end for the document, a tag name followed by its attribute map, text as is,
 * a closing tag with a slash, and the error enum's name.
 */
package com.meltavel.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.meltavel.vod.domain.RequestVo;
import com.meltavel.vod.newwork.NetUtil;
import com.meltavel.vod.newwork.PullXmlParserCallback;
import com.meltavel.vod.newwork.PullXmlParserError;
import com.meltavel.vod.newwork.PullXmlParserThread;
import com.meltavel.vod.parser.VodTypeParser;
import com.meltavel.vod.utils.Utils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RulesTest extends VodTestCase {

	/** Runs the parser on url and returns the events it handed on. */
	private static List<String> parse(String url) throws Exception {
		final List<String> events = new ArrayList<String>();
		PullXmlParserThread thread = new PullXmlParserThread(0, new PullXmlParserCallback() {
			public void startDocument() {
				events.add("start");
			}

			public void startFlag(String name, Map<String, String> attributes) {
				events.add(name + attributes);
			}

			public void text(String content) {
				events.add(content);
			}

			public void endFlag(String name) {
				events.add("/" + name);
			}

			public void endDocument() {
				events.add("end");
			}

			public void haveError(PullXmlParserError reason) {
				events.add(reason.name());
			}
		}, url);
		// join waits for the thread to end, so every event it added is in the list when it is
		// returned.
		thread.start();
		thread.join();
		return events;
	}

	@Test
	public void badRepliesEndInErrorsNotInData() throws Exception {
		String parse = "http://api.vodhost.example/app/parse.php?domain=youku&url=http://www.youku.example/v/d01-2.html";
		assertEquals("[start, data{}, type{}, link, /type, url{name=高清, link=http://media.vodhost.example/d01/youku/2-hd.mp4}, /url, "
				+ "url{name=标清, link=http://media.vodhost.example/d01/youku/2-sd.mp4}, /url, /data, end]", parse(parse).toString());
		// A network failure yields NET_ERROR alone, with no start event before it.
		assertEquals("[NET_ERROR]", parse(parse.replace("d01-2", "d01-3")).toString());
		List<String> notXml = parse("http://api.vodservice.example/app/app.php?nozzle=details&id=d01");
		// A reply that is not XML may emit events first, but must end in XML_ERROR.
		assertEquals("XML_ERROR", notXml.get(notXml.size() - 1));

		RequestVo notJson = new RequestVo();
		notJson.requestUrl = parse;
		notJson.jsonParser = new VodTypeParser();
		// An XML reply handed to a JSON parser makes post return null instead of data.
		assertNull(NetUtil.post(notJson));
	}

	@Test
	public void toTimeShowsHoursOnlyWhenThereAreAny() {
		// 125999 ms is 125 whole seconds once the fraction is dropped, giving 02:05; 3605000 ms is
		// 1 hour, 0 minutes and 5 seconds, so the hours field appears.
		assertEquals("02:05", Utils.toTime(125999));
		assertEquals("01:00:05", Utils.toTime(3605000));
	}
}
