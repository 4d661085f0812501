/* Internal part of the NetEase IM SDK stand-in: UserService over the stub server's /im/users. */
package com.netease.nimlib.sdk.stub;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

public class UserServiceImpl implements UserService {

    private final Map<String, NimUserInfo> cache = new ConcurrentHashMap<String, NimUserInfo>();

    @Override
    public NimUserInfo getUserInfo(String account) {
        return account == null ? null : cache.get(account);
    }

    @Override
    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(final List<String> accounts) {
        return ImFuture.submit(new Callable<List<NimUserInfo>>() {
            @Override
            public List<NimUserInfo> call() throws Exception {
                List<NimUserInfo> users = new ArrayList<NimUserInfo>();
                for (String account : accounts) {
                    try {
                        NimUserInfo user = new ImUserInfo(Im.get("users/" + Im.enc(account)));
                        cache.put(user.getAccount(), user);
                        users.add(user);
                    } catch (Im.Failure e) {
                        if (e.code != 404) {
                            throw e;
                        }
                    }
                }
                return users;
            }
        });
    }
}
