/*
 * Adds no fields and carries only the shared BaseMessage header fields.
 */
package com.jd.im.seller.message;

import com.jd.im.seller.model.BaseMessage;

public class EmptyMessage extends BaseMessage {
}
