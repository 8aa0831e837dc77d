// Stands in for the platform's Facebook activity server (/platform/activity/facebook/*): keeps,
// per server, each user's shares and invited friends and the users who like, and answers each
// request with the activity data ("share", "invite", "like") after applying it.
package platformserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ActivityRoutes {
    /** how many shares and invites count */
    public volatile int maxShares = 3, maxInvites = 10;
    /** "server/user" -> shares */
    public final Map<String, Integer> shares = new HashMap<>();
    /** "server/user" -> invited friend ids */
    public final Map<String, Set<String>> invites = new HashMap<>();
    /** server -> users who like */
    public final Map<String, Set<String>> likes = new HashMap<>();

    ActivityRoutes(PlatformServer server) {
        String base = "/platform/activity/facebook/";
        server.route(base + "activity", (p, b) -> answer(p));
        server.route(base + "onshare", (p, b) -> {
            synchronized (this) {
                shares.merge(key(p), 1, Integer::sum);
            }
            return answer(p);
        });
        server.route(base + "oninvite", (p, b) -> {
            synchronized (this) {
                Set<String> ids = invites.computeIfAbsent(key(p), k -> new LinkedHashSet<>());
                for (String id : p.getOrDefault("friends", "").split(",")) {
                    if (!id.isEmpty()) {
                        ids.add(id);
                    }
                }
            }
            return answer(p);
        });
        server.route(base + "onlike", (p, b) -> {
            synchronized (this) {
                Set<String> users = likes.computeIfAbsent(p.get("serverid"), k -> new LinkedHashSet<>());
                if ("1".equals(p.get("like"))) {
                    users.add(p.get("userid"));
                } else {
                    users.remove(p.get("userid"));
                }
            }
            return answer(p);
        });
    }

    private static String key(Map<String, String> p) {
        return p.get("serverid") + "/" + p.get("userid");
    }

    private synchronized Object answer(Map<String, String> p) throws Exception {
        if (p.get("userid") == null || p.get("serverid") == null) {
            return new JSONObject().put("code", 400).put("msg", "userid and serverid needed").toString();
        }
        JSONArray friends = new JSONArray();
        for (String id : invites.getOrDefault(key(p), new LinkedHashSet<>())) {
            friends.put(new JSONObject().put("id", id));
        }
        Set<String> liked = likes.getOrDefault(p.get("serverid"), new LinkedHashSet<>());
        JSONObject data = new JSONObject()
                .put("share", new JSONObject().put("total", Math.min(shares.getOrDefault(key(p), 0), maxShares)).put("max", maxShares))
                .put("invite", new JSONObject().put("total", Math.min(friends.length(), maxInvites)).put("max", maxInvites).put("rows", friends))
                .put("like", new JSONObject().put("total", liked.size()).put("selected", liked.contains(p.get("userid")) ? 1 : 0));
        return new JSONObject().put("code", 0).put("data", data).toString();
    }
}
