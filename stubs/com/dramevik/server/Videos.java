/*
 * Stands in for the app's own server, which can't be had: the calls of the main screen and the feeds
 * (home feed with paging, recent, popular, editor's choice, hashtags, promotion, banner, notification count),
 * of what a user does with a video (like, made my day, view, delete, share, comment, follow its poster),
 * the lists of likers, sharers and tagged users, and the posting of a new video from its uploaded files
 * (InsertVideos, video_uploadS3); a posted video becomes a challenge's response by challenge_participate_notification
 * (see Challenges).
 */
package com.dramevik.server;

import com.dramevik.server.AppServer.J;
import com.dramevik.server.AppServer.Req;
import com.dramevik.server.Store.Comment;
import com.dramevik.server.Store.User;
import com.dramevik.server.Store.Video;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.dramevik.server.Accounts.code;
import static com.dramevik.server.Accounts.ok;

final class Videos {

    private static final String NEW_V = "new_v_api.php", VAB = "vab_api.php", SERVICE = "new_app_service.php";

    static void register() {
        AppServer.on(NEW_V, "notification_cart_count", r -> {
            int n = 0;
            for (Store.Note note : r.s.notes) if (note.toUser.equals(r.p("user_id").trim()) && !note.seen) n++;
            return ok("Notifications").put("NotificationCount", String.valueOf(n)).toString();
        });
        AppServer.on(SERVICE, "AllVideos", Videos::homeFeed);
        AppServer.on(SERVICE, "AllVideos_main", r -> list("Videos", Store.page(r.s.originals(), r.p("id"), r.p("status")), r));
        AppServer.on(VAB, "editors_choice_ondemand", r -> list("Videos", Store.page(r.s.ranked(), r.p("id"), r.p("status")), r));
        AppServer.on(NEW_V, "editors_choice", r -> list("Editors_Choice", top(r.s.ranked()), r));
        AppServer.on(NEW_V, "populer_video_cart", r -> {
            List<Video> l = r.s.originals();
            l.sort(Comparator.comparingInt((Video v) -> -(v.views + r.s.likeCount(v))));
            return list("Populer_video", top(l), r);
        });
        AppServer.on(VAB, "Video_SearchBy_hashtag", Videos::byHashtag);
        AppServer.on(VAB, "trending_hashtag", Videos::trending);
        AppServer.on(NEW_V, "promotion", r -> r.s.promoImage.isEmpty() ? code("2", "No promotion")
                : ok("Promotion").put("promo", new J().put("promo_image", r.s.promoImage)).toString());
        AppServer.on(VAB, "banner_broadcast", r -> ok("Banner").put("banner_broadcast", new J().put("text", r.s.bannerText)
                .put("image", r.s.bannerImage).put("url", r.s.bannerUrl)).toString());
        AppServer.on(SERVICE, "Like", Videos::like);
        AppServer.on(VAB, "makemyday", Videos::madeMyDay);
        AppServer.on(NEW_V, "video_view", r -> {
            Video o = r.s.original(r.p("video_id"));
            if (o == null) return code("2", "No such video");
            o.views++;
            return ok("View counted").toString();
        });
        AppServer.on(NEW_V, "delete_video", r -> {
            Video v = r.s.video(r.p("video_id"));
            if (v == null) return code("2", "No such video");
            r.s.remove(v);
            return ok("Video deleted").toString();
        });
        AppServer.on(VAB, "share_delete_video", r -> {
            Video v = r.s.video(r.p("video_id"));
            if (v == null || !"share".equals(v.type)) return code("2", "No such share");
            r.s.remove(v);
            return ok("Share deleted").toString();
        });
        AppServer.on(SERVICE, "Follow_request", r -> follow(r, "2".equals(r.p("result").trim()) ? "2" : "1"));
        AppServer.on(VAB, "Follow_request_private", r -> follow(r, "1".equals(r.p("result").trim()) ? "1" : "2"));
        AppServer.on(VAB, "unfollow", r -> unfollow(r, r.p("from_id"), r.p("to_id")));
        AppServer.on(NEW_V, "unfollow", r -> unfollow(r, r.p("unfollow_id"), r.p("user_id")));
        AppServer.on(SERVICE, "Comment_list", Videos::comments);
        AppServer.on(SERVICE, "comment", Videos::comment);
        AppServer.on(NEW_V, "comment_delete", r -> {
            boolean gone = r.s.comments.removeIf(c -> c.id.equals(r.p("comnt_id").trim()));
            return gone ? ok("Comment deleted").toString() : code("2", "No such comment");
        });
        AppServer.on(SERVICE, "like_users_list", Videos::likers);
        AppServer.on(NEW_V, "Share_user_list", Videos::sharers);
        AppServer.on(NEW_V, "tag_user_list", Videos::tagged);
        AppServer.on(NEW_V, "single_video_detail", Videos::single);
        AppServer.on(VAB, "single_private_video_detail", Videos::single);
        AppServer.on(SERVICE, "InsertShareVideos", Videos::share);
        AppServer.on(VAB, "share_post_notification", r -> {
            String me = r.p("user_id").trim();
            for (Map.Entry<String, String> f : r.s.follows.entrySet())
                if ("1".equals(f.getValue()) && f.getKey().endsWith(">" + me))
                    r.s.note(f.getKey().substring(0, f.getKey().indexOf('>')), me, "share_post", r.p("video_id").trim(), " shared a video");
            return ok("Followers notified").toString();
        });
        AppServer.on(SERVICE, "InsertVideos", Videos::post);
        AppServer.on(NEW_V, "video_uploadS3", r -> {
            String path = Store.fileUrl(r.files(), r.p("video_name").trim());
            for (Video v : r.s.videos.values())
                if (v.userId.equals(r.p("user_id").trim()) && v.videoPath.equals(path)) return ok("Video stored").toString();
            return code("2", "No such video");
        });
    }

