/*
 * Turns chat-message HTML into plain text and supplies small helpers for sending messages. Text
 * goes through replaceEmojiImages first, which swaps each <img> tag for an emoji tag found by the
 * image's file name, and then through unescapeHtml, which rewrites a fixed set of HTML entities.
 * Both lookup maps are static and are filled by the two static blocks when the class loads, before
 * any method can run. The other helpers are independent of that path: displayLength measures
 * width, buildSendResultJson builds a JSON report from per-server counts, and the two generators
 * build IDs from random or time-based input.
 */
package com.jd.im.seller.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.jd.im.seller.entity.ServerEntity;

public final class ChatTextUtils {


    /**
     * Entity-to-character table that unescapeHtml walks, entry by entry; it is assigned and filled
     * in the second static block.
     */
    private static HashMap htmlEntities;


    /**
     * Keyed by the exact, case-sensitive file name taken after the last '/' of an image URL; a
     * name not in the table maps to the empty string, so that image disappears from the text.
     */
    private static final HashMap emojiByFileName = new HashMap();

    static {
        emojiByFileName.put("feidian.gif", "#E-口罩");
        emojiByFileName.put("good.gif", "#E-很棒");
        emojiByFileName.put("gift.gif", "#E-礼物");
        emojiByFileName.put("sleepy.gif", "#E-瞌睡");
        emojiByFileName.put("wenhao.gif", "#E-问号");
        emojiByFileName.put("pride.gif", "#E-傲慢");
        emojiByFileName.put("deyi.gif", "#E-得意");
        emojiByFileName.put("tear.gif", "#E-衰样");
        emojiByFileName.put("cafe.gif", "#E-咖啡");
        emojiByFileName.put("fankun.gif", "#E-犯困");
        emojiByFileName.put("kuku.gif", "#E-酷酷");
        emojiByFileName.put("victory.gif", "#E-胜利");
        emojiByFileName.put("suprise.gif", "#E-惊讶");
        emojiByFileName.put("titter.gif", "#E-偷笑");
        emojiByFileName.put("liulei.gif", "#E-流泪");
        emojiByFileName.put("sad.gif", "#E-悲伤");
        emojiByFileName.put("bird.gif", "#E-飞鸟");
        emojiByFileName.put("cigarette.gif", "#E-大兵");
        emojiByFileName.put("hit.gif", "#E-击打");
        emojiByFileName.put("sweat.gif", "#E-流汗");
        emojiByFileName.put("mad.gif", "#E-疯狂");
        emojiByFileName.put("kulo.gif", "#E-骷髅");
        emojiByFileName.put("angry.gif", "#E-愤怒");
        emojiByFileName.put("handshake.gif", "#E-握手");
        emojiByFileName.put("pick.gif", "#E-猪猪");
        emojiByFileName.put("cry.gif", "#E-大哭");
        emojiByFileName.put("huffy.gif", "#E-怒火");
        emojiByFileName.put("bulle.gif", "#E-灯泡");
        emojiByFileName.put("sun.gif", "#E-太阳");
        emojiByFileName.put("kiss.gif", "#E-香吻");
        emojiByFileName.put("shutup.gif", "#E-闭嘴");
        emojiByFileName.put("time.gif", "#E-时间");
        emojiByFileName.put("shy.gif", "#E-害羞");
        emojiByFileName.put("weixiao.gif", "#E-微笑");
        emojiByFileName.put("biggrin.gif", "#E-憨笑");
        emojiByFileName.put("cake.gif", "#E-蛋糕");
        emojiByFileName.put("curse.gif", "#E-咒骂");
        emojiByFileName.put("hug.gif", "#E-拥抱");
        emojiByFileName.put("cole.gif", "#E-可乐");
        emojiByFileName.put("piezui.gif", "#E-撇嘴");
        emojiByFileName.put("fadai.gif", "#E-发呆");
        emojiByFileName.put("loveliness.gif", "#E-可爱");
        emojiByFileName.put("fendou.gif", "#E-奋斗");
        emojiByFileName.put("call.gif", "#E-电话");
        emojiByFileName.put("football.gif", "#E-足球");
        emojiByFileName.put("lemon.gif", "#E-柠檬");
        emojiByFileName.put("funk.gif", "#E-惊恐");
        emojiByFileName.put("ganga.gif", "#E-尴尬");
        emojiByFileName.put("hungry.gif", "#E-饥饿");
        emojiByFileName.put("xinggan.gif", "#E-色色");
        emojiByFileName.put("rice.gif", "#E-米饭");
        emojiByFileName.put("bye.gif", "#E-拜拜");
        emojiByFileName.put("tongue.gif", "#E-调皮");
        emojiByFileName.put("lol.gif", "#E-奸笑");
        emojiByFileName.put("baiyan.gif", "#E-白眼");
        emojiByFileName.put("flower.gif", "#E-花朵");
        emojiByFileName.put("happy.gif", "#E-高兴");
        emojiByFileName.put("otu.gif", "#E-呕吐");
        emojiByFileName.put("shocked.gif", "#E-震惊");
        emojiByFileName.put("dizzy.gif", "#E-眩晕");
    }

    /**
     * Each char in U+4E00–U+9FA5 counts as 2 and any other char as 1, so "ab中" gives 1 + 1 + 2 =
     * 4; a null argument throws.
     */
    public static int displayLength(CharSequence str) {
        int len = 0;
        for (int i = 0; i < str.length(); i++) {
            if (isChineseChar(new StringBuilder().append(str.charAt(i)).toString())) {
                len += 2;
            } else {
                len += 1;
            }
        }
        return len;
    }


