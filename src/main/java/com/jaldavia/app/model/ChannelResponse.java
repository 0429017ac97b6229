/* The observation image channels: current values and extremes, each an image URL and its subtype. */
package com.jaldavia.app.model;

import java.util.List;

public class ChannelResponse {
    public Channels map;

    public static class Channels {
        public List<Item> currentItems;
        public List<Item> extremesItems;
    }

    public static class Item {
        public String url;
        public String subtype;
    }
}