    /** A list answer: "1" with the rows, or "2" "data not found" with an empty list. */
    static String list(String key, List<Video> rows, Req r) {
        return list(key, rows, r, r.p("user_id").trim());
    }

    static String list(String key, List<Video> rows, Req r, String viewer) {
        if (rows.isEmpty()) return new J().put("ResponseCode", "2").put("ResponseMsg", "data not found")
                .put(key, Collections.emptyList()).toString();
        return ok("Videos").put(key, r.s.videoList(rows, viewer)).toString();
    }

    private static String single(Req r) {
        Video o = r.s.original(r.p("video_id"));
        return o == null ? code("2", "No such video")
                : ok("Video").put("Videos", r.s.videoJson(o, r.p("user_id").trim())).toString();
    }

    private static List<Video> top(List<Video> l) {
        return l.subList(0, Math.min(20, l.size()));
    }

    /** One's own posts and those of the users one follows, newest first; "3" (editor's choice) when there are none. */
    private static String homeFeed(Req r) {
        String me = r.p("user_id").trim();
        List<Video> feed = new ArrayList<>();
        for (Video v : r.s.videos.descendingMap().values())
            if (v.userId.equals(me) || "1".equals(r.s.followStatus(me, v.userId))) feed.add(v);
        if (feed.isEmpty()) return code("3", "Nothing to show yet: editor's choice");
        return list("Videos", Store.page(feed, r.p("id"), r.p("status")), r);
    }

    private static String byHashtag(Req r) {
        String tag = "#" + r.p("hashtag").trim().replaceFirst("^#", "").toLowerCase(Locale.ROOT);
        List<Video> l = new ArrayList<>();
        for (Video v : r.s.originals()) if (Store.hashtags(v.story).contains(tag)) l.add(v);
        return list("Search_Video", Store.page(l, r.p("id"), r.p("status")), r);
    }

