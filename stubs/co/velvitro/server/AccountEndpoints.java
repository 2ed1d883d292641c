/*
 * Part of the API replacement (see VelvitroApiServer): the sign-in, sign-up, social login, profile and settings endpoints.
 */
package co.velvitro.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

final class AccountEndpoints {
    private AccountEndpoints() {
    }

    static void register(VelvitroApiServer server) {
        // Profile photos as uploaded, by the profile_pic name given to them.
        Map<String, byte[]> photos = new HashMap<>();

        // seed-account.json links some seed users to social accounts.
        for (Map.Entry<String, JsonElement> e : VelvitroApiServer.seed("seed-account.json").getAsJsonObject("social").entrySet()) {
            server.users.get(e.getKey()).add("social", e.getValue().deepCopy());
        }
        for (JsonObject u : server.users.values()) {
            setQrCode(u);
        }

        server.on("/users/login", r -> {
            Map<String, String> f = r.fields;
            for (JsonObject u : server.users.values()) {
                if (u.get("username").getAsString().equals(f.get("username"))) {
                    if (!u.get("password").getAsString().equals(f.get("password"))) {
                        return VelvitroApiServer.fail("Wrong password");
                    }
                    return withUser(server, u);
                }
            }
            return VelvitroApiServer.fail("No such user");
        });

        server.on("/users/register", r -> {
            Map<String, String> f = r.fields;
            String username = f.getOrDefault("username", "");
            String email = f.getOrDefault("email", "");
            String password = f.getOrDefault("password", "");
            if (!username.matches("[A-Za-z0-9._-]+")) {
                return VelvitroApiServer.fail("Please choose a username");
            }
            if (!email.matches("[^@\\s]+@[^@\\s]+")) {
                return VelvitroApiServer.fail("Please enter a valid email");
            }
            if (password.length() < 6) {
                return VelvitroApiServer.fail("Password must be at least 6 characters");
            }
            for (JsonObject u : server.users.values()) {
                if (u.get("username").getAsString().equalsIgnoreCase(username)) {
                    return VelvitroApiServer.fail("This username is taken");
                }
                if (u.get("email").getAsString().equalsIgnoreCase(email)) {
                    return VelvitroApiServer.fail("This email is already registered");
                }
            }
            JsonObject social = social(f);
            if (social != null && linkedUser(server, social) != null) {
                return VelvitroApiServer.fail("This " + social.get("provider").getAsString() + " account is linked to another user");
            }

            String id = "u" + (server.users.size() + 1);
            for (int n = server.users.size() + 2; server.users.containsKey(id); n++) {
                id = "u" + n;
            }
            JsonObject u = new JsonObject();
            u.addProperty("object_id", id);
            u.addProperty("username", username);
            u.addProperty("password", password);
            u.addProperty("email", email);
            u.addProperty("display_name", f.getOrDefault("display_name", username));
            u.addProperty("first_name", f.getOrDefault("first_name", ""));
            u.addProperty("last_name", f.getOrDefault("last_name", ""));
            u.addProperty("description", f.getOrDefault("description", ""));
            u.addProperty("profile_pic", f.getOrDefault("profile_pic", ""));
            u.add("social", new JsonArray());
            if (social != null) {
                u.getAsJsonArray("social").add(social);
            }
            setQrCode(u);
            savePhoto(photos, u, r.files.get("profile_image"));
            server.users.put(id, u);
            return withUser(server, u);
        });

        server.on("/users/social/login", r -> {
            JsonObject social = social(r.fields);
            JsonObject u = social == null ? null : linkedUser(server, social);
            if (u == null) {
                return VelvitroApiServer.fail("No account is linked to this login");
            }
            return withUser(server, u);
        });

        server.on("/users/forget_password", r -> {
            String email = r.fields.getOrDefault("email", "");
            for (JsonObject u : server.users.values()) {
                if (u.get("email").getAsString().equalsIgnoreCase(email)) {
                    JsonObject out = VelvitroApiServer.ok();
                    out.addProperty("message", "We sent a link to reset your password to " + email);
                    return out;
                }
            }
            return VelvitroApiServer.fail("No account uses this email");
        });

        server.on("/users/info", r -> {
            JsonObject u = server.users.get(r.fields.get("object_id"));
            return u == null ? VelvitroApiServer.fail("No such user") : withUser(server, u);
        });

        server.on("/users/edit", r -> {
            Map<String, String> f = r.fields;
            JsonObject u = server.users.get(f.get("object_id"));
            if (u == null) {
                return VelvitroApiServer.fail("No such user");
            }
            // An empty password leaves the password as it is.
            String password = f.getOrDefault("password", "");
            if (!password.isEmpty() && password.length() < 6) {
                return VelvitroApiServer.fail("Password must be at least 6 characters");
            }
            if (f.containsKey("display_name") && f.get("display_name").trim().isEmpty()) {
                return VelvitroApiServer.fail("Please enter a display name");
            }
            if (!password.isEmpty()) {
                u.addProperty("password", password);
            }
            for (String key : new String[] {"first_name", "last_name", "description", "display_name", "profile_pic"}) {
                if (f.containsKey(key)) {
                    u.addProperty(key, f.get(key));
                }
            }
            savePhoto(photos, u, r.files.get("profile_image"));
            return withUser(server, u);
        });

        server.on("/designs/private", r -> {
            JsonObject u = server.users.get(r.fields.get("object_id"));
            if (u == null) {
                return VelvitroApiServer.fail("No such user");
            }
            u.addProperty("tees_private", "1".equals(r.fields.get("private")));
            return VelvitroApiServer.ok();
        });

        server.on("/users/social/connect", r -> {
            JsonObject u = server.users.get(r.fields.get("object_id"));
            JsonObject social = social(r.fields);
            if (u == null || social == null) {
                return VelvitroApiServer.fail("No such user");
            }
            JsonObject other = linkedUser(server, social);
            if (other != null && other != u) {
                return VelvitroApiServer.fail("This " + social.get("provider").getAsString() + " account is linked to another user");
            }
            unlink(u, social.get("provider").getAsString());
            u.getAsJsonArray("social").add(social);
            return VelvitroApiServer.ok();
        });

        server.on("/users/social/disconnect", r -> {
            JsonObject u = server.users.get(r.fields.get("object_id"));
            JsonObject social = social(r.fields);
            if (u == null || social == null || !unlink(u, social.get("provider").getAsString())) {
                return VelvitroApiServer.fail("This account is not linked");
            }
            return VelvitroApiServer.ok();
        });

        server.on("/devices/unregister", r -> {
            if (server.devices.remove(r.fields.get("device_id")) == null) {
                return VelvitroApiServer.fail("Unknown device");
            }
            return VelvitroApiServer.ok();
        });
    }

