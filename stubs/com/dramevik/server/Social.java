/*
 * Stands in for the app's own server, which can't be had: the calls of profiles (details, followers and following,
 * a user's videos, asking for a video, log-out), follow requests to private users, the notifications list and its
 * seen marks, the people search and the people one can tag, and chat (requests, conversations, messages).
 */
package com.dramevik.server;

import com.dramevik.server.AppServer.J;
import com.dramevik.server.AppServer.Req;
import com.dramevik.server.Store.Chat;
import com.dramevik.server.Store.Note;
import com.dramevik.server.Store.User;
import com.dramevik.server.Store.Video;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.dramevik.server.Accounts.code;
import static com.dramevik.server.Accounts.ok;

final class Social {

    private static final String NEW_V = "new_v_api.php", VAB = "vab_api.php", SERVICE = "new_app_service.php",
            CHAT = "chat_api.php";

    static void register() {
        AppServer.on(VAB, "user_profile", Social::profile);
        AppServer.on(NEW_V, "follower_list", r -> people(withSelf(r, r.s.follows(r.p("user_id"), true)), "follower_details"));
        AppServer.on(NEW_V, "following_list", r -> people(withSelf(r, r.s.follows(r.p("user_id"), false)), "following_details"));
        AppServer.on(SERVICE, "AllUser_list", r -> people(r.s.follows(r.p("user_id"), false), "Followed"));
        AppServer.on(VAB, "other_user_post", r -> {
            List<Video> l = new ArrayList<>();
            for (Video v : r.s.videos.descendingMap().values()) if (v.userId.equals(r.p("other_user_id").trim())) l.add(v);
            return Videos.list("Videos", Store.page(l, r.p("id"), r.p("status")), r, r.p("main_user_id").trim());
        });
        AppServer.on(VAB, "request_video", r -> {
            if (r.s.user(r.p("from_user")) == null || r.s.user(r.p("to_user")) == null) return code("2", "No such user");
            r.s.note(r.p("to_user").trim(), r.p("from_user").trim(), "request_video", "", " requested a video");
            return ok("Request sent").toString();
        });
        AppServer.on(NEW_V, "logout_gcm", r -> {
            User u = r.s.user(r.p("user_id"));
            if (u == null) return code("2", "No such user");
            u.gcmId = "";
            return ok("Logged out").toString();
        });
        AppServer.on(VAB, "Private_requestlist", Social::requests);
        AppServer.on(VAB, "private_request_accept", Social::accept);
        AppServer.on(NEW_V, "notifications_new", r -> notes(r, ""));
        AppServer.on(SERVICE, "notifications", r -> notes(r, r.p("id").trim()));
        AppServer.on(NEW_V, "notification_post_seen", r -> {
            for (Note n : r.s.notes)
                if (n.id.equals(r.p("notify_id").trim())) {
                    n.postSeen = true;
                    return ok("Seen").toString();
                }
            return code("2", "No such notification");
        });
        AppServer.on(NEW_V, "notification_cart_seen", Social::cartSeen);
        AppServer.on(VAB, "SearchbyUserString", Social::searchUsers);
        AppServer.on(CHAT, "chat_request", Social::chatRequest);
        AppServer.on(CHAT, "chat_list", Social::chatList);
        AppServer.on(CHAT, "chat_user_textlist", r -> {
            List<J> out = new ArrayList<>();
            for (Store.Message m : r.s.messages)
                if (between(m.from, m.to, r.p("sender_id").trim(), r.p("receiver_id").trim()))
                    out.add(new J().put("sender", m.from).put("message", m.text).put("time", clock(m.time)));
            return ok("Messages").put("chat_details", out).toString();
        });
        AppServer.on(CHAT, "chat_user_post", Social::chatPost);
    }

