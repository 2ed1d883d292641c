/*
 * Part of the API replacement (see VelvitroApiServer): the sign-in, sign-up, social login, profile and settings endpoints.
 */
package co.velvitro.server;

import com.google.gson.JsonObject;

import java.util.Map;

final class AccountEndpoints {
    private AccountEndpoints() {
    }

    static void register(VelvitroApiServer server) {
        server.on("/users/login", r -> {
            Map<String, String> f = r.fields;
            for (JsonObject u : server.users.values()) {
                if (u.get("username").getAsString().equals(f.get("username"))) {
                    if (!u.get("password").getAsString().equals(f.get("password"))) {
                        return VelvitroApiServer.fail("Wrong password");
                    }
                    JsonObject out = VelvitroApiServer.ok();
                    out.add("user", server.publicUser(u));
                    return out;
                }
            }
            return VelvitroApiServer.fail("No such user");
        });
    }
}
