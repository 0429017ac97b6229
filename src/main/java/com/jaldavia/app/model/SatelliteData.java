/* The satellite frames of a layer and the tile metadata (endpoint template, zoom range). */
package com.jaldavia.app.model;

import java.util.List;

public class SatelliteData {
    public List<SatelliteFrame> data;
    public Metadata metadata;

    public static class Metadata {
        public String endpoint;
        public int minZoom;
        public int maxZoom;
    }
}
