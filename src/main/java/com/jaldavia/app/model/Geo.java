/*
 * The place a LocationData belongs to: geo id, name, position and country, with country names by
 * code for the ad targeting.
 */
package com.jaldavia.app.model;

import java.util.Map;

public class Geo {
    public String geoId;
    public String name;
    public double lat;
    public double lon;
    public String countryCode;
    public String country;
    public String warningId;
    public Map<String, String> countries;
}
