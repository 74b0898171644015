/*
 * Checks, with no server, the rules the chat screens rely on: smiley codes against their drawables
 * and address list, how incoming JSON lines parse into messages, the JSON sent for a voice
 * message, and an adapter refresh. colleagueLine and customerLine build lines the way the server
 * sends them, for MessageFactory.parseMessage. displayType 1, 2, 3 and 4 are checked as text,
 * picture, link and voice.
 */
package com.jd.im.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.ContextThemeWrapper;

import com.jd.im.seller.adapter.ChatMessageAdapter;
import com.jd.im.seller.message.MultiChatMessage;
import com.jd.im.seller.message.SendWebMessage;
import com.jd.im.seller.server.MessageFactory;
import com.jd.im.seller.utils.SmileyParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the chat screens rest on: smileys, parsing of received lines, the sent form. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {
	private static final String PICTURE = "http://storage.chat.example/outLinkServicePoint/chat-img/a.png";
	/**
	 * A picture as messages carry it: an anchor of rel gallery around an img of class message-img,
	 * both pointing at PICTURE; parsing must reduce it to PICTURE alone.
	 */
	private static final String LINKED = "<a rel=\"gallery\" title=\"\" href=\"" + PICTURE
			+ "\" ><img class=\"message-img\" src=\"" + PICTURE + "\" width='150px' height='53px'/></a>";

	/**
	 * Every smiley code shows the picture of its own name (#E-s11 is s11, #E-b01 is b01), the grid
	 * offers s01 to s91 in order but for s12 before s11, and a smiley sent as its picture's address
	 * shows the same picture.
	 */
	@Test
	public void smileyCodesMatchTheirPicturesInListOrder() {
		Context context = RuntimeEnvironment.getApplication();
		// init comes first, so getInstance returns a parser set up with this context.
		SmileyParser.init(context);
		SmileyParser smileys = SmileyParser.getInstance();
		String[] texts = context.getResources().getStringArray(R.array.default_smiley_texts);
		String[] urls = context.getResources().getStringArray(R.array.default_smiley_url);
		// 144 codes in all, more than the 91 the grid offers below.
		assertEquals(144, texts.length);
		for (int i = 0; i < texts.length; i++) {
			// Each text is "#E-" followed by a name, so dropping three characters leaves "s11" for
			// "#E-s11".
			String name = texts[i].substring(3);
			int picture = imageOf(smileys.replaceWithSmileys(texts[i]));
			String resource = context.getResources().getResourceEntryName(picture);
			assertTrue(texts[i] + " shows " + resource, resource.endsWith(name));
			String url = "http://chat-legacy.example/img/sticker/" + name + ".gif";
			assertTrue(url, Arrays.asList(urls).contains(url));
			// The address form must resolve to the same drawable resource as the text code.
			assertEquals(texts[i], picture, imageOf(smileys.getSmileySpan(url)));
		}
		List<?> grid = smileys.getSmileys();
		assertEquals(91, grid.size());
		for (int i = 0; i < grid.size(); i++) {
			// Positions 10 and 11 hold s12 and s11; any other position i holds i + 1, so position
			// 0 is s01 and position 90 is s91.
			int n = i == 10 ? 12 : i == 11 ? 11 : i + 1;
			assertEquals(String.format("#E-s%02d", n), ((Map<?, ?>) grid.get(i)).get("text"));
		}
	}

	/**
	 * A colleague's line with pictures becomes one message per picture and one of the text around
	 * them, with the text after the last picture whole.
	 */
	@Test
	public void colleagueLineWithPicturesIsSplit() throws Exception {
		// The picture becomes its own message first, and the text around it is joined by one space
		// where the picture stood: "看" and "这个吧" give "看 这个吧".
		List<SendWebMessage> parts = colleagueLine("看" + LINKED + "这个吧");
		assertEquals(2, parts.size());
		assertEquals(2, parts.get(0).displayType);
		assertEquals(PICTURE, parts.get(0).content);
		assertEquals(1, parts.get(1).displayType);
		assertEquals("看 这个吧", parts.get(1).content);

		// A leading picture leaves just the text after it, without a leading space.
		parts = colleagueLine(LINKED + "好");
		assertEquals(2, parts.size());
		assertEquals("好", parts.get(1).content);

		// A line that is only a picture yields no empty text message.
		parts = colleagueLine(LINKED);
		assertEquals(1, parts.size());
		assertEquals(PICTURE, parts.get(0).content);
	}

	/** A customer's line is a picture, a link, voice or text by its content. */
	@Test
	public void customerLineKindFollowsContent() throws Exception {
		SendWebMessage m = customerLine(LINKED);
		assertEquals(2, m.displayType);
		assertEquals(PICTURE, m.content);
		m = customerLine("<a href=\"http://m.shop.example/product/2001.html\">这件商品</a>");
		assertEquals(3, m.displayType);
		assertEquals("<a href=\"http://m.shop.example/product/2001.html\">这件商品</a>", m.content);
		m = customerLine("http://storage.chat.example/outLinkServicePoint/chat-file/v.spx");
		assertEquals(4, m.displayType);
		// Text has its HTML entities decoded, "&amp;" becoming "&".
		assertEquals(1, customerLine("在吗 &amp; 你好").displayType);
		assertEquals("在吗 & 你好", customerLine("在吗 &amp; 你好").content);
	}

	/** A voice message goes out with its length in seconds, to customers and to colleagues. */
	@Test
	public void voiceGoesOutWithItsLength() throws Exception {
		SendWebMessage voice = new SendWebMessage();
		voice.from = "seller01";
		voice.to = "buyer01";
		voice.sessionId = "buyer01";
		voice.content = "http://storage.chat.example/outLinkServicePoint/chat-file/v.spx";
		voice.displayType = 4;
		// duration is held as the string "5"; both outgoing forms must carry it under data as 5.
		voice.duration = "5";
		JSONObject toCustomer = MessageFactory.sendWebMessageToJson(voice);
		assertEquals("send_web_msg", toCustomer.getString("type"));
		assertEquals(5, toCustomer.getJSONObject("data").getInt("duration"));
		// To a customer, msgtext is an object with the content under D.
		assertEquals(voice.content, toCustomer.getJSONObject("data").getJSONObject("msgtext").getString("D"));

		// isHidden switches the same message to the colleague form, send_sts_msg, with the content
		// one level deeper under msgtext.Message.D.
		voice.isHidden = true;
		JSONObject toColleague = MessageFactory.sendWebMessageToJson(voice);
		assertEquals("send_sts_msg", toColleague.getString("type"));
		assertEquals(5, toColleague.getJSONObject("data").getInt("duration"));
		assertEquals(voice.content,
				toColleague.getJSONObject("data").getJSONObject("msgtext").getJSONObject("Message").getString("D"));
	}

	/** A chat refreshed with the list it already shows keeps its lines. */
	@Test
	public void chatRefreshedWithItsOwnListKeepsIt() {
		// The adapter is given the very list it already shows, the case where clearing its own
		// list before copying the argument would empty both.
		List<SendWebMessage> shown = new ArrayList<>(Arrays.asList(new SendWebMessage(), new SendWebMessage()));
		ChatMessageAdapter adapter = new ChatMessageAdapter(
				new ContextThemeWrapper(RuntimeEnvironment.getApplication(), 0), null, shown);
		adapter.setMessages(shown);
		assertEquals(2, adapter.getCount());
	}

	private static int imageOf(CharSequence text) {
		// Exactly one image span is required; a span with no drawable gives 0, which no resource
		// id equals, so the caller's comparison fails.
		ImageSpan[] spans = ((Spanned) text).getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		if (spans[0].getDrawable() == null) {
			return 0;
		}
		return shadowOf(spans[0].getDrawable()).getCreatedFromResId();
	}

	@SuppressWarnings("unchecked")
	private static List<SendWebMessage> colleagueLine(String content) throws Exception {
		// The colleague form nests JSON as strings: Message holds D and is serialised into
		// msgtext, which is serialised into data, and the parser must unwrap each level.
		JSONObject message = new JSONObject().put("Message", new JSONObject().put("D", content).toString());
		JSONObject line = new JSONObject().put("type", "send_sts_msg").put("from", "seller02").put("to", "seller01")
				.put("data", new JSONObject().put("msgtext", message.toString()).toString());
		// A colleague line parses to a MultiChatMessage, whose msgs are cast to SendWebMessage
		// without a check.
		return (List<SendWebMessage>) (List<?>) ((MultiChatMessage) MessageFactory.parseMessage(line.toString())).msgs;
	}

	private static SendWebMessage customerLine(String content) throws Exception {
		// The customer form carries data and msgtext as real JSON objects, with sid and datetime
		// as a server line has them.
		JSONObject line = new JSONObject().put("type", "send_web_msg").put("from", "buyer01").put("to", "seller01")
				.put("sid", "buyer01").put("datetime", "2026-12-15 10:00:00")
				.put("data", new JSONObject().put("msgtext", new JSONObject().put("D", content)));
		return (SendWebMessage) MessageFactory.parseMessage(line.toString());
	}
}
