/*
 * One ensemble model: its elements (each an image link with a {code} place holder for the location
 * code) and the regions with their locations. Serializable: it travels as an intent extra.
 */
package com.jaldavia.app.model;

import java.io.Serializable;
import java.util.List;

public class Ensemble implements Serializable {
    public String modelKey;
    public String model;
    public String title;
    public String icon;
    public List<Element> elements;
    public List<Region> regions;

    public static class Element implements Serializable {
        public String name;
        public String link;
    }

    public static class Region implements Serializable {
        public List<Location> locations;
    }

    public static class Location implements Serializable {
        public String name;
        public String code;

        @Override
        public String toString() {
            return name;
        }
    }
}
