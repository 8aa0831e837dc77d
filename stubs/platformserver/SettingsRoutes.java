// Stands in for the platform's settings and ads server: the settings (getValue keys and a version)
// that the SDK syncs at start, one ad per slot, and each ad's image. Tests change the state below.
package platformserver;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class SettingsRoutes {
    /** the synced values, by getValue key */
    public final Map<String, String> values = new ConcurrentHashMap<>();
    /** the settings version; above the app's versionCode it asks the client to update */
    public volatile int version = 0;
    /** slot -> ad (fields image, link, redirect, duration) */
    public final Map<String, JSONObject> ads = new ConcurrentHashMap<>();

    SettingsRoutes(PlatformServer server) {
        String[] defaults = {
                "mosdk_login_page_find_pw_btn_visible", "1",
                "mosdk_facebook_txt_success", "Done!", "mosdk_facebook_txt_error", "Something went wrong",
                "mosdk_facebook_txt_cancel", "Cancelled", "mosdk_facebook_app_id", "100000000000001",
                "mosdk_facebook_txt_invite_msg", "Come and play with me!",
                "mosdk_fw_ca_title", "Invite friends", "mosdk_fw_ca_rewardBtn_title", "Get reward",
                "mosdk_fw_ca_activity_description_btn_title", "Rules",
                "mosdk_fw_ca_activity_description", "Invite three friends to get a reward.",
                "mosdk_fw_ca_activity_id", "1", "mosdk_fw_ca_activity_success_tip", "Reward sent",
                "mosdk_fw_ca_activity_fail_tip", "Not yet", "mosdk_fw_ca_activity_url", "https://gateway.example/event",
                "mosdk_fw_ca_content_image_url", "https://ads.example/api/image?slot=fw_ca",
        };
        for (int i = 0; i < defaults.length; i += 2) {
            values.put(defaults[i], defaults[i + 1]);
        }
        for (int m = 2; m <= 3; m++) {
            String p = "mosdk_model_model" + m + "_";
            values.put(p + "title", "Event " + m);
            values.put(p + "image", "https://ads.example/api/image?slot=model" + m);
            values.put(p + "buttonword", "Join");
            values.put(p + "link", "https://gateway.example/event/" + m);
            values.put(p + "activityId", String.valueOf(m));
        }
        putAd("fbshare", 0);
        server.route("/api/settings", this::settings);
        server.route("/api/", this::ad);
        server.route("/api/image", this::image);
    }

    /** Sets the ad of a slot, its image served by this server; duration in seconds (0: none). */
    public void putAd(String slot, int duration) {
        try {
            JSONObject ad = new JSONObject().put("image", "https://ads.example/api/image?slot=" + slot)
                    .put("link", "https://gateway.example/ad/" + slot)
                    .put("redirect", "https://gateway.example/ad/" + slot + "?from=start")
                    .put("duration", duration);
            ads.put(slot, ad);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Object settings(Map<String, String> p, String body) throws Exception {
        if (!p.containsKey("pkg") || p.get("pkg").isEmpty()) {
            return new JSONObject().put("code", 400).put("msg", "pkg missing").toString();
        }
        return new JSONObject().put("code", 0).put("version", version)
                .put("values", new JSONObject(values)).toString();
    }

    private Object ad(Map<String, String> p, String body) throws Exception {
        JSONObject ad = p.get("slot") == null ? null : ads.get(p.get("slot"));
        if (ad == null) {
            return new JSONObject().put("code", 404).put("msg", "no ad for slot").toString();
        }
        return new JSONObject().put("code", 0).put("ad", new JSONObject(ad.toString()).put("slot", p.get("slot"))).toString();
    }

    /** A PNG of one solid colour, picked from the slot name. */
    private Object image(Map<String, String> p, String body) throws Exception {
        String slot = p.get("slot");
        if (slot == null) {
            return null;
        }
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = slot.hashCode() & 0xFFFFFF;
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
