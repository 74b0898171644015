/*
 * Replaces emoticon text codes in chat text with inline images and maps image file names to
 * drawable resource IDs. init must run with a Context before getInstance returns anything but
 * null. The constructor reads three parallel string arrays from resources, then builds a
 * text-to-resource-ID map, one regex matching any text code, and a list of maps for a picker.
 * Index i in texts, names and smileyIconIds denotes the same emoticon, so these arrays must keep
 * the same order and length; urls indices are resolved through StickerResources instead.
 */
package com.jd.im.seller.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.jd.im.seller.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情解析：将文本中的表情符号替换为表情图片
 */
public class SmileyParser
{

	/**
	 * Set only by init; each call replaces it.
	 */
	private static SmileyParser  instance;
	private static final String  TAG = SmileyParser.class.getName();
	/**
	 * Kept for the parser's lifetime and used to load drawables in replaceWithSmileys and
	 * getSmileySpan.
	 */
	private final Context context;
	/**
	 * The constructor replaces this empty list with the result of buildSmileyList.
	 */
	private List smileys = new ArrayList();

	private final String[] names;
	private final String[] texts;
	private final String[] urls;
	/**
	 * Keys are text codes and values are Integer resource IDs; the raw type means callers must
	 * cast.
	 */
	private final HashMap  textToIconMap;
	private final Pattern  pattern;

