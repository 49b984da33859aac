/*
 * Mutable holder of share content passed to ShareHelper, whose preShare methods rewrite image and
 * imageUrls in place. appKey, redirectUrl and scope are set separately and are read only by the
 * Weibo login.
 */
package duowan.com.sharesdk;

import java.util.ArrayList;

public class ShareParams {
    public String title;
    public String description;
    public String url;
    public String image;
    public ArrayList<String> imageUrls;
    public String appKey;
    public String redirectUrl;
    public String scope;

    public ShareParams(String title, String description, String url, String image, ArrayList<String> imageUrls) {
        this.title = title;
        this.description = description;
        this.url = url;
        this.image = image;
        this.imageUrls = imageUrls;
    }
}
