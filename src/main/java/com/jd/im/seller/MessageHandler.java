package com.jd.im.seller;

import com.jd.im.seller.model.BaseMessage;

public interface MessageHandler {
    public void handleMessage(BaseMessage message ,int action);
}
