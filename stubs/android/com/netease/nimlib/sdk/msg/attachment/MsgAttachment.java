/* Stand-in for the NetEase IM SDK's MsgAttachment: the attachment of a custom (or notification)
 * message, written as JSON text. */
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {
    /** @param send true when the JSON goes to the server (local-only fields left out). */
    String toJson(boolean send);
}
