/*
 * Stands in for the app's own server, which can't be had: the data it holds in memory while it runs
 * (users, videos and shares with their files, follows, likes, made-my-day badges, comments, tags, notifications,
 * challenges, chats, the editor's sticker categories), and the server-side settings no app call writes
 * (ad campaign, promotion, banner, oldest supported version, video categories, the FAQ and terms pages).
 */
package com.dramevik.server;

import com.dramevik.server.AppServer.J;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class Store {

    static final class User {
        String id, username = "", email = "", password = "", firstName = "", lastName = "", gender = "",
                imagepath = "", aboutMe = "", fbId = "", gcmId = "", activeScreen = "0";
        boolean fb, isPrivate;
    }

    /** An original video (type "video") or a share of one (type "share", origId naming the original); chain is the
     *  comma list of the videos of the chain it stands in, empty when it stands in none. */
    static final class Video {
        int id;
        String userId, type = "video", origId, videoPath = "", thumbPath = "", story = "", duration = "", description = "",
                url = "", tagIds = "", tagNames = "", location = "", catgId = "", subtitle = "", chId = "0", chain = "";
        long time;
        int views;
    }

    static final class Comment {
        String id, videoId, userId, text;
        long time;
    }

    /** A notification; seen once counted off the badge, postSeen once opened. */
    static final class Note {
        String id, toUser, fromUser, type, videoId, message;
        long time;
        boolean seen, postSeen;
    }

    static final class Challenge {
        String id, userId, title, rules, reward, lastDate;
        long postDate;
        boolean broadcast;

        /** Open until the end of its last day (lastDate: epoch seconds of that day's start). */
        boolean open() {
            try {
                return now() < Long.parseLong(lastDate) + 86400;
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }

    /** A chat between two users: status "2" invited, "1" chatting, "3" ignored. */
    static final class Chat {
        String id, sender, receiver, status;
        long time;
    }

    static final class Message {
        String from, to, text;
        long time;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final TreeMap<Integer, Video> videos = new TreeMap<>();
    /** "from>to" -> "1" following, "2" pending (a private user's approval). */
    final Map<String, String> follows = new LinkedHashMap<>();
    /** "from>to" -> the follow's id (follow_id of a request). */
    final Map<String, String> followIds = new LinkedHashMap<>();
    /** "videoId>userId". */
    final Set<String> likes = new LinkedHashSet<>();
    /** "videoId>userId>day" of each made-my-day badge. */
    final Set<String> badges = new LinkedHashSet<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Note> notes = new ArrayList<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();
    final Map<String, Challenge> challenges = new LinkedHashMap<>();
    final List<Chat> chats = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    /** Sticker categories by id -> the names of their held sticker pictures (the first is the category's picture). */
    final Map<String, List<String>> stickers = new LinkedHashMap<>();
    private int nextUser = 1, nextVideo = 1, nextNote = 1, nextFollow = 1;
    int nextComment = 1, nextChallenge = 1, nextChat = 1;

    /** Server-side settings. */
    String adCampaign = "admob", adInFeed = "1";
    public int oldestVersion = 0;
    static final String HOST_FILES = "http://sampleapp.example/uploads/";
    String promoImage = HOST_FILES + "promo.png";
    String bannerText = "Make a video, tag your friends and join this week's challenge.",
            bannerImage = HOST_FILES + "banner.png", bannerUrl = "http://sampleapp.example/info.php";
    /** The web pages the settings open (URLSupporter's infoURL and termOfuseUrl), by script name. */
    final Map<String, String> pages = new LinkedHashMap<>();

    {
        pages.put("info.php", "<html><body><h1>FAQ</h1><p>Record a video, edit it and post it; follow people to see"
                + " their videos in your feed.</p></body></html>");
        pages.put("terms.php", "<html><body><h1>Terms of use</h1><p>Post only videos you made. Be kind to"
                + " others.</p></body></html>");
    }

    /** Video categories; a category's id is its place in this list counted from 1 (the app's default is 11). */
    static final String[] CATEGORIES = {"Comedy", "Dance", "Music", "Sports", "Travel", "Food", "Pets", "Fashion",
            "Art", "Learning", "Everyday"};

    Store() {
        files.put("promo.png", png(640, 200, new Color(0x1E3A5F), new Color(0xF2C14E)));
        files.put("banner.png", png(640, 360, new Color(0x1E3A5F), new Color(0xF2C14E)));
        files.put("login_thumb.png", png(360, 640, new Color(0x202020), new Color(0x3A7BD5)));
        files.put("avatar.png", png(200, 200, new Color(0xB0BEC5), new Color(0x546E7A)));
        for (int i = 1; i <= CATEGORIES.length; i++)
            files.put("catg_" + i + ".png", png(200, 200, Color.getHSBColor(i / 11f, 0.5f, 0.35f), new Color(0xF5F5F5)));
        for (int c = 1; c <= 3; c++) {
            List<String> names = new ArrayList<>();
            for (int n = 1; n <= 4; n++) {
                names.add("stk_" + c + "_" + n + ".png");
                files.put("stk_" + c + "_" + n + ".png", sticker(Color.getHSBColor((c * 4 + n) / 16f, 0.8f, 0.95f)));
            }
            stickers.put(String.valueOf(c), names);
        }
    }

    /** A sticker picture: a solid circle on a transparent 200 x 200 ground. */
    private static byte[] sticker(Color color) {
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillOval(20, 20, 160, 160);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Puts every file of a folder among the served files (e.g. login_video.mp4 for the login screen). */
    void load(File dir) throws IOException {
        File[] list = dir.listFiles();
        if (list == null) throw new IOException("Not a folder: " + dir);
        for (File f : list) if (f.isFile()) files.put(f.getName(), Files.readAllBytes(f.toPath()));
    }

    /** Holds an uploaded file under its own name (a later file of that name replaces it) and returns the name. */
    String addFile(String original, byte[] bytes) {
        return addFile("", original, bytes);
    }

    /** The same in a folder of the uploads (e.g. "images/video/large/"); returns the held path. */
    String addFile(String folder, String original, byte[] bytes) {
        String name = original.substring(Math.max(original.lastIndexOf('/'), original.lastIndexOf('\\')) + 1)
                .replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.isEmpty()) name = "file";
        files.put(folder + name, bytes);
        return folder + name;
    }

    /** A held file's URL: kept as sent when it is already a URL, otherwise taken as the name of a held file. */
    static String fileUrl(String files, String v) {
        return v.isEmpty() || v.startsWith("http://") || v.startsWith("https://") ? v : files + v;
    }

    static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".3gp")) return "video/3gpp";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".ttf")) return "font/ttf";
        return "application/octet-stream";
    }

    /** A plain placeholder picture: one solid circle on a solid background. */
    private static byte[] png(int w, int h, Color bg, Color shape) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(bg);
        g.fillRect(0, 0, w, h);
        g.setColor(shape);
        int d = Math.min(w, h) / 2;
        g.fillOval((w - d) / 2, (h - d) / 2, d, d);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String today() {
        return LocalDate.now().toString();
    }

    // ---- users

    User newUser() {
        User u = new User();
        u.id = String.valueOf(nextUser++);
        users.put(u.id, u);
        return u;
    }

    User user(String id) {
        return users.get(id.trim());
    }

    User byEmail(String email) {
        for (User u : users.values()) if (!email.isEmpty() && u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    User byName(String name) {
        for (User u : users.values()) if (!name.isEmpty() && u.username.equalsIgnoreCase(name.trim())) return u;
        return null;
    }

    User byFb(String fbId) {
        for (User u : users.values()) if (!fbId.isEmpty() && u.fbId.equals(fbId.trim())) return u;
        return null;
    }

    /** A user's picture, or the plain placeholder for screens that can't load an empty address. */
    static String avatar(User u) {
        return u == null || u.imagepath.isEmpty() ? HOST_FILES + "avatar.png" : u.imagepath;
    }

    static boolean validName(String name) {
        return name.matches("^[a-z0-9_.-]{2,15}$");
    }

    /** The login answer's Data object. */
    static J data(User u) {
        return new J().put("user_id", u.id).put("username", u.username).put("email", u.email).put("password", u.password)
                .put("first_name", u.firstName).put("last_name", u.lastName).put("imagepath", u.imagepath)
                .put("gender", u.gender).put("about_me", u.aboutMe).put("active_screen", u.activeScreen);
    }

    // ---- follows

    String followStatus(String from, String to) {
        String s = follows.get(from + ">" + to);
        return s == null ? "0" : s;
    }

    /** Follows (or asks a private user to approve); false for oneself or an unknown user. */
    boolean follow(String from, String to, String status) {
        User f = user(from), t = user(to);
        if (f == null || t == null || f == t) return false;
        String old = follows.put(f.id + ">" + t.id, status);
        if (old == null) followIds.put(f.id + ">" + t.id, String.valueOf(nextFollow++));
        if (!status.equals(old)) note(t.id, f.id, "2".equals(status) ? "follow_request" : "follow", "",
                "2".equals(status) ? " sent a Follow Request" : " Followed you");
        return true;
    }

    /** Ends a follow or a follow request; false when there was none. */
    boolean unfollow(String from, String to) {
        followIds.remove(from.trim() + ">" + to.trim());
        return follows.remove(from.trim() + ">" + to.trim()) != null;
    }

    int followers(String id) {
        return follows(id, true).size();
    }

    /** The users following id (in) or followed by id (!in), with status "1". */
    List<User> follows(String id, boolean in) {
        List<User> l = new ArrayList<>();
        for (Map.Entry<String, String> e : follows.entrySet()) {
            String[] ft = e.getKey().split(">");
            if ("1".equals(e.getValue()) && ft[in ? 1 : 0].equals(id.trim()) && user(ft[in ? 0 : 1]) != null)
                l.add(user(ft[in ? 0 : 1]));
        }
        return l;
    }

    // ---- videos

    Video newVideo(String userId) {
        Video v = new Video();
        v.id = nextVideo++;
        v.userId = userId;
        v.time = now();
        videos.put(v.id, v);
        return v;
    }

    Video video(String id) {
        try {
            return videos.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The original a video id stands for (a share's original, or the video itself). */
    Video original(String id) {
        Video v = video(id);
        return v != null && "share".equals(v.type) ? video(v.origId) : v;
    }

    /** Removes a video; an original takes its shares, likes, badges and comments with it. */
    void remove(Video v) {
        videos.remove(v.id);
        if (!"video".equals(v.type)) return;
        String id = String.valueOf(v.id);
        videos.values().removeIf(s -> id.equals(s.origId));
        likes.removeIf(k -> k.startsWith(id + ">"));
        badges.removeIf(k -> k.startsWith(id + ">"));
        comments.removeIf(c -> id.equals(c.videoId));
        notes.removeIf(n -> !"Challenge".equals(n.type) && id.equals(n.videoId));
    }

    List<Video> originals() {
        List<Video> l = new ArrayList<>();
        for (Video v : videos.descendingMap().values()) if ("video".equals(v.type)) l.add(v);
        return l;
    }

    int likeCount(Video o) {
        int n = 0;
        for (String k : likes) if (k.startsWith(o.id + ">")) n++;
        return n;
    }

    int shareCount(Video o) {
        int n = 0;
        for (Video v : videos.values()) if (String.valueOf(o.id).equals(v.origId)) n++;
        return n;
    }

    int commentCount(Video o) {
        int n = 0;
        for (Comment c : comments) if (String.valueOf(o.id).equals(c.videoId)) n++;
        return n;
    }

    int badgeCount(Video o) {
        int n = 0;
        for (String k : badges) if (k.startsWith(o.id + ">")) n++;
        return n;
    }

    /** Most liked, badged, shared and viewed first; newest first among equals. */
    List<Video> ranked() {
        List<Video> l = originals();
        l.sort(Comparator.comparingInt((Video v) -> -(3 * badgeCount(v) + 2 * likeCount(v) + 2 * shareCount(v)
                + commentCount(v) + v.views)));
        return l;
    }

    /** The page of ten after (status=down) or before (status=up) the item with id last; id 0 starts at the top. */
    static List<Video> page(List<Video> all, String last, String status) {
        int at = -1;
        for (int i = 0; i < all.size(); i++) if (String.valueOf(all.get(i).id).equals(last.trim())) at = i;
        if (last.trim().isEmpty() || "0".equals(last.trim())) return all.subList(0, Math.min(10, all.size()));
        if (at < 0) {
            List<Video> older = new ArrayList<>();
            try {
                int id = Integer.parseInt(last.trim());
                for (Video v : all) if ("down".equals(status) ? v.id < id : v.id > id) older.add(v);
            } catch (NumberFormatException ignored) {
            }
            return older.subList(0, Math.min(10, older.size()));
        }
        if ("up".equals(status)) return all.subList(Math.max(0, at - 10), at);
        return all.subList(at + 1, Math.min(all.size(), at + 11));
    }

    /** The hashtags of a story, lower case, with their '#'. */
    static List<String> hashtags(String story) {
        List<String> l = new ArrayList<>();
        Matcher m = Pattern.compile("#([\\p{L}\\p{N}_]+)").matcher(story);
        while (m.find()) l.add("#" + m.group(1).toLowerCase(Locale.ROOT));
        return l;
    }

    /** A video row as the feed lists read it, seen by the viewer (for is_like and follow_status). */
    J videoJson(Video v, String viewer) {
        Video o = "share".equals(v.type) ? video(v.origId) : v;
        User owner = user(o.userId), poster = user(v.userId);
        boolean share = v != o;
        return new J().put("id", String.valueOf(v.id)).put("user_id", v.userId).put("type", v.type)
                .put("main_username", owner == null ? "" : owner.username)
                .put("user_imagepath", owner == null ? "" : owner.imagepath)
                .put("shr_username", share && poster != null ? poster.username : "")
                .put("shr_user_imagepath", share && poster != null ? poster.imagepath : "")
                .put("share_video_id", String.valueOf(o.id)).put("share_user_id", o.userId)
                .put("time_duration", o.duration).put("sentiment", "")
                .put("story", share && !v.story.isEmpty() ? v.story : o.story).put("time", String.valueOf(v.time))
                .put("description", o.description).put("url", o.url).put("thumb_path", o.thumbPath)
                .put("video_path", o.videoPath).put("ch_id", o.chId).put("catg_id", o.catgId)
                .put("is_like", likes.contains(o.id + ">" + viewer) ? "1" : "0")
                .put("like_count", String.valueOf(likeCount(o))).put("share_count", String.valueOf(shareCount(o)))
                .put("comment_count", String.valueOf(commentCount(o))).put("tag_names", o.tagNames)
                .put("tag_ids", o.tagIds).put("subtitle", o.subtitle)
                .put("follow_status", followStatus(viewer, v.userId)).put("view", String.valueOf(o.views))
                .put("location", o.location).put("chain_flag", o.chain.isEmpty() ? "0" : "1").put("chain_video_id", o.chain)
                .put("chain_details", chainDetails(o))
                .put("private", owner != null && owner.isPrivate ? "1" : "0");
    }

    /** The id and poster's picture of each video of the chain, in its order. */
    private List<J> chainDetails(Video o) {
        List<J> out = new ArrayList<>();
        for (String id : Accounts.ids(o.chain)) {
            User u = video(id) == null ? null : user(video(id).userId);
            out.add(new J().put("id", id).put("imagepath", u == null ? "" : u.imagepath));
        }
        return out;
    }

    List<J> videoList(List<Video> l, String viewer) {
        List<J> out = new ArrayList<>();
        for (Video v : l) out.add(videoJson(v, viewer));
        return out;
    }

    // ---- notifications

    void note(String to, String from, String type, String videoId, String text) {
        User f = user(from);
        if (to.equals(from) || f == null || user(to) == null) return;
        Note n = new Note();
        n.id = String.valueOf(nextNote++);
        n.toUser = to;
        n.fromUser = from;
        n.type = type;
        n.videoId = videoId;
        n.message = f.username + text;
        n.time = now();
        notes.add(n);
    }
}
