/*
 * Part of the API replacement (see VelvitroApiServer): the sending designs, their details and original images endpoints,
 * the remix dataset and the design asset update. Seed data: seed-design.json beside this class.
 */
package co.velvitro.server;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Registers design and asset handlers on the server after copying each seeded dataset into the
 * design with the same id. Sending needs a user in server.users, a dataset and a canvas_image
 * file, and appends a design whose id is t plus the list size after adding, so a third design gets
 * t3. Detail and image updates reach a design only through own, when tee_id and object_id both
 * match. Remixing answers just for designs with enable_redesign and a dataset.
 */
final class DesignEndpoints {
    private DesignEndpoints() {
    }

    static void register(VelvitroApiServer server) {
        JsonObject seed = VelvitroApiServer.seed("seed-design.json");
        JsonObject datasets = seed.getAsJsonObject("datasets");
        JsonObject assets = seed.getAsJsonObject("assets");
        for (JsonObject d : server.designs) {
            if (datasets.has(d.get("id").getAsString())) {
                d.addProperty("dataset", datasets.get(d.get("id").getAsString()).getAsString());
            }
        }

        server.on("/designs/send", r -> {
            Map<String, String> f = r.fields;
            if (!server.users.containsKey(f.get("object_id"))) {
                return VelvitroApiServer.fail("Please sign in");
            }
            if (f.get("dataset") == null || !r.files.containsKey("canvas_image")) {
                return VelvitroApiServer.fail("No design");
            }
            String id = "t" + (server.designs.size() + 1);
            JsonObject d = new JsonObject();
            d.addProperty("id", id);
            d.addProperty("designer_id", f.get("object_id"));
            d.addProperty("detail", "");
            d.addProperty("allow_sell", false);
            d.addProperty("enable_redesign", false);
            d.addProperty("original_image", "");
            d.addProperty("style", Integer.parseInt(f.get("style_id")));
            d.addProperty("tee_image", "");
            d.addProperty("thumbnail", "");
            d.addProperty("url", "https://tees.example/t/" + id);
            d.addProperty("canvas_image", "");
            d.addProperty("color_id", Integer.parseInt(f.get("color_id")));
            d.addProperty("clothing_id", Integer.parseInt(f.get("clothing_id")));
            d.addProperty("private", "1".equals(f.get("private")));
            d.addProperty("dataset", f.get("dataset"));
            if (f.containsKey("parent_tee_id")) {
                d.addProperty("parent_tee_id", f.get("parent_tee_id"));
            }
            server.designs.add(d);
            JsonObject out = VelvitroApiServer.ok();
            out.addProperty("tee_id", id);
            return out;
        });
        server.on("/designs/detail", r -> {
            Map<String, String> f = r.fields;
            JsonObject d = own(server, f);
            if (d == null) {
                return VelvitroApiServer.fail("No such design");
            }
            boolean sell = "1".equals(f.get("enable_sell"));
            if (sell) {
                for (String key : new String[]{"first_name", "last_name", "email", "phone"}) {
                    if (f.get(key) == null || f.get(key).isEmpty()) {
                        return VelvitroApiServer.fail("Seller details are missing");
                    }
                }
                d.addProperty("seller", f.get("first_name") + " " + f.get("last_name") + ", " + f.get("email") + ", " + f.get("phone"));
            }
            d.addProperty("detail", f.getOrDefault("detail", ""));
            d.addProperty("allow_sell", sell);
            d.addProperty("enable_redesign", "1".equals(f.get("enable_redesign")));
            JsonObject out = VelvitroApiServer.ok();
            out.addProperty("tee_id", d.get("id").getAsString());
            out.add("design", server.design(d));
            return out;
        });
        server.on("/designs/send_image", r -> {
            JsonObject d = own(server, r.fields);
            byte[] image = r.files.get("tee_original_image");
            if (d == null || image == null || image.length == 0) {
                return VelvitroApiServer.fail("No such design or image");
            }
            d.addProperty("original_image", "originals/" + d.get("id").getAsString() + ".png");
            d.addProperty("original_image_size", image.length);
            return VelvitroApiServer.ok();
        });
        server.on("/designs/redataset", r -> {
            for (JsonObject d : server.designs) {
                if (d.get("id").getAsString().equals(r.fields.get("tee_id"))) {
                    if (!d.get("enable_redesign").getAsBoolean() || !d.has("dataset")) {
                        return VelvitroApiServer.fail("This design cannot be remixed");
                    }
                    JsonObject out = VelvitroApiServer.ok();
                    out.addProperty("dataset", d.get("dataset").getAsString());
                    return out;
                }
            }
            return VelvitroApiServer.fail("No such design");
        });
        server.on("/assets/update", r -> {
            // The bundle of clothing, styles and tee stream keywords, with its version and url.
            JsonObject tstream = new JsonObject();
            tstream.addProperty("version", assets.get("version").getAsString());
            tstream.addProperty("url", System.getProperty("velvitro.api.v1") + "/assets/tstream");
            JsonObject out = VelvitroApiServer.ok();
            out.add("tstream", tstream);
            return out;
        });
        server.on("/assets/tstream", r -> assets);
    }

    /** The design named by tee_id when it belongs to the user object_id, else null. */
    private static JsonObject own(VelvitroApiServer server, Map<String, String> f) {
        for (JsonObject d : server.designs) {
            if (d.get("id").getAsString().equals(f.get("tee_id"))
                    && d.get("designer_id").getAsString().equals(f.get("object_id"))) {
                return d;
            }
        }
        return null;
    }
}
