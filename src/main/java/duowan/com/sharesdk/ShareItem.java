/*
 * Immutable record of one item's id and the resource ids of its drawable, its normal title and its
 * selected title.
 */
package duowan.com.sharesdk;

public class ShareItem {

    public final int id;
    public final int drawableResource;
    public final int titleResource;
    public final int titleSelectedResource;

    public ShareItem(final int id, final int drawableResId, final int titleRsId, final int titleSelectedRsId) {
        this.id = id;
        this.drawableResource = drawableResId;
        this.titleResource = titleRsId;
        this.titleSelectedResource = titleSelectedRsId;
    }

}
