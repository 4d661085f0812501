/* Stand-in for the NetEase IM SDK's FileAttachment: base of file-carrying attachments; the
 * subclass writes its JSON from these fields. */
package com.netease.nimlib.sdk.msg.attachment;

public abstract class FileAttachment implements MsgAttachment {
    /** Local path of the file. */
    protected String path;
    protected String md5;
    /** Download URL. */
    protected String url;
    protected long size;
}
