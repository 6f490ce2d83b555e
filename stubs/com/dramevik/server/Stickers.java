/*
 * Stands in for the app's own server, which can't be had: the sticker calls of the video editor (the sticker
 * categories and each category's stickers). The pictures are held files, served under /catgstkr/ (any size folder
 * in the path, e.g. /catgstkr/150x150/NAME, gives the held file NAME) as well as under /uploads/.
 */
package com.dramevik.server;

import com.dramevik.server.AppServer.J;
import com.dramevik.server.AppServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.dramevik.server.Accounts.code;
import static com.dramevik.server.Accounts.ok;

final class Stickers {

    private static final String NEW_V = "new_v_api.php";

    static void register() {
        AppServer.on(NEW_V, "Sticker_category", r -> {
            List<J> out = new ArrayList<>();
            for (Map.Entry<String, List<String>> c : r.s.stickers.entrySet())
                out.add(new J().put("id", c.getKey()).put("catg_image", url(r, c.getValue().get(0))));
            return out.isEmpty() ? code("2", "No sticker category") : ok("Sticker categories").put("Category_details", out).toString();
        });
        AppServer.on(NEW_V, "catg_sticker_list", r -> {
            List<String> names = r.s.stickers.get(r.p("catg_id").trim());
            if (names == null || names.isEmpty()) return code("2", "No stickers");
            List<J> out = new ArrayList<>();
            for (String name : names)
                out.add(new J().put("cat_stk_id", name.substring(0, name.lastIndexOf('.'))).put("sticker_image", url(r, name)));
            return ok("Stickers").put("Stickers_list", out).toString();
        });
    }

    private static String url(Req r, String name) {
        return "http://" + r.host + "/catgstkr/" + name;
    }
}
