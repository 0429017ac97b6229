/*
 * Stand-in server: the notification API on the alerts host (see StandInServer). It keeps, per device id, the location
 * its dynamic alerts follow: PUT /api/user/<device>/location with {"lat":..,"lon":..} stores it and answers
 * {status, locationTargetting:{lat, lon, location}}; GET on the same path answers the stored location, or 404.
 */
package com.jaldavia.server;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class NotificationsApi implements StandInServer.Api {
    private static final Pattern PATH = Pattern.compile("^/api/user/([^/]+)/location$");
    private static final Map<String, double[]> LOCATIONS = new ConcurrentHashMap<>();

    @Override
    public boolean handle(StandInServer.Request request) throws IOException {
        Matcher m = PATH.matcher(request.path);
        if (!request.host.equals("alerts.forecast-data.example") || !m.matches()) {
            return false;
        }
        String device = m.group(1);
        if (request.method().equals("PUT")) {
            Double lat = number(request.body, "lat");
            Double lon = number(request.body, "lon");
            if (lat == null || lon == null) {
                request.json(400, "{\"error\":\"lat and lon are required\"}");
                return true;
            }
            LOCATIONS.put(device, new double[]{lat, lon});
            request.json(200, "{\"status\":\"ok\",\"locationTargetting\":" + location(lat, lon) + "}");
        } else {
            double[] stored = LOCATIONS.get(device);
            if (stored == null) {
                request.json(404, "{\"error\":\"no location for " + device + "\"}");
            } else {
                request.json(200, location(stored[0], stored[1]));
            }
        }
        return true;
    }

    private static String location(double lat, double lon) {
        return String.format(Locale.US, "{\"lat\":%s,\"lon\":%s,\"location\":\"%.2f,%.2f\"}", lat, lon, lat, lon);
    }

    private static Double number(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(-?[0-9.eE+-]+)").matcher(json);
        return m.find() ? Double.valueOf(m.group(1)) : null;
    }
}
