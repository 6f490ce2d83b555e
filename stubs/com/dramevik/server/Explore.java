/*
 * Stands in for the app's own server, which can't be had: the calls of the explore tab (popular videos and people,
 * editor's choice with paging, categories and their videos), the video search by caption, and the details of the
 * videos of an export.
 */
package com.dramevik.server;

import com.dramevik.server.AppServer.J;
import com.dramevik.server.AppServer.Req;
import com.dramevik.server.Store.User;
import com.dramevik.server.Store.Video;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static com.dramevik.server.Accounts.code;
import static com.dramevik.server.Accounts.ok;

final class Explore {

    private static final String NEW_V = "new_v_api.php", VAB = "vab_api.php";

    static void register() {
        AppServer.on(NEW_V, "advance_explore", Explore::popular);
        AppServer.on(VAB, "editors_choice_updated", r -> {
            List<J> out = new ArrayList<>();
            for (Video v : Store.page(r.s.ranked(), r.p("id"), r.p("status")))
                out.add(r.s.videoJson(v, r.p("user_id").trim()).put("list_id", String.valueOf(v.id)));
            return out.isEmpty() ? code("2", "data not found") : ok("Editor's choice").put("Editors_Choice", out).toString();
        });
        AppServer.on(NEW_V, "Category_detail", Explore::categories);
        AppServer.on(NEW_V, "post_video_category", Explore::categories);
        AppServer.on(NEW_V, "VideoBy_Category", r -> {
            List<Video> l = new ArrayList<>();
            for (Video v : r.s.originals()) if (v.catgId.equals(r.p("catg_id").trim())) l.add(v);
            return Videos.list("Videos", Store.page(l, r.p("id"), r.p("status")), r);
        });
        AppServer.on(NEW_V, "Video_SearchBy_Story", r -> {
            String find = r.p("story").trim().toLowerCase(Locale.ROOT);
            List<Video> l = new ArrayList<>();
            if (!find.isEmpty()) for (Video v : r.s.originals()) if (v.story.toLowerCase(Locale.ROOT).contains(find)) l.add(v);
            return Videos.list("Search_Video", l, r);
        });
        AppServer.on(NEW_V, "chain_videos_detail", Explore::chain);
    }

    /** The twenty most viewed and liked videos and the twenty most followed people other than the viewer. */
    private static String popular(Req r) {
        String me = r.p("user_id").trim();
        List<Video> videos = r.s.originals();
        videos.sort(Comparator.comparingInt((Video v) -> -(v.views + r.s.likeCount(v))));
        List<User> people = new ArrayList<>();
        for (User u : r.s.users.values()) if (!u.id.equals(me) && !u.username.isEmpty()) people.add(u);
        people.sort(Comparator.comparingInt((User u) -> -r.s.followers(u.id)));
        List<J> out = new ArrayList<>();
        for (User u : people.subList(0, Math.min(20, people.size())))
            out.add(new J().put("user_id", u.id).put("user_name", u.username).put("imagepath", u.imagepath));
        return ok("Explore").put("Populer_video", r.s.videoList(videos.subList(0, Math.min(20, videos.size())), me))
                .put("populer_user", out).toString();
    }

    private static String categories(Req r) {
        List<J> out = new ArrayList<>();
        for (int i = 1; i <= Store.CATEGORIES.length; i++) {
            int n = 0;
            for (Video v : r.s.originals()) if (v.catgId.equals(String.valueOf(i))) n++;
            out.add(new J().put("catg_id", String.valueOf(i)).put("catg_name", Store.CATEGORIES[i - 1])
                    .put("catg_img", r.files() + "catg_" + i + ".png").put("catg_vido_count", String.valueOf(n)));
        }
        return ok("Categories").put("Category_details", out).toString();
    }

    /** The videos of the comma list chain_videos, in its order. */
    private static String chain(Req r) {
        List<J> out = new ArrayList<>();
        for (String id : Accounts.ids(r.p("chain_videos"))) {
            Video o = r.s.original(id);
            User u = o == null ? null : r.s.user(o.userId);
            if (u != null) out.add(new J().put("thumb_path", o.thumbPath).put("username", u.username)
                    .put("first_name", u.firstName).put("last_name", u.lastName).put("video_path", o.videoPath)
                    .put("time_duration", o.duration).put("view", String.valueOf(o.views)).put("sentiment", ""));
        }
        return out.isEmpty() ? code("2", "No such videos") : ok("Chain").put("chain_video_details", out).toString();
    }
}
