/*
 * Adapts the generic HTTP callback for login by casting the untyped success object to UserInfo.
 */
package com.torritix.beethoven.login;

import com.android.volley.VolleyError;
import com.torritix.beethoven.net.HttpRequestCallback;

public abstract class LoginRequestCallback implements HttpRequestCallback {
    @Override
    public void onSuccess(Object object) {
        // Throws ClassCastException if the delivered object is not a UserInfo.
        onSuccess((UserInfo) object);
    }

    @Override
    public abstract void onFail(VolleyError volleyError);

    public abstract void onSuccess(UserInfo userInfo);
}
