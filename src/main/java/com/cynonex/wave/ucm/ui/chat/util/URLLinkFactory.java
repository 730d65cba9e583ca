package com.cynonex.wave.ucm.ui.chat.util;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.im.sdk.entity.URLLink;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Builds link previews from the page behind a URL: its Open Graph title, description and image,
 * or the plain title, description meta and icon.
 */
public class URLLinkFactory {

    private static final String TAG = "URLLinkFactory";

    private static final int TIMEOUT_MS = 10 * 1000;

    /**
     * Fetches the page; runs on a background thread. A page that cannot be read gives a link
     * with status 2, so it is not fetched again and shows no preview.
     */
    public static URLLink build(Context context, String url) {
        try {
            Document doc = Jsoup.connect(url)
                    .timeout(TIMEOUT_MS)
                    .followRedirects(true)
                    .get();
            String title = meta(doc, "og:title");
            if (TextUtils.isEmpty(title)) {
                title = doc.title();
            }
            String description = meta(doc, "og:description");
            if (TextUtils.isEmpty(description)) {
                description = meta(doc, "description");
            }
            String icon = htmlDocumentImage(doc);
            return new URLLink(url, title == null ? "" : title, icon == null ? "" : icon,
                    description == null ? "" : description, 1);
        } catch (Exception e) {
            L.w(TAG, "build: %s", e.toString());
            return new URLLink(url, 2);
        }
    }

    /**
     * The page's preview image as an absolute URL: og:image, else its icon link; null when it has
     * neither.
     */
    public static String htmlDocumentImage(Document doc) {
        if (doc == null) {
            return null;
        }
        Element ogImage = doc.selectFirst("meta[property=og:image]");
        if (ogImage != null && !TextUtils.isEmpty(ogImage.absUrl("content"))) {
            return ogImage.absUrl("content");
        }
        Element icon = doc.selectFirst("link[rel~=(?i)^(shortcut icon|icon|apple-touch-icon)$]");
        if (icon != null && !TextUtils.isEmpty(icon.absUrl("href"))) {
            return icon.absUrl("href");
        }
        return null;
    }

    private static String meta(Document doc, String name) {
        Element element = doc.selectFirst("meta[property=" + name + "]");
        if (element == null) {
            element = doc.selectFirst("meta[name=" + name + "]");
        }
        return element == null ? null : element.attr("content");
    }
}