    private static JsonObject withUser(VelvitroApiServer server, JsonObject u) {
        JsonObject out = VelvitroApiServer.ok();
        out.add("user", server.publicUser(u));
        return out;
    }

    private static void setQrCode(JsonObject u) {
        if (!u.has("qr_code_image_url") || u.get("qr_code_image_url").getAsString().isEmpty()) {
            u.addProperty("qr_code_image_url", "https://tees.example/qr/" + u.get("object_id").getAsString() + ".png");
        }
    }

    private static void savePhoto(Map<String, byte[]> photos, JsonObject u, byte[] photo) {
        if (photo == null || photo.length == 0) {
            return;
        }
        String name = "profile/" + u.get("object_id").getAsString() + "-" + (photos.size() + 1) + ".jpg";
        photos.put(name, photo);
        u.addProperty("profile_pic", name);
    }

    /** The social_connect field ({provider, uid, ...}) as the link kept with a user: provider and uid. */
    private static JsonObject social(Map<String, String> fields) {
        String json = fields.get("social_connect");
        if (json == null) {
            return null;
        }
        JsonObject in = JsonParser.parseString(json).getAsJsonObject();
        if (!in.has("provider") || !in.has("uid")) {
            return null;
        }
        JsonObject out = new JsonObject();
        out.addProperty("provider", in.get("provider").getAsString());
        out.addProperty("uid", in.get("uid").getAsString());
        return out;
    }

    private static JsonObject linkedUser(VelvitroApiServer server, JsonObject social) {
        for (JsonObject u : server.users.values()) {
            for (JsonElement s : u.getAsJsonArray("social")) {
                if (s.getAsJsonObject().get("provider").equals(social.get("provider"))
                        && s.getAsJsonObject().get("uid").equals(social.get("uid"))) {
                    return u;
                }
            }
        }
        return null;
    }

    private static boolean unlink(JsonObject u, String provider) {
        JsonArray kept = new JsonArray();
        for (JsonElement s : u.getAsJsonArray("social")) {
            if (!s.getAsJsonObject().get("provider").getAsString().equals(provider)) {
                kept.add(s);
            }
        }
        boolean removed = kept.size() < u.getAsJsonArray("social").size();
        u.add("social", kept);
        return removed;
    }
}