	/**
	 * 表情图片的资源ID，与表情文本数组一一对应
	 */
	public static final int[] smileyIconIds = {
		StickerResources.getStickerResId(StickerResources.sticker0),
		StickerResources.getStickerResId(StickerResources.sticker1),
		StickerResources.getStickerResId(StickerResources.sticker2),
		StickerResources.getStickerResId(StickerResources.sticker3),
		StickerResources.getStickerResId(StickerResources.sticker4),
		StickerResources.getStickerResId(StickerResources.sticker5),
		StickerResources.getStickerResId(StickerResources.sticker6),
		StickerResources.getStickerResId(StickerResources.sticker7),
		StickerResources.getStickerResId(StickerResources.sticker8),
		StickerResources.getStickerResId(StickerResources.sticker9),
		StickerResources.getStickerResId(StickerResources.sticker11),
		StickerResources.getStickerResId(StickerResources.sticker10),
		StickerResources.getStickerResId(StickerResources.sticker12),
		StickerResources.getStickerResId(StickerResources.sticker13),
		StickerResources.getStickerResId(StickerResources.sticker14),
		StickerResources.getStickerResId(StickerResources.sticker15),
		StickerResources.getStickerResId(StickerResources.sticker16),
		StickerResources.getStickerResId(StickerResources.sticker17),
		StickerResources.getStickerResId(StickerResources.sticker18),
		StickerResources.getStickerResId(StickerResources.sticker19),
		StickerResources.getStickerResId(StickerResources.sticker20),
		StickerResources.getStickerResId(StickerResources.sticker21),
		StickerResources.getStickerResId(StickerResources.sticker22),
		StickerResources.getStickerResId(StickerResources.sticker23),
		StickerResources.getStickerResId(StickerResources.sticker24),
		StickerResources.getStickerResId(StickerResources.sticker25),
		StickerResources.getStickerResId(StickerResources.sticker26),
		StickerResources.getStickerResId(StickerResources.sticker27),
		StickerResources.getStickerResId(StickerResources.sticker28),
		StickerResources.getStickerResId(StickerResources.sticker29),
		StickerResources.getStickerResId(StickerResources.sticker30),
		StickerResources.getStickerResId(StickerResources.sticker31),
		StickerResources.getStickerResId(StickerResources.sticker32),
		StickerResources.getStickerResId(StickerResources.sticker33),
		StickerResources.getStickerResId(StickerResources.sticker34),
		StickerResources.getStickerResId(StickerResources.sticker35),
		StickerResources.getStickerResId(StickerResources.sticker36),
		StickerResources.getStickerResId(StickerResources.sticker37),
		StickerResources.getStickerResId(StickerResources.sticker38),
		StickerResources.getStickerResId(StickerResources.sticker39),
		StickerResources.getStickerResId(StickerResources.sticker40),
		StickerResources.getStickerResId(StickerResources.sticker41),
		StickerResources.getStickerResId(StickerResources.sticker42),
		StickerResources.getStickerResId(StickerResources.sticker43),
		StickerResources.getStickerResId(StickerResources.sticker44),
		StickerResources.getStickerResId(StickerResources.sticker45),
		StickerResources.getStickerResId(StickerResources.sticker46),
		StickerResources.getStickerResId(StickerResources.sticker47),
		StickerResources.getStickerResId(StickerResources.sticker48),
		StickerResources.getStickerResId(StickerResources.sticker49),
		StickerResources.getStickerResId(StickerResources.sticker50),
		StickerResources.getStickerResId(StickerResources.sticker51),
		StickerResources.getStickerResId(StickerResources.sticker52),
		StickerResources.getStickerResId(StickerResources.sticker53),
		StickerResources.getStickerResId(StickerResources.sticker54),
		StickerResources.getStickerResId(StickerResources.sticker55),
		StickerResources.getStickerResId(StickerResources.sticker56),
		StickerResources.getStickerResId(StickerResources.sticker57),
		StickerResources.getStickerResId(StickerResources.sticker58),
		StickerResources.getStickerResId(StickerResources.sticker59),
		StickerResources.getStickerResId(StickerResources.sticker60),
		StickerResources.getStickerResId(StickerResources.sticker61),
		StickerResources.getStickerResId(StickerResources.sticker62),
		StickerResources.getStickerResId(StickerResources.sticker63),
		StickerResources.getStickerResId(StickerResources.sticker64),
		StickerResources.getStickerResId(StickerResources.sticker65),
		StickerResources.getStickerResId(StickerResources.sticker66),
		StickerResources.getStickerResId(StickerResources.sticker67),
		StickerResources.getStickerResId(StickerResources.sticker68),
		StickerResources.getStickerResId(StickerResources.sticker69),
		StickerResources.getStickerResId(StickerResources.sticker70),
		StickerResources.getStickerResId(StickerResources.sticker71),
		StickerResources.getStickerResId(StickerResources.sticker72),
		StickerResources.getStickerResId(StickerResources.sticker73),
		StickerResources.getStickerResId(StickerResources.sticker74),
		StickerResources.getStickerResId(StickerResources.sticker75),
		StickerResources.getStickerResId(StickerResources.sticker76),
		StickerResources.getStickerResId(StickerResources.sticker77),
		StickerResources.getStickerResId(StickerResources.sticker78),
		StickerResources.getStickerResId(StickerResources.sticker79),
		StickerResources.getStickerResId(StickerResources.sticker80),
		StickerResources.getStickerResId(StickerResources.sticker81),
		StickerResources.getStickerResId(StickerResources.sticker82),
		StickerResources.getStickerResId(StickerResources.sticker83),
		StickerResources.getStickerResId(StickerResources.sticker84),
		StickerResources.getStickerResId(StickerResources.sticker85),
		StickerResources.getStickerResId(StickerResources.sticker86),
		StickerResources.getStickerResId(StickerResources.sticker87),
		StickerResources.getStickerResId(StickerResources.sticker88),
		StickerResources.getStickerResId(StickerResources.sticker89),
		StickerResources.getStickerResId(StickerResources.sticker90),
		StickerResources.getStickerResId(StickerResources.sticker91),
		StickerResources.getStickerResId(StickerResources.sticker92),
		StickerResources.getStickerResId(StickerResources.sticker93),
		StickerResources.getStickerResId(StickerResources.sticker94),
		StickerResources.getStickerResId(StickerResources.sticker95),
		StickerResources.getStickerResId(StickerResources.sticker96),
		StickerResources.getStickerResId(StickerResources.sticker97),
		StickerResources.getStickerResId(StickerResources.sticker98),
		StickerResources.getStickerResId(StickerResources.sticker99),
		StickerResources.getStickerResId(StickerResources.sticker100),
		StickerResources.getStickerResId(StickerResources.sticker101),
		StickerResources.getStickerResId(StickerResources.sticker102),
		StickerResources.getStickerResId(StickerResources.sticker103),
		StickerResources.getStickerResId(StickerResources.sticker104),
		StickerResources.getStickerResId(StickerResources.sticker105),
		StickerResources.getStickerResId(StickerResources.sticker106),
		StickerResources.getStickerResId(StickerResources.sticker107),
		StickerResources.getStickerResId(StickerResources.sticker108),
		StickerResources.getStickerResId(StickerResources.sticker109),
		StickerResources.getStickerResId(StickerResources.sticker110),
		StickerResources.getStickerResId(StickerResources.sticker111),
		StickerResources.getStickerResId(StickerResources.sticker112),
		StickerResources.getStickerResId(StickerResources.sticker113),
		StickerResources.getStickerResId(StickerResources.sticker114),
		StickerResources.getStickerResId(StickerResources.sticker115),
		StickerResources.getStickerResId(StickerResources.sticker116),
		StickerResources.getStickerResId(StickerResources.sticker117),
		StickerResources.getStickerResId(StickerResources.sticker118),
		StickerResources.getStickerResId(StickerResources.sticker119),
		StickerResources.getStickerResId(StickerResources.sticker120),
		StickerResources.getStickerResId(StickerResources.sticker121),
		StickerResources.getStickerResId(StickerResources.sticker122),
		StickerResources.getStickerResId(StickerResources.sticker123),
		StickerResources.getStickerResId(StickerResources.sticker124),
		StickerResources.getStickerResId(StickerResources.sticker125),
		StickerResources.getStickerResId(StickerResources.sticker126),
		StickerResources.getStickerResId(StickerResources.sticker127),
		StickerResources.getStickerResId(StickerResources.sticker128),
		StickerResources.getStickerResId(StickerResources.sticker129),
		StickerResources.getStickerResId(StickerResources.sticker130),
		StickerResources.getStickerResId(StickerResources.sticker131),
		StickerResources.getStickerResId(StickerResources.sticker132),
		StickerResources.getStickerResId(StickerResources.sticker133),
		StickerResources.getStickerResId(StickerResources.sticker134),
		StickerResources.getStickerResId(StickerResources.sticker135),
		StickerResources.getStickerResId(StickerResources.sticker136),
		StickerResources.getStickerResId(StickerResources.sticker137),
		StickerResources.getStickerResId(StickerResources.sticker138),
		StickerResources.getStickerResId(StickerResources.sticker139),
		StickerResources.getStickerResId(StickerResources.sticker140),
		StickerResources.getStickerResId(StickerResources.sticker141),
		StickerResources.getStickerResId(StickerResources.sticker142),
		StickerResources.getStickerResId(StickerResources.sticker143),
};
	/**
	 * 表情图管理类
	 */
	private SmileyParser(Context context)
	{

		Logger.info(TAG, "SmileyParser() --->, " + context);
		this.context = context;
		Logger.info(TAG, "SmileyParser() --- 0 ---");
		// A null Resources is only logged; the getStringArray calls below then throw
		// NullPointerException and construction fails.
		if (context.getResources() == null){
			Logger.info(TAG, "null == mContext.getResources()");
		}
		// These log the integer resource IDs of the arrays, not their contents.
		Logger.info(TAG, "DEFAULT_SMILEY_NAMES: " + R.array.default_smiley_names);
		Logger.info(TAG, "DEFAULT_SMILEY_TEXTS: " + R.array.default_smiley_texts);
		Logger.info(TAG, "DEFAULT_SMILEY_URLS: " + R.array.default_smiley_url);

		// The arrays must be loaded before the three builders below, because all of them read
		// these fields.
		names = context.getResources().getStringArray(R.array.default_smiley_names);
		texts = context.getResources().getStringArray(R.array.default_smiley_texts);
		urls = context.getResources().getStringArray(R.array.default_smiley_url);
		// The map is built first so that a length mismatch between texts and smileyIconIds aborts
		// construction before the pattern or list is built.
		textToIconMap = buildTextToIconMap();
		pattern = buildPattern();
		smileys = buildSmileyList();
	}
	/**
	 * 返回SmileyParser的单例
	 */
	public static SmileyParser getInstance()
	{
		// Returns null until init has been called; nothing is created lazily here.
		return instance;
	}

