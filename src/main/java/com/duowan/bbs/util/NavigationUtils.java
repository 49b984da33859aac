/*
 * Maps a link tapped in forum content to an in-app screen. Image links open a gallery, forum list
 * links open the forum screen by forum id, thread and post links open the thread screen, and
 * profile links open the user screen. Both parseUrl overloads run the same ordered chain of regex
 * checks, stop at the first hit and return false when nothing matches. They differ only in where
 * the gallery's image list comes from: the TextView's URL spans or a list the caller supplies.
 */
package com.duowan.bbs.util;

import android.content.Context;
import android.text.Spannable;
import android.widget.TextView;

import com.duowan.bbs.activity.AttentionActivity;
import com.duowan.bbs.activity.ImageGalleryActivity;
import com.duowan.bbs.activity.ThreadActivity;
import com.duowan.bbs.activity.UserCenterActivity;
import com.duowan.bbs.util.bbcode.BBCodeUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NavigationUtils {
    /**
     * Builds a profile link path from a numeric user id, e.g. 42 gives home.php?mod=space&uid=42.
     */
    private static final String USER_URL_FORMAT = "home.php?mod=space&uid=%d";
    // forum-16-4.html
    private static final Pattern FORUM1_URL_PATTERN = Pattern.compile("forum-([0-9]+)-([0-9]+)\\.html");
    // forum.php?mod=forumdisplay&fid=16&page=3
    private static final Pattern FORUM2_URL_PATTERN = Pattern.compile("forum\\.php\\?mod=forumdisplay&fid=([0-9]+)");
    // forum.php?mod=redirect&goto=findpost&ptid=54611&pid=173698
    private static final Pattern THREAD1_URL_PATTERN = Pattern.compile("forum\\.php\\?mod=redirect&goto=findpost&ptid=([0-9]+)&pid=([0-9]+)");
    // thread-54611-3-1.html#173697
    private static final Pattern THREAD2_URL_PATTERN = Pattern.compile("thread-([0-9]+)-([0-9]+)-([0-9]+)\\.html");
    // forum.php?mod=viewthread&tid=54611#pid173698
    private static final Pattern THREAD3_URL_PATTERN = Pattern.compile("forum\\.php\\?mod=viewthread&tid=([0-9]+)");
    // forum.php?mod=redirect&goto=findpost&pid=173698&ptid=54611
    private static final Pattern THREAD4_URL_PATTERN = Pattern.compile("forum\\.php\\?mod=redirect&goto=findpost&pid=([0-9]+)&ptid=([0-9]+)");
    /**
     * Both profile link forms capture the user id in group 1.
     */
    private static final Pattern USER1_URL_PATTERN = Pattern.compile("home\\.php\\?mod=space&uid=([0-9]+)");
    private static final Pattern USER2_URL_PATTERN = Pattern.compile("space-uid-([0-9]+)\\.html");

    /**
     * Captures in group 1 the user id of a friend-add link from a notice; neither parseUrl
     * overload tests it.
     */
    public static final Pattern ACCEPT_FRIEND_PATTERN = Pattern.compile("home\\.php\\?mod=spacecp&ac=friend&op=add&uid=([0-9]+)&from=notice");

    /**
     * Resolves url and starts the matching screen from the view's context. For an image link, the
     * gallery gets url as its start plus every image URL among the view's BBCodeUtils.UrlSpan
     * spans, in the order getSpans returns them. If the text is not Spannable, an image link goes
     * through the pattern chain instead and usually returns false.
     */
    public static boolean parseUrl(TextView view, String url) {
        boolean result = true;
        Context context = view.getContext();
        if (isImageUrl(url) && view.getText() instanceof Spannable) {
            Spannable text = (Spannable) view.getText();
            BBCodeUtils.UrlSpan[] spans = text.getSpans(0, text.length(), BBCodeUtils.UrlSpan.class);
            ArrayList<String> imageUrls = new ArrayList<String>();
            // Spans that are not image links are skipped, so only image URLs reach the gallery.
            for (BBCodeUtils.UrlSpan span : spans) {
                if (isImageUrl(span.getUrl())) {
                    imageUrls.add(span.getUrl());
                }
            }
            ImageGalleryActivity.start(context, url, imageUrls);
        } else {
            // find() accepts a match anywhere in the URL, including after a host prefix, and the
            // first pattern that hits wins. Example:
            // forum.php?mod=redirect&goto=findpost&ptid=54611&pid=173698 fails both forum patterns
            // and matches THREAD1, giving tid 54611 and pid 173698.
            Matcher matcher1 = FORUM1_URL_PATTERN.matcher(url);
            if (matcher1.find()) {
                // The digit groups are parsed as int; a run of digits beyond int range makes
                // parsing throw NumberFormatException.
                int fid = Integer.valueOf(matcher1.group(1));
                AttentionActivity.start(context, fid);
            } else {
                Matcher matcher2 = FORUM2_URL_PATTERN.matcher(url);
                if (matcher2.find()) {
                    int fid = Integer.valueOf(matcher2.group(1));
                    AttentionActivity.start(context, fid);
                } else {
                    Matcher matcher3 = THREAD1_URL_PATTERN.matcher(url);
                    if (matcher3.find()) {
                        int tid = Integer.valueOf(matcher3.group(1));
                        int pid = Integer.parseInt(matcher3.group(2));
                        ThreadActivity.start(context, tid, pid);
                    } else {
                        Matcher matcher4 = THREAD2_URL_PATTERN.matcher(url);
                        if (matcher4.find()) {
                            int tid = Integer.valueOf(matcher4.group(1));
                            ThreadActivity.start(context, tid);
                        } else {
                            Matcher matcher5 = THREAD3_URL_PATTERN.matcher(url);
                            if (matcher5.find()) {
                                int tid = Integer.valueOf(matcher5.group(1));
                                ThreadActivity.start(context, tid);
                            } else {
                                Matcher matcher6 = THREAD4_URL_PATTERN.matcher(url);
                                if (matcher6.find()) {
                                    // The groups are read in reverse because this pattern lists
                                    // pid before ptid.
                                    int tid = Integer.valueOf(matcher6.group(2));
                                    int pid = Integer.parseInt(matcher6.group(1));
                                    ThreadActivity.start(context, tid, pid);
                                } else {
                                    Matcher matcher7 = USER1_URL_PATTERN.matcher(url);
                                    if (matcher7.find()) {
                                        int uid = Integer.valueOf(matcher7.group(1));
                                        UserCenterActivity.start(context, uid);
                                    } else {
                                        Matcher matcher8 = USER2_URL_PATTERN.matcher(url);
                                        if (matcher8.find()) {
                                            int uid = Integer.valueOf(matcher8.group(1));
                                            UserCenterActivity.start(context, uid);
                                        } else {
                                            // No known link shape matched, so no screen is started
                                            // and the caller gets false.
                                            result = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Resolves links like the TextView overload, but the caller supplies the image list and the
     * gallery receives it unchanged. There is no Spannable check here, so every image link opens
     * the gallery.
     */
    public static boolean parseUrl(Context context, ArrayList<String> imageUrls, String url) {
        boolean result = true;
        if (isImageUrl(url)) {
            ImageGalleryActivity.start(context, url, imageUrls);
        } else {
            Matcher matcher1 = FORUM1_URL_PATTERN.matcher(url);
            if (matcher1.find()) {
                int fid = Integer.valueOf(matcher1.group(1));
                AttentionActivity.start(context, fid);
            } else {
                Matcher matcher2 = FORUM2_URL_PATTERN.matcher(url);
                if (matcher2.find()) {
                    int fid = Integer.valueOf(matcher2.group(1));
                    AttentionActivity.start(context, fid);
                } else {
                    Matcher matcher3 = THREAD1_URL_PATTERN.matcher(url);
                    if (matcher3.find()) {
                        int tid = Integer.valueOf(matcher3.group(1));
                        int pid = Integer.parseInt(matcher3.group(2));
                        ThreadActivity.start(context, tid, pid);
                    } else {
                        Matcher matcher4 = THREAD2_URL_PATTERN.matcher(url);
                        if (matcher4.find()) {
                            int tid = Integer.valueOf(matcher4.group(1));
                            ThreadActivity.start(context, tid);
                        } else {
                            Matcher matcher5 = THREAD3_URL_PATTERN.matcher(url);
                            if (matcher5.find()) {
                                int tid = Integer.valueOf(matcher5.group(1));
                                ThreadActivity.start(context, tid);
                            } else {
                                Matcher matcher6 = THREAD4_URL_PATTERN.matcher(url);
                                if (matcher6.find()) {
                                    int tid = Integer.valueOf(matcher6.group(2));
                                    int pid = Integer.parseInt(matcher6.group(1));
                                    ThreadActivity.start(context, tid, pid);
                                } else {
                                    Matcher matcher7 = USER1_URL_PATTERN.matcher(url);
                                    if (matcher7.find()) {
                                        int uid = Integer.valueOf(matcher7.group(1));
                                        UserCenterActivity.start(context, uid);
                                    } else {
                                        Matcher matcher8 = USER2_URL_PATTERN.matcher(url);
                                        if (matcher8.find()) {
                                            int uid = Integer.valueOf(matcher8.group(1));
                                            UserCenterActivity.start(context, uid);
                                        } else {
                                            result = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * True when the whole URL ends in one of the listed extensions, case-sensitively: a.jpg
     * matches, but a.JPG and a.jpg?x=1 do not. matches() must cover the whole string, hence the
     * leading .*.
     */
    private static boolean isImageUrl(String url) {
        return url.matches(".*\\.(png|jpg|jpeg|gif|bmp)$");
    }
}
