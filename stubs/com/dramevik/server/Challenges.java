/*
 * Stands in for the app's own server, which can't be had: the challenge calls (the open ones, one's details and
 * responses, the title check, creating one, its host's broadcast to everyone, and taking part). A challenge is open
 * until the end of its last day; a posted video becomes a response when the app names it, with the challenge, in
 * challenge_participate_notification (ch_id, user_id, video_id) while the challenge is open.
 */
package com.dramevik.server;

import com.dramevik.server.AppServer.J;
import com.dramevik.server.AppServer.Req;
import com.dramevik.server.Store.Challenge;
import com.dramevik.server.Store.User;
import com.dramevik.server.Store.Video;

import java.util.ArrayList;
import java.util.List;

import static com.dramevik.server.Accounts.code;
import static com.dramevik.server.Accounts.ok;

final class Challenges {

    private static final String VAB = "vab_api.php";

    static void register() {
        AppServer.on(VAB, "challenge_list", r -> {
            List<J> out = new ArrayList<>();
            List<Challenge> l = new ArrayList<>(r.s.challenges.values());
            for (int i = l.size() - 1; i >= 0; i--) if (l.get(i).open()) out.add(row(r, l.get(i)));
            return (out.isEmpty() ? new J().put("ResponseCode", "2").put("ResponseMsg", "No open challenges")
                    : ok("Open challenges")).put("Challenge_list", out).toString();
        });
        AppServer.on(VAB, "challenge_details", r -> {
            Challenge c = r.s.challenges.get(r.p("ch_id").trim());
            return c == null ? code("2", "No such challenge") : ok("Challenge").put("Challenge_list", row(r, c)).toString();
        });
        AppServer.on(VAB, "challenge_response_list", r -> {
            List<Video> l = new ArrayList<>();
            for (Video v : r.s.originals()) if (v.chId.equals(r.p("ch_id").trim())) l.add(v);
            return Videos.list("challenge_response_list", l, r);
        });
        AppServer.on(VAB, "challenge_check", r -> free(r, r.p("title")) ? ok("Title available").toString()
                : code("2", "Title already used"));
        AppServer.on(VAB, "challenge_post", Challenges::post);
        AppServer.on(VAB, "challenge_participate_notification", Challenges::participate);
        AppServer.on(VAB, "broadcast_challenge_check", r -> {
            Challenge c = r.s.challenges.get(r.p("ch_id").trim());
            return c != null && c.broadcast ? ok("Broadcasted").toString() : code("2", "Not broadcasted");
        });
        AppServer.on(VAB, "challenge_post_notification", r -> {
            Challenge c = r.s.challenges.get(r.p("ch_id").trim());
            if (c == null || c.broadcast || !c.userId.equals(r.p("user_id").trim())) return code("2", "Not broadcasted");
            c.broadcast = true;
            for (User u : r.s.users.values())
                r.s.note(u.id, c.userId, "Challenge", c.id, " invited you to take the #" + c.title + " challenge");
            return ok("Broadcasted").toString();
        });
    }

    private static boolean free(Req r, String title) {
        if (title.trim().isEmpty()) return false;
        for (Challenge c : r.s.challenges.values()) if (c.title.equalsIgnoreCase(title.trim())) return false;
        return true;
    }

    private static String post(Req r) {
        User u = r.s.user(r.p("ch_user_id"));
        if (u == null || !free(r, r.p("title")) || !r.p("last_date").trim().matches("\\d+"))
            return code("2", "Challenge not created");
        Challenge c = new Challenge();
        c.id = String.valueOf(r.s.nextChallenge++);
        c.userId = u.id;
        c.title = r.p("title").trim();
        c.rules = r.p("rules");
        c.reward = r.p("reward");
        c.lastDate = r.p("last_date").trim();
        c.postDate = Store.now();
        r.s.challenges.put(c.id, c);
        return ok("Challenge created").put("ch_id", c.id).toString();
    }

    /** Makes user_id's posted video video_id a response of the open challenge ch_id, and tells its host. */
    private static String participate(Req r) {
        Challenge c = r.s.challenges.get(r.p("ch_id").trim());
        Video v = r.s.video(r.p("video_id"));
        if (c == null || !c.open() || v == null || !"video".equals(v.type) || !v.userId.equals(r.p("user_id").trim()))
            return code("2", "Not a response of an open challenge");
        v.chId = c.id;
        r.s.note(c.userId, v.userId, "Challenge", c.id, " took part in your challenge #" + c.title);
        return ok("Response added").toString();
    }

    /** A challenge as the list and the details give it: last_date in epoch seconds, rules and reward as the HTML sent. */
    private static J row(Req r, Challenge c) {
        User u = r.s.user(c.userId);
        int n = 0;
        for (Video v : r.s.originals()) if (v.chId.equals(c.id)) n++;
        return new J().put("ch_id", c.id).put("title", c.title).put("ch_user_id", c.userId)
                .put("rules", c.rules).put("post_date", String.valueOf(c.postDate)).put("last_date", c.lastDate)
                .put("reward", c.reward).put("status", c.open() ? "1" : "0")
                .put("Challenge_username", u == null ? "" : u.username).put("Challenge_user_image", Store.avatar(u))
                .put("Challenge_response", String.valueOf(n)).put("broadcast", c.broadcast ? "1" : "0");
    }
}
