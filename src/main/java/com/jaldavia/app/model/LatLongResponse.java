/* The centre of a country or continent and the zoom level that shows it. */
package com.jaldavia.app.model;

public class LatLongResponse {
    public double latitude;
    public double longitude;
    public float zoomLevel;
    public String name;
}
