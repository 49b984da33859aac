/*
 * Renders one post's BBCode twice. BBCodeToSpannedConverter is checked for its flattened text, its
 * clickable spans and its quote span. BBCodeView is checked for its text and the image URLs it
 * collects. The attachment map holds only id 1, so the second attach tag has nothing to resolve
 * to.
 */
package com.duowan.bbs.util.bbcode;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.Spanned;
import android.text.style.DrawableMarginSpan;

import com.duowan.bbs.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A post's BBCode as the thread screen renders it (the arguments ThreadAdapter hands BBCodeView). */
@RunWith(RobolectricTestRunner.class)
public class BBCodeTest {

    @Test
    public void postRendersTextLinksQuotesAndAttachments() {
        Context context = RuntimeEnvironment.getApplication();
        BBCodeUtils.Attachment image = new BBCodeUtils.Attachment();
        image.id = "1";
        image.url = "http://att.example/forum/1.png";
        image.width = 40;
        image.height = 30;
        HashMap<String, BBCodeUtils.Attachment> attachments = new HashMap<>();
        attachments.put("1", image);
        List<String> clicks = new ArrayList<>();
        // Covers bold, a run of spaces, a link, a quote followed by text, and two attach tags, one
        // of which names an id the map lacks.
        String message = "[b]分享[/b]几点  心得\n[url=http://bbs.example/guide]新手攻略[/url]\n[quote]很有用[/quote]同感\n[attach]1[/attach][attach]9[/attach]";

        Spanned text = new BBCodeToSpannedConverter(context, message, attachments, 600, 300, 4, 30, R.drawable.video_play,
                R.drawable.yinyong1, R.drawable.yinyong2, true, (url, type) -> clicks.add(type + " " + url)).convert();

        // The spaces collapse to one and block tags are separated by blank lines. The quote's text
        // ends with an object-replacement character, and only attachment 1 yields one at the end.
        assertEquals("分享几点 心得\n\n新手攻略\n\n很有用\uFFFC\n\n同感\n\n\uFFFC", text.toString());
        for (BBCodeUtils.UrlSpan link : text.getSpans(0, text.length(), BBCodeUtils.UrlSpan.class)) {
            clicks.add(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
            // Clicking with a null view is enough, because each span passes its URL and type to
            // the listener. clicks therefore alternates each span's text with what that span
            // reported.
            link.onClick(null);
        }
        // The link reports type url with its target. The image reports type attach with its
        // attachment URL.
        assertEquals(Arrays.asList("新手攻略", "url http://bbs.example/guide", "\uFFFC", "attach http://att.example/forum/1.png"), clicks);
        DrawableMarginSpan quote = text.getSpans(0, text.length(), DrawableMarginSpan.class)[0];
        assertEquals("很有用\uFFFC", text.subSequence(text.getSpanStart(quote), text.getSpanEnd(quote)).toString());

        BBCodeView view = new BBCodeView(context);
        // The view takes one more argument and a null listener. Its text drops the replacement
        // characters, and its image list holds only the attachment that resolved.
        view.setText(message, attachments, 600, 300, 4, 30, 0, R.drawable.video_play, R.drawable.yinyong1, R.drawable.yinyong2, true, null);
        assertEquals("分享几点 心得\n\n新手攻略\n\n很有用\n\n同感", view.getText());
        assertEquals(Arrays.asList(image.url), view.getImageUrls());
    }
}