	/**
	 * 初始化表情图工具类
	 */
	public static void init(final Context context)
	{
		// Not synchronized. Calling init again rebuilds and replaces the shared instance, while
		// callers holding the old one keep using it.
		instance = new SmileyParser(context);
	}

	/**
	 * 初始化表情图列表
	 */
	private List buildSmileyList()
	{
		// Each entry is a map with "icon" (Integer resource ID), "name" and "text"; for i = 0
		// these are smileyIconIds[0], names[0] and texts[0]. If names is longer than smileyIconIds
		// or texts, this throws ArrayIndexOutOfBoundsException.
		List smileys = new ArrayList();
		for (int i = 0; i < names.length; i++)
		{
			HashMap smiley = new HashMap();
			smiley.put("icon", smileyIconIds[i]);
			smiley.put("name", names[i]);
			smiley.put("text", texts[i]);
			smileys.add(smiley);
		}
		return smileys;
	}

	/**
	 * 初始化表情文本到资源ID的Map
	 */
	private HashMap buildTextToIconMap()
	{
		// smileyIconIds has 144 entries, so the texts array must have exactly 144. Because of this
		// check, an empty texts array never reaches buildPattern.
		if (smileyIconIds.length != texts.length)
		{
			throw new IllegalStateException("Smiley resource ID/text mismatch");
		}
		// If a text code appears twice, the later index wins, because put overwrites the earlier
		// value.
		HashMap textToIcon = new HashMap(texts.length);
		for (int i = 0; i < texts.length; i++)
		{
			textToIcon.put(texts[i], smileyIconIds[i]);

		}
		return textToIcon;
	}

