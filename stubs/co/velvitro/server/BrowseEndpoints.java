/*
 * Part of the API replacement (see VelvitroApiServer): the tee detail, likes, follows, user lists and the locker endpoints.
 * Its own seed (seed-browse.json): the stream keywords of each design, and the follows and likes to start with.
 */
package co.velvitro.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class BrowseEndpoints {
    private BrowseEndpoints() {
    }

    static void register(VelvitroApiServer server) {
        JsonObject seed = VelvitroApiServer.seed("seed-browse.json");
        Map<String, Set<String>> keywords = sets(seed.getAsJsonObject("keywords"));
        // user id -> the ids of the users they follow; tee id -> the ids of the users who like it
        Map<String, Set<String>> follows = sets(seed.getAsJsonObject("follows"));
        Map<String, Set<String>> likes = sets(seed.getAsJsonObject("likes"));
        List<String[]> nudityReports = new ArrayList<>();

        // A keyword stream holds the designs tagged with the keyword (the stored stream keywords)
        // or whose detail text has it.
        server.on("/designs/keyword_stream", r -> {
            String keyword = r.fields.getOrDefault("keyword", "");
            return page(server, r.fields, d -> {
                for (String k : keywords.getOrDefault(id(d), Set.of())) {
                    if (k.equalsIgnoreCase(keyword)) return true;
                }
                return !keyword.isEmpty() && d.get("detail").getAsString().toLowerCase().contains(keyword.toLowerCase());
            });
        });
        // A user's feed: their own designs and those of the users they follow.
        server.on("/designs/user_feed", r -> {
            String userId = r.fields.get("object_id");
            Set<String> followed = follows.getOrDefault(userId, Set.of());
            return page(server, r.fields, d -> designer(d).equals(userId) || followed.contains(designer(d)));
        });

        server.on("/designs/info", r -> {
            JsonObject d = find(server, r.fields.get("tee_id"));
            if (d == null) return VelvitroApiServer.fail("This tee no longer exists");
            JsonObject out = VelvitroApiServer.ok();
            out.add("design", server.design(d));
            return out;
        });
        // A locker tab: the target's own designs (private ones only to themselves) or the designs
        // they like.
        server.on("/designs/list", r -> {
            String userId = r.fields.get("object_id");
            String targetId = r.fields.get("target_object_id");
            JsonObject target = server.users.get(targetId);
            if (target == null) return VelvitroApiServer.fail("This user does not exist");
            boolean isLike = "1".equals(r.fields.get("is_like"));
            JsonObject out = page(server, r.fields, d -> isLike
                    ? likes.getOrDefault(id(d), Set.of()).contains(targetId)
                    : designer(d).equals(targetId) && (!isPrivate(d) || targetId.equals(userId)));
            out.addProperty("is_like", isLike);
            out.add("designer", server.publicUser(target));
            return out;
        });
        server.on("/designs/delete", r -> {
            JsonObject d = find(server, r.fields.get("tee_id"));
            if (d == null) return VelvitroApiServer.fail("This tee no longer exists");
            if (!designer(d).equals(r.fields.get("object_id"))) return VelvitroApiServer.fail("Only its designer can delete a tee");
            server.designs.remove(d);
            likes.remove(id(d));
            return VelvitroApiServer.ok();
        });

        server.on("/activity/like_status", r -> {
            Set<String> likers = likes.getOrDefault(r.fields.get("tee_id"), Set.of());
            JsonObject out = VelvitroApiServer.ok();
            out.addProperty("count", likers.size());
            out.addProperty("is_liked", likers.contains(r.fields.get("object_id")));
            return out;
        });
        server.on("/activity/like", r -> changeLike(server, likes, r.fields, true));
        server.on("/activity/unlike", r -> changeLike(server, likes, r.fields, false));
        server.on("/activity/like_list", r -> {
            JsonObject out = VelvitroApiServer.ok();
            out.add("list", rows(server, follows, r.fields.get("object_id"), likes.getOrDefault(r.fields.get("tee_id"), Set.of())));
            return out;
        });

        server.on("/activity/follow_status", r -> {
            String userId = r.fields.get("object_id");
            String targetId = r.fields.get("target_object_id");
            JsonObject out = VelvitroApiServer.ok();
            out.addProperty("follower_count", followers(follows, targetId).size());
            out.addProperty("following_count", follows.getOrDefault(targetId, Set.of()).size());
            out.addProperty("is_followed", follows.getOrDefault(userId, Set.of()).contains(targetId));
            return out;
        });
        server.on("/activity/follow", r -> changeFollow(server, follows, r.fields, true));
        server.on("/activity/unfollow", r -> changeFollow(server, follows, r.fields, false));
        server.on("/activity/follower", r -> {
            JsonObject out = VelvitroApiServer.ok();
            out.add("follower", rows(server, follows, r.fields.get("object_id"), followers(follows, r.fields.get("target_object_id"))));
            return out;
        });
        server.on("/activity/following", r -> {
            JsonObject out = VelvitroApiServer.ok();
            out.add("following", rows(server, follows, r.fields.get("object_id"), follows.getOrDefault(r.fields.get("target_object_id"), Set.of())));
            return out;
        });

        // Users whose username or display name has the text.
        server.on("/users/search", r -> {
            String text = r.fields.getOrDefault("username", "").toLowerCase();
            Set<String> found = new LinkedHashSet<>();
            for (JsonObject u : server.users.values()) {
                if (u.get("username").getAsString().toLowerCase().contains(text)
                        || u.get("display_name").getAsString().toLowerCase().contains(text)) {
                    found.add(u.get("object_id").getAsString());
                }
            }
            JsonObject out = VelvitroApiServer.ok();
            out.add("users", rows(server, follows, r.fields.get("object_id"), found));
            return out;
        });
        // Suggested: the users one does not follow yet.
        server.on("/users/suggest", r -> {
            String userId = r.fields.get("object_id");
            Set<String> suggested = new LinkedHashSet<>(server.users.keySet());
            suggested.remove(userId);
            suggested.removeAll(follows.getOrDefault(userId, Set.of()));
            JsonObject out = VelvitroApiServer.ok();
            out.add("users", rows(server, follows, userId, suggested));
            return out;
        });

        server.on("/report/nudity", r -> {
            if (find(server, r.fields.get("tee_id")) == null) return VelvitroApiServer.fail("This tee no longer exists");
            nudityReports.add(new String[]{r.fields.get("object_id"), r.fields.get("tee_id")});
            return VelvitroApiServer.ok();
        });
    }

    /** One page (counted from 1) of the designs that match, in stored order. */
    private static JsonObject page(VelvitroApiServer server, Map<String, String> f, Predicate<JsonObject> matches) {
        int page = Integer.parseInt(f.getOrDefault("page", "1"));
        int perPage = Integer.parseInt(f.getOrDefault("tees_per_page", "6"));
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject d : server.designs) {
            if (matches.test(d)) matching.add(d);
        }
        JsonArray designs = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(matching.size(), page * perPage); i++) {
            designs.add(server.design(matching.get(i)));
        }
        JsonObject out = VelvitroApiServer.ok();
        out.addProperty("page", page);
        out.addProperty("tees_per_page", perPage);
        out.addProperty("next_page", page * perPage < matching.size() ? page + 1 : -1);
        out.add("designs", designs);
        return out;
    }

    private static JsonObject changeLike(VelvitroApiServer server, Map<String, Set<String>> likes, Map<String, String> f, boolean like) {
        String userId = f.get("object_id");
        if (!server.users.containsKey(userId)) return VelvitroApiServer.fail("Please sign in first");
        if (find(server, f.get("tee_id")) == null) return VelvitroApiServer.fail("This tee no longer exists");
        Set<String> likers = likes.computeIfAbsent(f.get("tee_id"), k -> new LinkedHashSet<>());
        if (like) likers.add(userId); else likers.remove(userId);
        return VelvitroApiServer.ok();
    }

    private static JsonObject changeFollow(VelvitroApiServer server, Map<String, Set<String>> follows, Map<String, String> f, boolean follow) {
        String userId = f.get("object_id");
        String targetId = f.get("target_object_id");
        if (!server.users.containsKey(userId)) return VelvitroApiServer.fail("Please sign in first");
        if (!server.users.containsKey(targetId)) return VelvitroApiServer.fail("This user does not exist");
        if (userId.equals(targetId)) return VelvitroApiServer.fail("You cannot follow yourself");
        Set<String> followed = follows.computeIfAbsent(userId, k -> new LinkedHashSet<>());
        if (follow) followed.add(targetId); else followed.remove(targetId);
        return VelvitroApiServer.ok();
    }

    private static Set<String> followers(Map<String, Set<String>> follows, String userId) {
        Set<String> out = new LinkedHashSet<>();
        for (Map.Entry<String, Set<String>> e : follows.entrySet()) {
            if (e.getValue().contains(userId)) out.add(e.getKey());
        }
        return out;
    }

    /** List rows of the users, each saying whether the viewer follows them. */
    private static JsonArray rows(VelvitroApiServer server, Map<String, Set<String>> follows, String viewerId, Set<String> userIds) {
        JsonArray out = new JsonArray();
        for (String id : userIds) {
            JsonObject u = server.users.get(id);
            if (u == null) continue;
            JsonObject row = new JsonObject();
            row.addProperty("object_id", id);
            row.add("profile_pic", u.get("profile_pic"));
            row.add("display_name", u.get("display_name"));
            row.addProperty("is_followed", follows.getOrDefault(viewerId, Set.of()).contains(id));
            row.addProperty("disabled", false);
            out.add(row);
        }
        return out;
    }

    private static JsonObject find(VelvitroApiServer server, String teeId) {
        for (JsonObject d : server.designs) {
            if (id(d).equals(teeId)) return d;
        }
        return null;
    }

    private static String id(JsonObject d) {
        return d.get("id").getAsString();
    }

    private static String designer(JsonObject d) {
        return d.get("designer_id").getAsString();
    }

    private static boolean isPrivate(JsonObject d) {
        return d.has("private") && d.get("private").getAsBoolean();
    }

    private static Map<String, Set<String>> sets(JsonObject seed) {
        Map<String, Set<String>> out = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            Set<String> values = new LinkedHashSet<>();
            for (JsonElement v : e.getValue().getAsJsonArray()) values.add(v.getAsString());
            out.put(e.getKey(), values);
        }
        return out;
    }
}
