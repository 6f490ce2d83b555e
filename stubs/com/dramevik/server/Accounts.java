/*
 * Stands in for the app's own server, which can't be had: the calls of the start (ad campaign, login-screen
 * video, user count, version check), of sign-up, log-in, forgotten and changed passwords, onboarding
 * (username, popular users, Facebook friends, follows, active screen) and the payment checks (always unpaid).
 */
package com.dramevik.server;

import com.dramevik.server.AppServer.J;
import com.dramevik.server.AppServer.Req;
import com.dramevik.server.Store.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

final class Accounts {

    private static final String NEW_V = "new_v_api.php", VAB = "vab_api.php", SERVICE = "new_app_service.php";

    static void register() {
        AppServer.on(VAB, "ad_campaign", r -> ok("Campaign").put("ad_campaign",
                new J().put("campaign_name", r.s.adCampaign).put("feed", r.s.adInFeed)).toString());
        AppServer.on(VAB, "Login_Screen_Video", Accounts::loginVideo);
        AppServer.on(VAB, "user_count", r -> ok("Users").put("UserCount", String.valueOf(r.s.users.size())).toString());
        AppServer.on(NEW_V, "version_status", Accounts::versionStatus);
        AppServer.on(NEW_V, "check_username_email", Accounts::checkUsernameEmail);
        AppServer.on(VAB, "check_user_email", r -> r.s.byEmail(r.p("user_email")) == null
                ? ok("Email is free").toString() : code("0", "Email already registered"));
        AppServer.on(VAB, "suggestion_username", Accounts::suggestions);
        AppServer.on(SERVICE, "Registration", Accounts::registration);
        AppServer.on(SERVICE, "Login", Accounts::login);
        AppServer.on(SERVICE, "LoginFacebook", Accounts::loginFacebook);
        AppServer.on(NEW_V, "just_check", Accounts::justCheck);
        AppServer.on(SERVICE, "forgot_password", r -> {
            User u = r.s.byEmail(r.p("user_email"));
            return u != null && !u.fb ? ok("Password Sent to your email.").toString()
                    : code("2", "Your email address not registered.");
        });
        AppServer.on(NEW_V, "check_user_password", r -> {
            User u = r.s.user(r.p("user_id"));
            return u != null && u.password.equals(r.p("password")) ? ok("User Authorized").toString()
                    : code("2", "Wrong Password");
        });
        AppServer.on(NEW_V, "update_user_password", r -> {
            User u = r.s.user(r.p("user_id"));
            if (u == null || r.p("password").isEmpty()) return code("2", "Password not updated");
            u.password = r.p("password");
            return ok("User Password Updated").toString();
        });
        AppServer.on(NEW_V, "check_username", r -> {
            String name = r.p("user_name").trim().toLowerCase(Locale.ROOT);
            return Store.validName(name) && r.s.byName(name) == null ? ok("Username available").toString()
                    : code("2", "UserName already exists");
        });
        AppServer.on(SERVICE, "update_profile", Accounts::updateProfile);
        AppServer.on(NEW_V, "active_screen", r -> {
            User u = r.s.user(r.p("user_id"));
            if (u == null || !r.p("screen").trim().matches("\\d+")) return code("2", "User not found");
            u.activeScreen = r.p("screen").trim();
            return ok("Screen saved").toString();
        });
        AppServer.on(NEW_V, "famous_user", Accounts::famousUsers);
        AppServer.on(NEW_V, "Follow_multiple_request", r -> {
            int n = 0;
            for (String to : ids(r.p("to_id"))) {
                User t = r.s.user(to);
                if (t != null && r.s.follow(r.p("from_id"), to, t.isPrivate ? "2" : "1")) n++;
            }
            return n > 0 ? ok(n + " followed").toString() : code("2", "Nobody followed");
        });
        AppServer.on(NEW_V, "fb_user_details", Accounts::fbUserDetails);
        AppServer.on(VAB, "revenue_product", r -> {
            List<J> prices = new ArrayList<>();
            for (String usd : new String[]{"1", "5", "20"}) prices.add(new J().put("amount_usd", usd));
            return ok("Prices of " + r.p("product_name")).put("price", prices).toString();
        });
        AppServer.on(VAB, "payment_mode", r -> code("0", "Not paid"));
    }