	private Pattern buildPattern()
	{
		// The capacity is only a starting size; the builder grows as the quoted codes are
		// appended.
		StringBuilder patternString = new StringBuilder(this.texts.length * 3);
		patternString.append('(');
		for (final String s : this.texts)
		{
			// Quoting makes regex metacharacters literal; for example, a code like "/:)" would
			// otherwise close the group early.
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		// Turns the trailing '|' into ')'; for example, texts {"a", "b"} give "(\Qa\E|\Qb\E)".
		// Alternatives are tried left to right, so when one code is a prefix of a later one, the
		// earlier code wins at that position.
		patternString.replace(patternString.length() - 1, patternString.length(), ")");
		return Pattern.compile(patternString.toString());
	}
	/**
	 * 返回表情URL的索引，找不到时返回-1
	 */
	public int findUrlIndex(final String url)
	{
		// The comparison ignores case and the first match wins. A null or empty url returns -1
		// without scanning.
		int urlIndex = -1;
		if (!TextUtils.isEmpty(url))
		{
			for (int i = 0; i < urls.length; i++)
			{
				if (urls[i].compareToIgnoreCase(url) == 0)
				{
					urlIndex = i;
					break;
				}
			}
		}
		return urlIndex;
	}

	/**
	 * 将文本中的表情符号替换为图片
	 */
	public CharSequence replaceWithSmileys(final CharSequence text)
	{
		// The builder copies the text; the images are attached as spans over the matched codes, so
		// the code characters stay in the result underneath the images.
		final SpannableStringBuilder builder = new SpannableStringBuilder(text);
		final Matcher matcher = pattern.matcher(text);
		while (matcher.find())
		{
			// Every match is a key in the map, because the pattern was built from the same texts,
			// so the lookup and unboxing succeed.
			final int resId = (Integer) textToIconMap.get(matcher.group());
			// A drawable is loaded again for each match, even when the same code repeats.
			Drawable drawable = context.getResources().getDrawable(resId);
			 // The size is chosen per message, not per match: if "#E-j" or "#E-b" occurs anywhere
			 // in the text, every emoticon in it is 120×120 px; otherwise each is 40×40.
			 if (text.toString().contains("#E-j") || text.toString().contains("#E-b")) {
                 drawable.setBounds(0, 0, 120, 120);
             } else {
            	 drawable.setBounds(0, 0, 40, 40);
             }
			 // With exclusive-exclusive flags, text inserted at either edge of the code does not
			 // extend the image span.
			 builder.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/**
	 * 根据表情URL返回表情图资源ID
	 * @param smileyUrl 表情图的文件名
	 * @return 表情图的资源ID，找不到时返回-1
	 */
	public int getIconId(String smileyUrl)
	{
		int index = findUrlIndex(smileyUrl);
		// Example: a url equal to urls[3], in any case, yields
		// StickerResources.getStickerResId(3); an unknown url passes -1 through unchanged.
		return index > -1 ? StickerResources.getStickerResId(index) : index;
	}

	/**
	 * 返回表情图列表
	 */
	public List getSmileys()
	{
		// Returns a view of the first 91 entries only. It shares storage with the full list and
		// throws IndexOutOfBoundsException if fewer than 91 entries were built.
		return smileys.subList(0, 91);
	}
	
	/**
	 * 获取表情图的Span，找不到时返回null
	 */
	public CharSequence getSmileySpan(String url){
		SpannableStringBuilder ret = null;
		// Despite its name, index holds a resource ID, or -1 when the url is unknown; in that case
		// the method returns null.
		int index = getIconId(url);
		if (index > -1){
			// The single character "1" is a placeholder that the image span covers in full.
			ret = new SpannableStringBuilder("1");
			// This ImageSpan constructor loads the drawable at its intrinsic size, unlike the
			// fixed bounds that replaceWithSmileys sets.
			ret.setSpan(new ImageSpan(context, index) , 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ret;
	}
}