    /**
     * ProfileActivity shows "follow" in its followers place (whose tap lists follower_list) and "followers" in its
     * following place. Each user counts among their own followers and following: the screen takes one off both
     * counts and leaves the user out of both lists.
     */
    private static String profile(Req r) {
        User u = r.s.user(r.p("user_id"));
        if (u == null) return code("2", "No such user");
        int views = 0, posts = 0, badges = 0;
        for (Video v : r.s.videos.values()) {
            if (!v.userId.equals(u.id)) continue;
            posts++;
            if ("video".equals(v.type)) {
                views += v.views;
                badges += r.s.badgeCount(v);
            }
        }
        return ok("Profile").put("user_details", new J().put("first_name", u.firstName).put("last_name", u.lastName)
                .put("gender", u.gender).put("Total_View", String.valueOf(views)).put("user_name", u.username)
                .put("followers", String.valueOf(r.s.follows(u.id, false).size() + 1))
                .put("follow", String.valueOf(r.s.follows(u.id, true).size() + 1)).put("post", String.valueOf(posts))
                .put("about_me", u.aboutMe).put("makemyday", String.valueOf(badges))
                .put("private", u.isPrivate ? "1" : "0").put("is_follow", r.s.followStatus(r.p("to_id").trim(), u.id))
                .put("imagepath", u.imagepath)).toString();
    }

    /** A follower or following list with its user first (see profile). */
    private static List<User> withSelf(Req r, List<User> l) {
        if (r.s.user(r.p("user_id")) != null) l.add(0, r.s.user(r.p("user_id")));
        return l;
    }

    private static String people(List<User> l, String key) {
        List<J> out = new ArrayList<>();
        for (User u : l)
            out.add(new J().put("user_id", u.id).put("username", u.username).put("first_name", u.firstName)
                    .put("last_name", u.lastName).put("imagepath", u.imagepath).put("about_me", u.aboutMe));
        return out.isEmpty() ? code("2", "Nobody yet") : ok("Users").put(key, out).toString();
    }

    /** Follow requests waiting for user_id's approval. */
    private static String requests(Req r) {
        List<J> out = new ArrayList<>();
        for (Map.Entry<String, String> e : r.s.follows.entrySet()) {
            String[] ft = e.getKey().split(">");
            User u = r.s.user(ft[0]);
            if ("2".equals(e.getValue()) && ft[1].equals(r.p("user_id").trim()) && u != null)
                out.add(new J().put("first_name", u.firstName).put("last_name", u.lastName).put("imagepath", u.imagepath)
                        .put("user_id", u.id).put("follow_id", r.s.followIds.get(e.getKey())));
        }
        return out.isEmpty() ? code("2", "No follow requests") : ok("Follow requests").put("private_request", out).toString();
    }

    /** result=1 approves the request follow_id; anything else declines it. */
    private static String accept(Req r) {
        for (Map.Entry<String, String> e : r.s.followIds.entrySet()) {
            if (!e.getValue().equals(r.p("follow_id").trim()) || !"2".equals(r.s.follows.get(e.getKey()))) continue;
            String[] ft = e.getKey().split(">");
            if (!"1".equals(r.p("result").trim())) {
                r.s.unfollow(ft[0], ft[1]);
                return ok("Follow request declined").toString();
            }
            r.s.follows.put(e.getKey(), "1");
            r.s.note(ft[0], ft[1], "follow_accept", "", " accepted your follow request");
            return ok("Follow request approved").toString();
        }
        return code("2", "No such follow request");
    }

    /** Ten of user_id's notifications, newest first: the newest ones, or those older than the id before. */
    private static String notes(Req r, String before) {
        List<J> out = new ArrayList<>();
        for (int i = r.s.notes.size() - 1; i >= 0 && out.size() < 10; i--) {
            Note n = r.s.notes.get(i);
            if (!n.toUser.equals(r.p("user_id").trim()) || !before.isEmpty() && Integer.parseInt(n.id) >= num(before)) continue;
            Video v = "Challenge".equals(n.type) ? null : r.s.original(n.videoId);
            User f = r.s.user(n.fromUser);
            out.add(new J().put("id", n.id).put("from_id", n.fromUser).put("user_id", n.toUser).put("text", n.message)
                    .put("post_seen", n.postSeen ? "1" : "0").put("type", n.type).put("time", String.valueOf(n.time))
                    .put("video_id", n.videoId).put("imagepath", f == null ? "" : f.imagepath)
                    .put("thumb_path", v == null ? "" : v.thumbPath));
        }
        return out.isEmpty() ? new J().put("ResponseCode", "2").put("ResponseMsg", "No notifications")
                .put("data", Collections.emptyList()).toString() : ok("Notifications").put("data", out).toString();
    }