    private static final Pattern imgSrcPattern = Pattern.compile("<img.*?src=.*?(http.*?)\".*?>");
    /**
     * Matches an anchor that wraps a self-closing img; group 1 is the href from "http" up to the
     * next double quote, and the closing ">" of "</a>" is optional.
     */
    public static final Pattern linkImgPattern = Pattern.compile("<a.*?href=.*?(http.*?)\".*?><img.*?/></a>?");

    /**
     * 生成唯一 ID
     *
     * @return 唯一 ID
     */
    public static String generateUniqueId() {
        // A hyphen-free random UUID is joined with the current epoch millis, and the digest of
        // that string is returned.
        String uuid = UUID.randomUUID().toString().replace("-", "");
        return Md5Utils.digest(uuid + new Date().getTime());
    }

    public static String replaceEmojiImages(String text) {
        Matcher m = imgSrcPattern.matcher(text);
        if (text.indexOf("<img") >= 0) {
            StringBuilder sb = new StringBuilder();
            int pos = 0;
            while (m.find()) {
                int startPost = m.start();
                int endPost = m.end();
                String imgSrc = m.group(1);

                // Skips the empty slice when two tags touch or a tag starts the text.
                if (pos != startPost) {
                    sb.append(text.subSequence(pos, startPost));
                }
                sb.append(emojiFromUrl(imgSrc));
                pos = endPost;
            }
            if (pos != text.length()) {
                sb.append(text.substring(pos));
            }
            return sb.toString();
        }
        return text;
    }


    /**
     * @param currentUserPin 用户ID
     * @param serverEntities {@link ServerEntity} 对象构成的列表
     * @return JSON 字符串
     */
    public static String buildSendResultJson(String currentUserPin, ArrayList<ServerEntity> serverEntities) {

        JSONArray failNums = new JSONArray();
        JSONArray successNums = new JSONArray();
        JSONArray serverChatIds = new JSONArray();

        // Null entries are skipped together, so the three arrays stay aligned by index, one slot
        // per non-null server.
        for (ServerEntity server : serverEntities) {
            if (server != null) {
                failNums.put(server.failure);
                successNums.put(server.success);
                serverChatIds.put(server.host);
            }
        }
        JSONObject jsonObject = new JSONObject();
        // Any exception from put is swallowed, so the returned string can hold only the keys
        // written before the failure; keys are written exactly as spelled here and readers must
        // match them.
        try {
            jsonObject.put("failNum", failNums);
            jsonObject.put("serverChat", serverChatIds);
            jsonObject.put("sucesssNum", successNums);
            jsonObject.put("pin", currentUserPin);
        } catch (Exception e) {
        }
        return jsonObject.toString();
    }

    /**
     * Returns the first img src URL, or the input itself when no tag matches, so callers cannot
     * tell the two cases apart by type.
     */
    public static String extractImageUrl(String text) {
        Matcher matcher = imgSrcPattern.matcher(text);
        return matcher.find() ? matcher.group(1) : text;
    }


    public static String unescapeHtml(String str) {
        String result = str;
        if (result != null) {

            // Each entry is a separate replaceAll pass in HashMap order, which is unspecified.
            // Because "&amp;" yields "&", input like "&amp;lt;" can end up as "&lt;" or "<"
            // depending on that order. Keys contain no regex metacharacters and values contain no
            // $ or \, so both are used literally.
            for (Iterator iterator = htmlEntities.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iterator.next();
                result = result.replaceAll((String) entry.getKey(), (String) entry.getValue());
            }
        }
        return result;
    }

    /**
     * Emoji tags are replaced before entities are unescaped. As a result, an escaped "&lt;img"
     * stays text and is not turned into an emoji.
     */
    public static String convertHtmlToText(String html) {
        return unescapeHtml(replaceEmojiImages(html));
    }

    /**
     * Builds "hashCode-millis" from the pin; the same pin in the same millisecond gives the same
     * ID, and a null pin throws.
     */
    public static String generateMessageId(String pin) {
        return String.valueOf(pin.hashCode()) + "-" + String.valueOf(System.currentTimeMillis());
    }


    static {
        // This block runs at class initialisation after the emoji block, so the table is full
        // before unescapeHtml can be called.
        htmlEntities = new HashMap();
        htmlEntities.put("&nbsp;", " ");
        htmlEntities.put("&lt;", "<");
        htmlEntities.put("&gt;", ">");
        htmlEntities.put("&amp;", "&");
        htmlEntities.put("&ldquo;", "\u201c");
        htmlEntities.put("&rdquo;", "\u201d");
        htmlEntities.put("&apos;", "'");
        htmlEntities.put("&quot;", "\"");
    }

    /**
     * With no '/', lastIndexOf returns -1, index becomes 0 and fname stays null, which gives "". A
     * trailing '/' gives an empty name, which also gives "". A query string stays attached, so
     * "good.gif?v=1" does not match.
     */
    private static String emojiFromUrl(String url) {
        String fname = null;
        int index = url.lastIndexOf('/') + 1;
        if (index > 0) {
            fname = url.substring(index);
        }
        return emojiForFileName(fname);
    }

    private static String emojiForFileName(String fname) {
        if (!TextUtils.isEmpty(fname) && emojiByFileName.containsKey(fname)) {
            return (String) emojiByFileName.get(fname);
        }
        return "";
    }

    /**
     * Pattern.matches requires the whole string to be one char in the range, so it is only
     * meaningful for single-char input.
     */
    private static boolean isChineseChar(String str) {
        return Pattern.matches("[\\u4e00-\\u9fa5]", str);
    }

}
