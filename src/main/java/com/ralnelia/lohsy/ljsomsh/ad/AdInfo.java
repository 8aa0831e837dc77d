package com.ralnelia.lohsy.ljsomsh.ad;

import org.json.JSONObject;

/**
 * one ad of a slot: its image, link, redirect and how many seconds it is shown
 */
public final class AdInfo extends AdBase {
    private final String imageUrl;
    private final String linkUrl;
    private final String redirectUrl;
    private final int duration;

    AdInfo(JSONObject ad) {
        this.imageUrl = ad.optString("image");
        this.linkUrl = ad.optString("link");
        this.redirectUrl = ad.optString("redirect");
        this.duration = ad.optInt("duration", 0);
    }

    /** the key its image is downloaded under (ResourceManager.a / cancelDownload) */
    public String getKey() {
        return imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public boolean hasRedirect() {
        return !redirectUrl.isEmpty();
    }

    public int getDuration() {
        return duration;
    }
}