    /** The twenty most used hashtags; the app's screen needs twenty, so fewer is "data not found". */
    private static String trending(Req r) {
        Map<String, Integer> count = new LinkedHashMap<>();
        for (Video v : r.s.originals()) for (String t : Store.hashtags(v.story)) count.merge(t, 1, Integer::sum);
        if (count.size() < 20) return code("2", "data not found");
        List<Map.Entry<String, Integer>> l = new ArrayList<>(count.entrySet());
        l.sort((a, b) -> b.getValue() - a.getValue());
        List<J> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : l.subList(0, 20)) out.add(new J().put("hash_tag", e.getKey()));
        return ok("Trending").put("trending_hashtag", out).toString();
    }

    private static String like(Req r) {
        Video o = r.s.original(r.p("video_id"));
        User u = r.s.user(r.p("user_id"));
        if (o == null || u == null) return code("2", "No such video or user");
        String key = o.id + ">" + u.id;
        if ("like".equals(r.p("status").trim())) {
            if (!r.s.likes.add(key)) return code("2", "Already liked");
            r.s.note(o.userId, u.id, "like", String.valueOf(o.id), " liked your video");
            return ok("Liked").toString();
        }
        if ("dislike".equals(r.p("status").trim()) && r.s.likes.remove(key)) return ok("Like removed").toString();
        return code("2", "Not liked");
    }

    /** One badge a day for each giver. */
    private static String madeMyDay(Req r) {
        Video o = r.s.original(r.p("video_id"));
        User u = r.s.user(r.p("user_id"));
        if (o == null || u == null) return code("2", "No such video or user");
        String today = ">" + u.id + ">" + Store.today();
        for (String b : r.s.badges) if (b.endsWith(today)) return code("2", "Made my day badge can be given once in a day");
        r.s.badges.add(o.id + today);
        r.s.note(o.userId, u.id, "makemyday", String.valueOf(o.id), " gave your video a made my day badge");
        return ok("Badge given").toString();
    }

    /** A follow of a private user always waits for approval. */
    private static String follow(Req r, String status) {
        User t = r.s.user(r.p("to_id"));
        if (t != null && t.isPrivate && !"1".equals(r.s.followStatus(r.p("from_id").trim(), t.id))) status = "2";
        return r.s.follow(r.p("from_id"), r.p("to_id"), status)
                ? ok("2".equals(status) ? "Follow request sent" : "Followed").toString() : code("2", "Not followed");
    }

    private static String unfollow(Req r, String from, String to) {
        return r.s.unfollow(from, to) ? ok("Unfollowed").toString()
                : code("2", "Not following");
    }

    private static String comments(Req r) {
        Video o = r.s.original(r.p("video_id"));
        if (o == null) return code("2", "No such video");
        List<J> out = new ArrayList<>();
        for (int i = r.s.comments.size() - 1; i >= 0; i--) {
            Comment c = r.s.comments.get(i);
            if (!String.valueOf(o.id).equals(c.videoId)) continue;
            User u = r.s.user(c.userId);
            out.add(new J().put("comment_id", c.id).put("user_id", c.userId).put("comment", c.text)
                    .put("username", u == null ? "" : u.username).put("imagepath", u == null ? "" : u.imagepath)
                    .put("time", String.valueOf(c.time)));
        }
        return ok("Comments").put("superuser", o.userId).put("Comments", out).toString();
    }

    private static String comment(Req r) {
        Video o = r.s.original(r.p("video_id"));
        User u = r.s.user(r.p("user_id"));
        if (o == null || u == null || r.p("comment").trim().isEmpty()) return code("2", "There is not any comment");
        Comment c = new Comment();
        c.id = String.valueOf(r.s.nextComment++);
        c.videoId = String.valueOf(o.id);
        c.userId = u.id;
        c.text = r.p("comment");
        c.time = Store.now();
        r.s.comments.add(c);
        r.s.note(o.userId, u.id, "comment", c.videoId, " commented on your video");
        return ok("Comment posted").put("time", String.valueOf(c.time)).put("comment_id", c.id).toString();
    }

    private static J person(User u) {
        return new J().put("user_id", u.id).put("username", u.username).put("first_name", u.firstName)
                .put("last_name", u.lastName).put("imagepath", u.imagepath);
    }

    private static String likers(Req r) {
        Video o = r.s.original(r.p("video_id"));
        List<J> out = new ArrayList<>();
        if (o != null) for (String k : r.s.likes) {
            User u = k.startsWith(o.id + ">") ? r.s.user(k.substring(k.indexOf('>') + 1)) : null;
            if (u != null) out.add(person(u));
        }
        return out.isEmpty() ? code("2", "No likes") : ok("Likes").put("Comments", out).toString();
    }

    private static String sharers(Req r) {
        Video o = r.s.original(r.p("video_id"));
        List<J> out = new ArrayList<>();
        if (o != null) for (Video v : r.s.videos.values()) {
            User u = String.valueOf(o.id).equals(v.origId) ? r.s.user(v.userId) : null;
            if (u != null) out.add(new J().put("username", u.username).put("share_user_id", u.id).put("user_image", u.imagepath));
        }
        return out.isEmpty() ? code("2", "No shares") : ok("Shares").put("Share_user", out).toString();
    }

    private static String tagged(Req r) {
        List<Object> out = new ArrayList<>();
        for (String id : Accounts.ids(r.p("tag_ids"))) {
            User u = r.s.user(id);
            if (u != null) out.add(Collections.singletonList(person(u)));
        }
        return out.isEmpty() ? code("2", "Nobody tagged") : ok("Tagged users").put("Tag_User", out).toString();
    }

    /** Shares a video once per user; the answer always carries time, refresh and regestration_id, which the app reads. */
    private static String share(Req r) {
        Video o = r.s.original(r.p("share_video_id"));
        User u = r.s.user(r.p("user_id"));
        String now = String.valueOf(Store.now());
        if (o == null || u == null) return new J().put("ResponseCode", "2").put("ResponseMsg", "No such video or user")
                .put("time", now).put("refresh", "0").put("regestration_id", "").toString();
        for (Video v : r.s.videos.values())
            if (String.valueOf(o.id).equals(v.origId) && u.id.equals(v.userId))
                return new J().put("ResponseCode", "3").put("ResponseMsg", "You have already shared this video")
                        .put("time", now).put("refresh", "0").put("regestration_id", String.valueOf(v.id)).toString();
        Video s = r.s.newVideo(u.id);
        s.type = "share";
        s.origId = String.valueOf(o.id);
        s.story = r.p("story");
        r.s.note(o.userId, u.id, "share", s.origId, " shared your video");
        return ok("Video shared").put("time", String.valueOf(s.time)).put("refresh", "1")
                .put("regestration_id", String.valueOf(s.id)).toString();
    }

    /**
     * Posts a video whose file (video_name) and thumbnail (thumb_name, in its three sizes) were uploaded before;
     * tagged users are told.
     */
    private static String post(Req r) {
        User u = r.s.user(r.p("user_id"));
        String name = r.p("video_name").trim(), thumb = r.p("thumb_name").trim();
        if (u == null || !r.s.files.containsKey(name)) return code("2", "User and an uploaded video_name are needed");
        Video v = r.s.newVideo(u.id);
        v.videoPath = r.files() + name;
        String large = "images/video/large/" + thumb;
        v.thumbPath = r.s.files.containsKey(large) ? r.files() + large : r.s.files.containsKey(thumb) ? r.files() + thumb : "";
        v.story = r.p("story");
        v.duration = r.p("time_duration");
        v.description = r.p("description");
        v.url = r.p("url");
        List<String> names = new ArrayList<>();
        for (String t : Accounts.ids(r.p("tag_ids"))) if (r.s.user(t) != null) names.add(r.s.user(t).username);
        v.tagIds = String.join(",", Accounts.ids(r.p("tag_ids")));
        v.tagNames = String.join(",", names);
        v.location = r.p("location");
        v.catgId = r.p("catg_id").trim();
        v.subtitle = r.p("subtitle");
        for (String t : Accounts.ids(v.tagIds)) r.s.note(t, u.id, "tag", String.valueOf(v.id), " tagged you in a video");
        return ok("Video posted").put("video_id", String.valueOf(v.id)).put("time", String.valueOf(v.time)).toString();
    }
}