    static J ok(String msg) {
        return new J().put("ResponseCode", "1").put("ResponseMsg", msg);
    }

    static String code(String code, String msg) {
        return new J().put("ResponseCode", code).put("ResponseMsg", msg).toString();
    }

    /** The ids of a comma list, whatever brackets or spaces surround them. */
    static List<String> ids(String list) {
        List<String> l = new ArrayList<>();
        for (String s : list.split("[^A-Za-z0-9]+")) if (!s.isEmpty()) l.add(s);
        return l;
    }

    private static String loginVideo(Req r) {
        String video = null;
        for (String name : r.s.files.keySet()) if (name.startsWith("login_video.")) video = name;
        if (video == null) return code("2", "No login video");
        return ok("Login video").put("Login", new J().put("URL", Store.HOST_FILES + video)
                .put("Thumb", Store.HOST_FILES + "login_thumb.png")).toString();
    }

    private static String versionStatus(Req r) {
        int v;
        try {
            v = Integer.parseInt(r.p("version_no").trim());
        } catch (NumberFormatException e) {
            return code("0", "Unknown version");
        }
        if (v >= r.s.oldestVersion) return ok("App is up to date").toString();
        return new J().put("ResponseCode", "2").put("ResponseMsg", "Please update the app to go on.")
                .put("update_image", Store.HOST_FILES + "banner.png").toString();
    }

    private static String checkUsernameEmail(Req r) {
        if (r.s.byName(r.p("user_name")) != null) return code("1", "Username already registered.");
        if (r.s.byEmail(r.p("email")) != null) return code("2", "Email already registered");
        return code("0", "Username and email are free");
    }

    private static String suggestions(Req r) {
        String name = r.p("username").trim().toLowerCase(Locale.ROOT);
        if (r.s.byName(name) == null) return ok("Username available").toString();
        String base = name.replaceAll("[^a-z0-9_.-]", "");
        if (base.length() > 12) base = base.substring(0, 12);
        if (base.length() < 2) base = "user";
        List<J> sug = new ArrayList<>();
        for (int i = 1; sug.size() < 3; i++) {
            String s = i % 3 == 0 ? base + "_" + i : base + i;
            if (r.s.byName(s) == null) sug.add(new J().put("count", s));
        }
        return new J().put("ResponseCode", "2").put("ResponseMsg", "Username taken").put("sug_username", sug).toString();
    }

    private static String registration(Req r) {
        String email = r.p("email").trim(), name = r.p("username").trim().toLowerCase(Locale.ROOT);
        if (email.isEmpty() || name.isEmpty() || r.p("password").isEmpty())
            return code("2", "Email, username and password are needed");
        if (r.s.byEmail(email) != null) return code("2", "Email already registered");
        if (r.s.byName(name) != null) return code("2", "Username already registered");
        User u = r.s.newUser();
        u.email = email;
        u.username = name;
        u.password = r.p("password");
        u.firstName = r.p("first_name");
        u.lastName = r.p("last_name");
        u.gender = r.p("gender");
        u.imagepath = Store.fileUrl(r.files(), r.p("imagepath"));
        u.aboutMe = r.p("about_me");
        return ok("Registration successful").put("user_id", u.id).toString();
    }

    private static String login(Req r) {
        String who = r.p("email").trim();
        User u = r.s.byEmail(who) != null ? r.s.byEmail(who) : r.s.byName(who);
        if (u == null || !u.password.equals(r.p("password"))) return code("0", "Email ID or password is invalid");
        if (r.q.containsKey("gcm_id")) u.gcmId = r.p("gcm_id");
        return ok("Login successful").put("Data", Store.data(u)).toString();
    }

