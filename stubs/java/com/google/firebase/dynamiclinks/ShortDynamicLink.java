// Stand-in for Firebase Dynamic Links' ShortDynamicLink: the domain prefix with a short code
// computed from the long link, so the same link always gives the same short link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class ShortDynamicLink {
    private final Uri shortLink;

    ShortDynamicLink(String domainUriPrefix, Uri longLink) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(longLink.toString().getBytes(StandardCharsets.UTF_8));
            String code = Base64.encodeToString(Arrays.copyOf(hash, 6),
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            shortLink = Uri.parse(domainUriPrefix).buildUpon().appendPath(code).build();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public Uri getShortLink() {
        return shortLink;
    }

    public Uri getPreviewLink() {
        return shortLink.buildUpon().appendQueryParameter("d", "1").build();
    }
}
