/*
 * Holds send and display state for one chat message and turns raw HTML content into display
 * content. formatContent sorts content by its markers, sets displayType, and reduces content to
 * plain text or an image URL. applyEmoji then acts only on text with displayType 1, replacing the
 * string with SmileyParser output. formatContent casts content to String, so it must run before
 * applyEmoji replaces the content.
 */
package com.jd.im.seller.message;

import android.text.TextUtils;

import com.jd.im.seller.model.BaseMessage;
import com.jd.im.seller.utils.ChatTextUtils;
import com.jd.im.seller.utils.SmileyParser;

public class SendWebMessage extends BaseMessage {

    public int sendState;
    public String sessionId;
    public String fromPin;
    public String senderPin;
    public String receiver;

    public String datetime;
    public String groupName;
    public CharSequence content;
    public CharSequence displayContent;
    public String bizId;
    public String fontSize = "15px";
    public int contentType = 0;
    public int displayType = 1;
    public int retryCount = 0;
    public long timestamp = -1;

    public String extra;
    public String remark;
    public int imageResId;
    public boolean isRead = false;
    public int sendStatus = 0;
    private String tag = SendWebMessage.class.getSimpleName();
    public MessageBody body;
    public ChatInfo chatInfo;
    public String duration;
    public boolean isIncoming;

    public int messageCount;
    public String localFilePath;
    public Boolean isStarred = false;
    public boolean isHidden = false;
    public boolean isSending;
    public int msgSource;


    /**
     * Sets the inherited type to 4. The eleven-argument constructor does not call this one, so it
     * leaves type at 0.
     */
    public SendWebMessage() {
        type = 4;
    }

    /**
     * senderPin and from (kept in the inherited from field) are both Strings, so the compiler
     * cannot catch the two being swapped.
     */
    public SendWebMessage(MessageBody body, String senderPin, String from, String datetime, CharSequence content, String sessionId, int img, boolean isIncoming, int count, String localFilePath, String duration) {
        this.body = body;
        this.from = from;
        this.datetime = datetime;
        this.content = content;
        this.sessionId = sessionId;
        this.imageResId = img;
        this.isIncoming = isIncoming;
        this.senderPin = senderPin;
        this.messageCount = count;
        this.localFilePath = localFilePath;
        this.duration = duration;
    }

    public SendWebMessage(SendWebMessage chat) {
        // Reuses the full constructor, then copies more fields, with type forced to 4. body is
        // shared by reference. msgId, sid, chatInfo, fromPin, receiver, groupName, bizId,
        // fontSize, contentType, sendState, isSending and msgSource are not copied and keep their
        // defaults.
        this(chat.body, chat.senderPin, chat.from, chat.datetime, chat.content, chat.sessionId, chat.imageResId, chat.isIncoming, chat.messageCount, chat.localFilePath, chat.duration);
        this.body = chat.body;

        this.timestamp = chat.timestamp;
        this.type = 4;
        this.displayType = chat.displayType;
        this.isHidden = chat.isHidden;
        this.isStarred = chat.isStarred;
        this.extra = chat.extra;
        this.retryCount = chat.retryCount;
        this.remark = chat.remark;
        this.displayContent = chat.displayContent;
        this.sendStatus = chat.sendStatus;
        this.isRead = chat.isRead;
        this.to = chat.to;
        this.localFilePath = chat.localFilePath;
        this.duration = chat.duration;
    }

    /**
     * An image marker gives displayType 2 and the extracted URL. Otherwise the HTML is converted
     * to text, with type 3 for a leading "<a href", 4 for a trailing ".spx", and 1 for anything
     * else.
     */
    public void formatContent() {
        // Empty or null content leaves both content and displayType untouched.
        if (TextUtils.isEmpty(this.content)) return;

        // This cast fails if content is already a non-String CharSequence.
        String msg = (String) this.content;
        // The marker must sit after position 0. In '<img class="message-img"' it is found at index
        // 12 and matches, but text that starts with image-file gives 0 and falls through to the
        // text branches.
        if ((msg.indexOf("image-file") > 0) || (msg.indexOf("message-img") > 0)) {
            this.displayType = 2; // image
            this.content = ChatTextUtils.extractImageUrl(msg);
        } else {
            if (msg.startsWith("<a href")) {
                this.displayType = 3; // link
            } else if (msg.endsWith(".spx")) {
                this.displayType = 4; // voice
            } else {
                this.displayType = 1; // text
            }
            this.content = ChatTextUtils.convertHtmlToText(msg);
        }
    }

    /**
     * Returns unchanged unless displayType is 1, content is a non-empty String, and a SmileyParser
     * instance exists.
     */
    public void applyEmoji() {
        if (1 != displayType) return;
        if (TextUtils.isEmpty(this.content)) return;
        if (!(this.content instanceof String)) return;

        SmileyParser s = SmileyParser.getInstance();
        if (s == null) return;

        String msg = (String) this.content;
        if (msg.startsWith("http://")) {
            CharSequence smileySpan = s.getSmileySpan(msg);
            if (smileySpan != null) {
                this.content = smileySpan;
            } else {
                this.content = s.replaceWithSmileys((CharSequence) msg);
            }
        } else {
            this.content = s.replaceWithSmileys((CharSequence) msg);
        }
    }

    @Override
    public String toString() {
        // Uses the short labels R, G, B, F and S for receiver, groupName, bizId, fromPin and
        // fontSize. super.toString is Object's class-name-and-hash form, because BaseMessage does
        // not override it.
        return "SendWebMessage [body=" + body + ", R=" + receiver + ", G=" + groupName
                + ", B=" + bizId + ", F=" + fromPin + ", contentType=" + contentType
                + ", S=" + fontSize + ", datetime=" + datetime + ", chatinfo=" + chatInfo
                + ", content=" + content + ", sid=" + sessionId + ",duration=" + duration
                + ", localFilePath=" + localFilePath + ", isComMsg=" + isIncoming
                + ", img=" + imageResId + ", pin=" + senderPin + ", to=" + to + ",count=" + messageCount
                + ", toString()=" + super.toString() + "]";
    }
}