    /** A known Facebook id or email logs in ("1", Data); a new one is registered ("2", regestration_id). */
    private static String loginFacebook(Req r) {
        String fbId = r.p("password").trim();
        User u = r.s.byFb(fbId) != null ? r.s.byFb(fbId) : r.s.byEmail(r.p("email"));
        if (u != null) {
            u.fbId = fbId;
            if (r.q.containsKey("gcm_id")) u.gcmId = r.p("gcm_id");
            return ok("Login successful").put("Data", Store.data(u)).toString();
        }
        if (fbId.isEmpty() || r.p("email").trim().isEmpty()) return code("0", "Facebook id and email are needed");
        u = r.s.newUser();
        u.fb = true;
        u.fbId = fbId;
        u.password = fbId;
        u.email = r.p("email").trim();
        u.firstName = r.p("first_name");
        u.lastName = r.p("last_name");
        u.gender = r.p("gender");
        u.imagepath = r.p("imagepath");
        u.gcmId = r.p("gcm_id");
        return new J().put("ResponseCode", "2").put("ResponseMsg", "New Facebook user").put("regestration_id", u.id)
                .put("first_name", u.firstName).put("last_name", u.lastName).toString();
    }

    private static String justCheck(Req r) {
        User u = r.s.byEmail(r.p("user_email"));
        if (u == null) return code("0", "Your email address not registered.");
        return u.fb ? code("2", "Your email address is already registered with facebook login")
                : ok("Email registered").toString();
    }

    private static String updateProfile(Req r) {
        User u = r.s.user(r.p("user_id"));
        if (u == null) return code("2", "User not found");
        String name = r.p("username").trim().toLowerCase(Locale.ROOT);
        if (r.q.containsKey("username")) {
            User other = r.s.byName(name);
            if (!Store.validName(name) || other != null && other != u) return code("2", "UserName already exists");
            u.username = name;
        }
        if (r.q.containsKey("first_name")) u.firstName = r.p("first_name");
        if (r.q.containsKey("last_name")) u.lastName = r.p("last_name");
        if (r.q.containsKey("gender")) u.gender = r.p("gender");
        if (r.q.containsKey("about_me")) u.aboutMe = r.p("about_me");
        if (r.q.containsKey("imagepath")) u.imagepath = Store.fileUrl(r.files(), r.p("imagepath"));
        return ok("Profile updated").toString();
    }

    /** Users with a username, most followed first, then those with most videos; at most twenty. */
    private static String famousUsers(Req r) {
        List<User> l = new ArrayList<>();
        for (User u : r.s.users.values()) if (!u.username.isEmpty()) l.add(u);
        l.sort((a, b) -> {
            int d = r.s.followers(b.id) - r.s.followers(a.id);
            return d != 0 ? d : videos(r, b) - videos(r, a);
        });
        List<J> out = new ArrayList<>();
        for (User u : l.subList(0, Math.min(20, l.size())))
            out.add(new J().put("user_id", u.id).put("user_name", u.username).put("user_image_path", u.imagepath)
                    .put("user_about_me", u.aboutMe));
        return ok("Popular users").put("most_populer", out).toString();
    }

    private static int videos(Req r, User u) {
        int n = 0;
        for (Store.Video v : r.s.videos.values()) if (u.id.equals(v.userId)) n++;
        return n;
    }

    /** The users among the given Facebook ids, keyed by Facebook id. */
    private static String fbUserDetails(Req r) {
        J found = new J();
        int n = 0;
        for (String fb : new LinkedHashSet<>(Arrays.asList(r.p("fb_id").split("\\s*,\\s*")))) {
            User u = r.s.byFb(fb);
            if (u == null) continue;
            found.put(fb.trim(), new J().put("user_name", u.username).put("user_image", u.imagepath)
                    .put("user_id", u.id).put("user_about", u.aboutMe));
            n++;
        }
        return n == 0 ? code("2", "No friends on the app") : ok("Friends on the app").put("fb_user_details", found).toString();
    }
}
