package com.torritix.bdf.whiteboard.codec;

import com.torritix.beethoven.whiteboard.framework.message.data.DataField;

/**
 * Envelope of every whiteboard message. Only the @DataField fields travel, keyed by their index in
 * name order: account is key 0 and data key 1, so renaming either changes the wire layout that
 * peers must share. The concrete beans carry @DataBean and need a no-argument constructor, because
 * decoding creates them by reflection.
 */
public abstract class BaseBean {

    /**
     * Addressee user id; null or empty means every user in the session.
     */
    @DataField
    private String account;

    /**
     * Payload text, for example the JSON of JsonMessageCodec.JsonBean; null for a clear action.
     */
    @DataField
    private String data;

    public BaseBean() {
    }

    public BaseBean(String account, String data) {
        this.account = account;
        this.data = data;
    }

    public String getAccount() {
        return account;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "account='" + account + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
