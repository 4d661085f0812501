/*
 * Holds the logged-in user's account, messaging login and request keys. The constructor and
 * parseJson fill the fields from a JSON object. id, account, accessKey and secretKey are required,
 * and a missing one throws IllegalArgumentException. name and the two messaging fields are
 * optional and become null when absent. The messaging password and the name can be changed later
 * through setters.
 */
package com.torritix.beethoven.model.user;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户，来自登录接口的应答。保存时以 Gson 写成 JSON，读回时再经 parseJson，所以字段名与 JSON 键一致。
 */
public class UserModel implements Serializable {

    private long id;
    private String account;
    private String name;
    /**
     * 云信账号与密码
     */
    private String imAccount;
    private String imPassword;
    /**
     * 请求签名用的密钥
     */
    private String accessKey;
    private String secretKey;

    public UserModel(JSONObject obj) throws IllegalArgumentException {
        parseJson(obj);
    }

    public void parseJson(JSONObject obj) {
        try {
            // getLong and getString throw JSONException when the key is missing or has the wrong
            // type.
            id = obj.getLong("id");
            account = obj.getString("account");
            accessKey = obj.getString("accessKey");
            secretKey = obj.getString("secretKey");
            // optString with a null fallback leaves these fields null when the key is absent.
            name = obj.optString("name", null);
            imAccount = obj.optString("imAccount", null);
            imPassword = obj.optString("imPassword", null);
        } catch (JSONException e) {
            e.printStackTrace();
            // Turns the parse error into the unchecked exception declared by the constructor; the
            // fields parsed before the failure keep their values.
            throw new IllegalArgumentException("Invalid user info");
        }
    }

    public long getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getImAccount() {
        return imAccount;
    }

    public String getImPassword() {
        return imPassword;
    }

    public void setImPassword(String imPassword) {
        this.imPassword = imPassword;
    }

    public void setUserName(String name) {
        this.name = name;
    }
}
