package com.jaldavia.app.api;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The one setting that points the app's hosts at another server (the stand-in server): the system property
 * {@code jaldavia.server}, a base URL such as http://localhost:8089. When it is set, https://HOST/PATH becomes
 * BASE/HOST/PATH; when it is not, every URL goes to its own host. Read where the network layers are built.
 */
public final class Hosts {
    public static final String PROPERTY = "jaldavia.server";
    private static final Pattern URL = Pattern.compile("^https?://([^/?#]+)(.*)$");

    private Hosts() {
    }

    public static String rewrite(String url) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty() || url == null) return url;
        Matcher m = URL.matcher(url);
        if (!m.matches()) return url;
        String rest = m.group(2);
        return base + "/" + m.group(1) + (rest.isEmpty() ? "/" : rest);
    }
}
