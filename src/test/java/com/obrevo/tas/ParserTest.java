/*
 * Tests the parsers and PostManager against two kinds of server. One is the server Screen.servers
 * starts, reached through the server string resource. The other is a local HttpServer that
 * answering builds per test and that always sends one fixed reply. Expected values come from the
 * TSV rows read by Screen.rows. The local server keeps the last request body in received, and both
 * directions use EUC-KR so that Hangul round-trips unchanged.
 */
package com.obrevo.tas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obrevo.tas.parser.MediaItem;
import com.obrevo.tas.parser.MediaItemXmlParser;
import com.obrevo.tas.parser.PostManager;
import com.obrevo.tas.parser.XmlParserReturnManager;
import com.obrevo.tas.parser.XmlParsing;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

/** The parsers and PostManager that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

	private static final Charset EUC_KR = Charset.forName("EUC-KR");
	private String server;
	private String received;

	@Before
	public void start() throws Exception {
		Screen.servers();
		server = RuntimeEnvironment.getApplication().getString(R.string.server);
	}

	/** A server of this test's own that answers every request with reply, keeping the request body. */
	private HttpServer answering(String reply) throws Exception {
		// Port 0 takes any free port, and url reads the real one back.
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.createContext("/", exchange -> {
			// Kept so the test can check the exact form text the client sent.
			received = new String(exchange.getRequestBody().readAllBytes(), EUC_KR);
			byte[] body = reply.getBytes(EUC_KR);
			// The header length is the byte count of the encoded reply, not its character count.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		return http;
	}

	private static String url(HttpServer http) {
		return "http://localhost:" + http.getAddress().getPort() + "/";
	}

	@Test
	public void mParsingJoinsSixAttributesAndGivesEmptyValuesWithoutAFeed() throws Exception {
		Map<String, String> v = Screen.rows("version.tsv").get(0);
		// mParsing gives the six attributes' values, each followed by *****. A page with no feed
		// gives six empty values, that is ***** six times.
		assertEquals(v.get("intro") + "*****" + v.get("android") + "*****" + v.get("android_app") + "*****" + v.get("flow") + "*****"
				+ v.get("function") + "*****" + v.get("data") + "*****",
				new XmlParsing().mParsing(server + "version.php", "intro", "android", "android_app", "flow", "function", "data"));
		assertEquals("*****".repeat(6), new XmlParsing().mParsing(server + "none.php", "intro", "android", "a", "b", "c", "d"));
	}

	@Test
	public void mediaItemsComeFromTheFeedAndABrokenFeedKeepsWhatWasRead() throws Exception {
		List<Map<String, String>> rows = Screen.rows("media.tsv", "code", "101");
		List<MediaItem> items = new MediaItemXmlParser().getMediaItemArray(server + "media.php?code=101");
		assertEquals(rows.size(), items.size());
		for (int i = 0; i < rows.size(); i++) {
			Map<String, String> row = rows.get(i);
			MediaItem item = items.get(i);
			// All seven fields are joined with | so a single assertion shows the whole row
			// whenever any field differs.
			String[] read = { item.getNo(), item.getType(), item.getTitle(), item.getDate(), item.getImage(), item.getLink(), item.getLink2() };
			String[] served = { row.get("no"), row.get("type"), row.get("title"), row.get("date"), row.get("image"), row.get("link"), row.get("link2") };
			assertEquals(String.join("|", served), String.join("|", read));
		}

		// The feed breaks off inside the third local. The two complete locals are kept, and an
		// attribute that is absent reads as null.
		HttpServer broken = answering("<?xml version=\"1.0\" encoding=\"euc-kr\"?>\n<list>\n<local title=\"첫째\" type=\"v\"/>\n"
				+ "<local title=\"둘째\"/>\n<local title=");
		try {
			List<MediaItem> kept = new MediaItemXmlParser().getMediaItemArray(url(broken));
			assertEquals(2, kept.size());
			assertEquals("둘째", kept.get(1).getTitle());
			assertNull(kept.get(1).getType());
		} finally {
			broken.stop(0);
		}
	}

	@Test
	public void postManagerSendsTheFormReadsTheReplyAndGivesNullOnAFailure() throws Exception {
		HttpServer http = answering("<list>\n<local return=\"ok\"/>\n</list>");
		PostManager post = new PostManager();
		// Ten name and value pairs are sent as one form, in the order they are given.
		String reply = post.sendMediaItem(url(http), "a", "1", "b", "2", "c", "3", "d", "4", "e", "5", "f", "6", "g", "7", "h", "8", "i", "9", "j", "10");
		http.stop(0);
		assertEquals("a=1&b=2&c=3&d=4&e=5&f=6&g=7&h=8&i=9&j=10", received);
		// The reply is read line by line with \n put after each line, so the last line gains one.
		assertEquals("<list>\n<local return=\"ok\"/>\n</list>\n", reply);
		// The server is stopped by now, so this call fails and gives null instead of throwing.
		assertNull(post.sendMediaItem(url(http), "a", "1", "b", "2", "c", "3", "d", "4", "e", "5", "f", "6", "g", "7", "h", "8", "i", "9", "j", "10"));
	}

	@Test
	public void getReturnGivesTheLastLocalsReturnAndKeepsItWithoutOne() {
		XmlParserReturnManager manager = new XmlParserReturnManager();
		// The last local's return wins. A document with none leaves the earlier value, so the
		// manager keeps state between calls.
		assertEquals("b", manager.getReturn("<list><local return=\"a\"/><local return=\"b\"/></list>"));
		assertEquals("b", manager.getReturn("<list></list>"));
	}
}