    /** Marks user_id's notifications from last_id up to max_id as counted off the badge. */
    private static String cartSeen(Req r) {
        int max = num(r.p("max_id")), last = num(r.p("last_id")), n = 0;
        for (Note note : r.s.notes) {
            int id = Integer.parseInt(note.id);
            if (note.toUser.equals(r.p("user_id").trim()) && id >= Math.min(max, last) && id <= Math.max(max, last)) {
                note.seen = true;
                n++;
            }
        }
        return n > 0 ? ok(n + " seen").toString() : code("2", "No such notifications");
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Other users whose user name, first or last name contains find. */
    private static String searchUsers(Req r) {
        String me = r.p("user_id").trim(), find = r.p("find").trim().toLowerCase(Locale.ROOT);
        List<J> out = new ArrayList<>();
        if (!find.isEmpty()) for (User u : r.s.users.values()) {
            String names = (u.username + " " + u.firstName + " " + u.lastName).toLowerCase(Locale.ROOT);
            if (!u.id.equals(me) && !u.username.isEmpty() && names.contains(find))
                out.add(new J().put("user_id", u.id).put("username", u.username).put("first_name", u.firstName)
                        .put("about_me", u.aboutMe).put("imagepath", u.imagepath)
                        .put("follow_status", r.s.followStatus(me, u.id)).put("private", u.isPrivate ? "1" : "0"));
        }
        return out.isEmpty() ? new J().put("ResponseCode", "2").put("ResponseMsg", "data not found")
                .put("User_Details", Collections.emptyList()).toString() : ok("Users").put("User_Details", out).toString();
    }

    private static boolean between(String a, String b, String x, String y) {
        return a.equals(x) && b.equals(y) || a.equals(y) && b.equals(x);
    }

    private static Chat chat(Req r, String x, String y) {
        for (Chat c : r.s.chats) if (between(c.sender, c.receiver, x, y)) return c;
        return null;
    }

    /**
     * ResponseStatus "1" chat, "2" invited, "3" ignored. A first request invites; the invited user's own request
     * answers it: status 3 ignores, anything else starts the chat.
     */
    private static String chatRequest(Req r) {
        String from = r.p("sender_id").trim(), to = r.p("receiver_id").trim();
        if (r.s.user(from) == null || r.s.user(to) == null || from.equals(to)) return code("0", "No such user");
        Chat c = chat(r, from, to);
        if (c == null) {
            c = new Chat();
            c.id = String.valueOf(r.s.nextChat++);
            c.sender = from;
            c.receiver = to;
            c.status = "2";
            c.time = Store.now();
            r.s.chats.add(c);
            r.s.note(to, from, "chat_request", "", " sent you a chat request");
        } else if ("2".equals(c.status) && c.receiver.equals(from)) {
            c.status = "3".equals(r.p("status").trim()) ? "3" : "1";
            c.time = Store.now();
        }
        return ok("1".equals(c.status) ? "Chat" : "3".equals(c.status) ? "Ignored" : "Invited")
                .put("ResponseStatus", c.status).put("ChatRequestId", c.id).toString();
    }

    /** user_id's chats, latest activity first, each with the other user. */
    private static String chatList(Req r) {
        String me = r.p("user_id").trim();
        List<Chat> l = new ArrayList<>();
        for (Chat c : r.s.chats) if (c.sender.equals(me) || c.receiver.equals(me)) l.add(c);
        l.sort((a, b) -> Long.compare(b.time, a.time));
        List<J> out = new ArrayList<>();
        for (Chat c : l) {
            User o = r.s.user(c.sender.equals(me) ? c.receiver : c.sender);
            out.add(new J().put("cht_id", c.id).put("sender", c.sender).put("receiver", c.receiver)
                    .put("time", String.valueOf(c.time)).put("status", c.status).put("chatting_user_id", o.id)
                    .put("username", o.username).put("imagpath", Store.avatar(o)));
        }
        return (out.isEmpty() ? new J().put("ResponseCode", "2").put("ResponseMsg", "No chats") : ok("Chats"))
                .put("chat_list", out).toString();
    }

    /** Only a started chat ("1") takes messages. */
    private static String chatPost(Req r) {
        String from = r.p("sender_id").trim(), to = r.p("receiver_id").trim();
        Chat c = chat(r, from, to);
        if (c == null || !"1".equals(c.status) || r.p("message").trim().isEmpty()) return code("2", "Message not sent");
        Store.Message m = new Store.Message();
        m.from = from;
        m.to = to;
        m.text = r.p("message");
        m.time = Store.now();
        r.s.messages.add(m);
        c.time = m.time;
        return ok("Message sent").toString();
    }

    private static String clock(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(seconds * 1000));
    }
}
