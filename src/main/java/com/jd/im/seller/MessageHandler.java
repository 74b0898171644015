/*
 * Callback that ClientMessageHandler invokes with each dispatched message and its action code.
 */
package com.jd.im.seller;

import com.jd.im.seller.model.BaseMessage;

public interface MessageHandler {
    public void onHandlerMessageInThread(BaseMessage message ,int action);
}
