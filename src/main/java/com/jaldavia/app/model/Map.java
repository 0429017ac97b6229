/* A radar map of the osmdroid map: bounds, zoom range and its layers (frames). */
package com.jaldavia.app.model;

import java.util.List;

public class Map {
    public Metadata metadata;
    public List<Layer> layers;

    public static class Metadata {
        public Bounds bounds;
        public int maxZoom;
        public int minZoom;

        public static class Bounds {
            public double n;
            public double e;
            public double s;
            public double w;
        }
    }

    public static class Layer {
        public String layerName;
        public String time;

        public String getTime() {
            return time;
        }
    }
}
