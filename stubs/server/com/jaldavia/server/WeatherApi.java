/*
 * Stand-in server: the weather API and its image hosts (see StandInServer). Geo search over the
 * places file, country and continent centres, complete weather, the forecaster's block, radar,
 * satellite and lightning frames, observation channels, ensembles and ad key/values are computed
 * from the request, the places and the clock through the Weather model; tiles and images are drawn
 * by Png. URLs in the answers point at this server (request.base()).
 */
package com.jaldavia.server;

import static com.jaldavia.server.Json.obj;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class WeatherApi implements StandInServer.Api {

    static final String API = "api.forecast-data.example", TILES = "tiles.weather.example";
    private static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter HHMM = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter LAYER = DateTimeFormatter.ofPattern("yyyyMMddHHmm").withZone(ZoneOffset.UTC);
    private static final String[] PARTS = {"night", "morning", "afternoon", "evening"};
    /** The radar area: its HD images cover it, and its tiles are served between these zooms. */
    private static final double NORTH = 56, EAST = 16, SOUTH = 46, WEST = -2;

    @Override
    public boolean handle(StandInServer.Request r) throws IOException {
        String[] s = r.path.substring(1).split("/");
        switch (r.host) {
            case API:
                return api(r, s);
            case TILES:
                return tiles(r, s);
            case "api.maps.example":
                if (s.length == 7 && r.path.startsWith("/v1/maps/marble/")) {
                    r.send(200, "image/png", Png.baseTile(i(s[4]), i(s[5]), i(png(s[6]))));
                    return true;
                }
                return false;
            case "alerts.forecast-data.example":
                if (r.path.equals("/api/user") && r.method().equals("POST")) {
                    r.json(200, Json.write(obj("guid", UUID.nameUUIDFromBytes((r.body + System.nanoTime()).getBytes()).toString())));
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private boolean api(StandInServer.Request r, String[] s) throws IOException {
        long now = System.currentTimeMillis();
        String p = r.path;
        Object answer;
        if (p.equals("/v2/geo/search")) {
            answer = geoSearch(r);
        } else if (p.startsWith("/v2/geo/latlong/") && s.length == 5) {
            Places.Centre c = s[3].equals("country") ? Places.countryCentre(s[4]) : Places.continentCentre(s[4]);
            answer = c == null ? null : obj("latitude", c.lat(), "longitude", c.lon(), "zoomLevel", c.zoom(), "name", c.name());
        } else if (p.startsWith("/v2/meteo/complete/") && s.length == 4) {
            Places.Place place = Places.find(s[3]);
            answer = place == null ? null : complete(r, place, now);
        } else if (p.equals("/v2/news/forecast")) {
            answer = meteoBlock(r, now);
        } else if (p.startsWith("/v2/splash/") && s.length == 4 && (s[3].equals("obs") || s[3].equals("snowforecast"))) {
            Places.Place place = Places.find(s[2]);
            answer = place == null ? null : splash(r, place, now, s[3].equals("obs"));
        } else if (p.startsWith("/v2/satellite/") && s.length == 4) {
            answer = Places.find(s[2]) == null ? null : satellite(r, s[3], now);
        } else if (p.equals("/v1/flash/live")) {
            answer = flashes(r, now);
        } else if (p.equals("/v2/maps/obs/nl")) {
            answer = channels(r, now);
        } else if (p.equals("/v2/maps/ensembles/map")) {
            answer = ensembles(r);
        } else if (p.startsWith("/v1/maps/") && s.length == 3) {
            answer = radarMap(now);
        } else if (p.startsWith("/v2/ads/keyvalues/") && s.length == 4) {
            Places.Place place = Places.find(s[3]);
            answer = place == null ? null : adKeyValues(place, now);
        } else if (p.startsWith("/v2/images/")) {
            return image(r, s, now);
        } else {
            return false;
        }
        if (answer == null) r.json(404, Json.write(obj("error", "not found: " + p)));
        else r.json(200, Json.write(answer));
        return true;
    }

    // --- geo

    private Object geoSearch(StandInServer.Request r) {
        Map<String, String> q = r.query;
        if (q.containsKey("name")) {
            List<Object> places = new ArrayList<>(), ski = new ArrayList<>();
            List<Places.Place> found = Places.search(q.get("name"));
            for (int n = 0; n < found.size() && n < 20; n++) {
                Places.Place p = found.get(n);
                (p.type() == 1 ? ski : places).add(place(r, p, n, q.get("name")));
            }
            return obj("places", places, "skiPlaces", ski);
        }
        Places.Place p = q.containsKey("gid") ? Places.find(q.get("gid"))
                : q.containsKey("lat") && q.containsKey("lon") ? Places.nearest(d(q.get("lat")), d(q.get("lon"))) : null;
        if (p == null) return null;
        return obj("location", obj("lat", p.lat(), "lon", p.lon(), "displayName", p.name(), "warningId", p.warningId(), "geoId", p.geoId()),
                "country", obj("identifier", p.cc()));
    }

    private Map<String, Object> place(StandInServer.Request r, Places.Place p, int order, String query) {
        Places.Country c = Places.country(p.cc());
        String slug = Places.slug(p.name());
        return obj("geoId", i(p.geoId()), "orderId", order, "lat", p.lat(), "lon", p.lon(), "indexSearch", slug,
                "searchTerm", query, "omitSearch", "", "startsWith", slug.substring(0, 1),
                "url", r.base() + "/webapp.forecast.example/wereldweer/europa/" + c.slug() + "/" + slug + "/" + p.geoId() + "/",
                "countryName", c.name(), "countryCode", p.cc(), "language", c.language(), "type", p.type(),
                "displayName", p.displayName(), "regionIdentifier", Places.slug(p.region()), "population", p.population(),
                "preferred", p.population() >= 500_000, "warningIdentifier", p.warningId(), "canonical_GeoId", i(p.geoId()));
    }

    // --- complete weather

    private Object complete(StandInServer.Request r, Places.Place p, long now) {
        ZonedDateTime local = Instant.ofEpochMilli(now).atZone(p.zone());
        ZonedDateTime hour = local.truncatedTo(ChronoUnit.HOURS);
        Map<String, String> countries = new LinkedHashMap<>();
        for (Places.Country c : Places.COUNTRIES) countries.put(c.cc(), c.name());
        Map<String, Object> geo = obj("geoId", p.geoId(), "name", p.name(), "lat", p.lat(), "lon", p.lon(), "countryCode", p.cc(),
                "country", Places.country(p.cc()).name(), "warningId", p.warningId(), "countries", countries);

        List<Object> hourly = new ArrayList<>();
        for (int h = 1; h <= 24; h++) hourly.add(forecast(p, hour.plusHours(h), 1, null));

        int part = local.getHour() / 6;
        ZonedDateTime partStart = local.truncatedTo(ChronoUnit.DAYS).plusHours(part * 6L);
        List<Object> dayparts = new ArrayList<>();
        for (int n = 0; n < 4; n++) dayparts.add(forecast(p, partStart.plusHours(6L * n), 6, "daypart_" + PARTS[part]));

        List<Object> days = new ArrayList<>();
        for (int n = 0; n < 14; n++) days.add(forecast(p, local.truncatedTo(ChronoUnit.DAYS).plusDays(n), 24, null));

        long[] sun = Weather.sun(p.lat(), p.lon(), local);
        List<Object> moon = new ArrayList<>();
        long[] phases = Weather.moonPhases(now);
        String[] names = {"new", "first_quarter", "full", "last_quarter"};
        for (int n = 0; n < 4; n++)
            moon.add(obj("phase", names[n], "date", Instant.ofEpochMilli(phases[n]).atZone(p.zone()).toLocalDate().toString()));
        Map<String, Object> astro = obj("sunrise", sun == null ? null : time(sun[0], p), "sunset", sun == null ? null : time(sun[1], p),
                "dayLength", sun == null ? null : String.format("%d:%02d", (sun[1] - sun[0]) / 3_600_000, (sun[1] - sun[0]) / 60_000 % 60),
                "moonPhases", moon);

        return obj("geo", geo, "obs", forecast(p, local.truncatedTo(ChronoUnit.MINUTES), 1, null), "hourly", hourly, "daypart", dayparts, "fullday", days,
                "meteoWarning", obj("elements", warnings(p, local)), "splash", splashWarning(p, now), "flash", flashWarning(p, now),
                "astro", astro);
    }

    /** A forecast over the hours from start: temperatures, code, precipitation, sun and wind. */
    private Map<String, Object> forecast(Places.Place p, ZonedDateTime start, int hours, String dayPart) {
        long t0 = start.toInstant().toEpochMilli(), mid = t0 + hours * 1_800_000L;
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, precip = 0, sun = 0, light = 0;
        int probability = 0;
        long wettest = mid;
        double wettestRain = 0;
        for (int h = 0; h < hours; h++) {
            long t = t0 + h * 3_600_000L + (hours == 1 ? 0 : 1_800_000L);
            double temp = Weather.temperature(p, t), rain = Weather.rain(p.lat(), p.lon(), t);
            min = Math.min(min, temp);
            max = Math.max(max, temp);
            precip += rain;
            if (rain > wettestRain) {
                wettestRain = rain;
                wettest = t;
            }
            probability = Math.max(probability, Weather.precipProbability(p, t));
            if (Weather.daylight(p, t)) {
                light += 60;
                sun += 60 * (1 - Weather.cloud(p.lat(), p.lon(), t));
            }
        }
        double ms = Weather.windMs(p.lat(), p.lon(), mid), cloud = Weather.cloud(p.lat(), p.lon(), mid);
        Map<String, Object> f = obj("date", start.format(LOCAL), "code", Weather.code(p, wettestRain >= 0.1 ? wettest : mid),
                "temperature", num(hours == 1 ? Weather.temperature(p, t0) : Weather.temperature(p, mid)),
                "minTemp", num(min), "maxTemp", num(max), "precip", Math.round(precip * 10) / 10.0,
                "precipProbability", String.valueOf(probability), "sunMinutes", (int) sun,
                "sunPercentage", String.valueOf(light == 0 ? 0 : Math.round(100 * sun / light)),
                "windDirection", Weather.windDirection(p.lat(), p.lon(), mid), "windForce", Weather.beaufort(ms),
                "windForceKnots", round(ms * 1.943844), "windForceKmh", round(ms * 3.6), "windForceMs", round(ms),
                "windForceMph", round(ms * 2.236936),
                "humidity", String.valueOf(Math.min(100, Math.round(55 + 35 * cloud + (precip > 0 ? 10 : 0)))),
                "visibility", String.valueOf(Math.round(precip > 0 ? 8 : 20 + 30 * (1 - cloud))));
        if (dayPart != null) f.put("dayPart", dayPart);
        return f;
    }

    /** Today's warnings: wind, thunder, heat, frost and snow, each "Code <colour>: <what>". */
    private List<Object> warnings(Places.Place p, ZonedDateTime local) {
        List<Object> elements = new ArrayList<>();
        int bft = 0;
        boolean thunder = false, snow = false;
        double max = -99, min = 99;
        long t0 = local.toInstant().toEpochMilli();
        for (int h = 0; h < 24 - local.getHour(); h++) {
            long t = t0 + h * 3_600_000L;
            bft = Math.max(bft, Weather.beaufort(Weather.windMs(p.lat(), p.lon(), t)));
            String code = Weather.code(p, t);
            thunder |= code.equals("g");
            snow |= code.equals("s");
            max = Math.max(max, Weather.temperature(p, t));
            min = Math.min(min, Weather.temperature(p, t));
        }
        if (bft >= 6) elements.add(warning(bft >= 8 ? "red" : bft >= 7 ? "orange" : "yellow", "wind force " + bft));
        if (thunder) elements.add(warning("orange", "thunderstorms"));
        if (snow) elements.add(warning("yellow", "snow and slippery roads"));
        if (max >= 32) elements.add(warning("yellow", "heat"));
        if (min <= -10) elements.add(warning("yellow", "severe frost"));
        return elements;
    }

    private static Map<String, Object> warning(String color, String what) {
        String code = "Code " + color;
        return obj("color", color, "title", code + ": " + what, "mobileTitle", code);
    }

    /** The rain row: rain in the next two hours at the place. */
    private Map<String, Object> splashWarning(Places.Place p, long now) {
        double max = 0;
        long start = 0;
        for (int m = 0; m <= 120; m += 5) {
            double rain = Weather.rain(p.lat(), p.lon(), now + m * 60_000L);
            if (rain >= 0.1 && start == 0) start = now + m * 60_000L;
            max = Math.max(max, rain);
        }
        String text = start == 0 ? "Dry for the next two hours" : start == now ? "It is raining" : "Rain expected from " + time(start, p);
        return obj("color", max < 0.1 ? "green" : max < 2.5 ? "orange" : "red", "text", text, "distance", null,
                "active", false, "splashActive", start != 0);
    }

    /** The lightning row: the nearest strike of the last 15 minutes within 100 km, in km ("-1": none). */
    private Map<String, Object> flashWarning(Places.Place p, long now) {
        double nearest = -1;
        for (Weather.Strike s : Weather.strikes(now - 15 * 60_000L, now)) {
            double km = Places.distanceKm(p.lat(), p.lon(), s.lat(), s.lon());
            if (km <= 100 && (nearest < 0 || km < nearest)) nearest = km;
        }
        String color = nearest < 0 ? "green" : nearest < 10 ? "red" : nearest < 30 ? "orange" : "yellow";
        return obj("color", color, "text", nearest < 0 ? "No lightning nearby" : String.format(Locale.ROOT, "Lightning at %.0f km", nearest),
                "distance", String.format(Locale.ROOT, "%.1f", nearest), "active", nearest >= 0, "splashActive", false);
    }

    // --- forecaster's block

    private Object meteoBlock(StandInServer.Request r, long now) {
        List<Places.Place> nl = Places.ALL.stream().filter(p -> p.cc().equals("NL")).toList();
        ZonedDateTime today = Instant.ofEpochMilli(now).atZone(nl.get(0).zone()).truncatedTo(ChronoUnit.DAYS);
        double max = -99, min = 99, rain = 0;
        int bft = 0;
        for (Places.Place p : nl) {
            Map<String, Object> f = forecast(p, today, 24, null);
            max = Math.max(max, d((String) f.get("maxTemp")));
            min = Math.min(min, d((String) f.get("minTemp")));
            rain += (Double) f.get("precip") / nl.size();
            bft = Math.max(bft, (Integer) f.get("windForce"));
        }
        String sky = rain < 0.5 ? "Mostly dry" : rain < 3 ? "Showers at times" : "Wet";
        return obj("forecast", obj("title", String.format(Locale.ROOT, "%s, up to %.0f degrees", sky, max),
                        "text", String.format(Locale.ROOT, "%s today with temperatures between %.0f and %.0f degrees. "
                                + "On average %.1f mm of rain falls; the wind reaches force %d.", sky, min, max, rain, bft)),
                "meteorologist", obj("thumb", r.base() + "/" + API + "/v2/images/meteorologist.png", "author", "The duty forecaster"));
    }

    // --- radar, satellite, lightning

    private Object splash(StandInServer.Request r, Places.Place p, long now, boolean lastHour) {
        long first = now / 300_000 * 300_000 - (lastHour ? 3_600_000L : 0);
        List<Object> frames = new ArrayList<>();
        long rainStart = 0;
        double max = 0;
        for (int n = 0; n <= (lastHour ? 12 : 24); n++) {
            long t = first + n * 300_000L;
            double rain = Weather.rain(p.lat(), p.lon(), t);
            if (!lastHour && rain >= 0.1) {
                if (rainStart == 0) rainStart = t;
                max = Math.max(max, rain);
            }
            String layer = "radar_" + LAYER.format(Instant.ofEpochMilli(t));
            frames.add(obj("precipAmount", Math.round(rain * 10) / 10.0, "layerName", layer,
                    "layerNameHD", r.base() + "/" + TILES + "/radar-hd/" + layer + ".png", "time", time(t, p),
                    "dateTime", Instant.ofEpochMilli(t).atZone(p.zone()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ"))));
        }
        if (lastHour) return obj("precip", frames);
        boolean covered = p.lat() <= NORTH && p.lat() >= SOUTH && p.lon() <= EAST && p.lon() >= WEST;
        String text = !covered ? "no_data" : rainStart == 0 ? "dry" : rainStart == first ? "raining" : "rain_expected";
        Map<String, Object> summary = obj("text", text, "time", time(now, p), "color", max >= 2.5 ? "red" : max >= 0.1 ? "orange" : "blue",
                "rainStartTime", String.valueOf(rainStart / 1000), "lat", p.lat(), "lon", p.lon(), "available", covered);
        return obj("precip", frames, "summary", summary, "metadata", obj("endpoint", r.base() + "/" + TILES + "/radar/{t}/{z}/{x}/{y}.png",
                "minZoom", 5, "maxZoom", 10, "bounds", obj("n", NORTH, "e", EAST, "s", SOUTH, "w", WEST)));
    }

    private Object satellite(StandInServer.Request r, String layer, long now) {
        boolean world = layer.equals("satellite-world");
        long step = world ? 900_000L : 300_000L, last = now / step * step;
        List<Object> frames = new ArrayList<>();
        for (int n = 8; n >= 0; n--) {
            long t = last - n * step;
            frames.add(obj("layername", "sat_" + LAYER.format(Instant.ofEpochMilli(t)),
                    "time", Instant.ofEpochMilli(t).atZone(ZoneOffset.UTC).format(HHMM) + " UTC"));
        }
        return obj("data", frames, "metadata", obj("endpoint", r.base() + "/" + TILES + "/" + (world ? "satellite-world" : "satellite") + "/{t}/{z}/{x}/{y}.png",
                "minZoom", world ? 2 : 5, "maxZoom", world ? 7 : 9));
    }

    private Object flashes(StandInServer.Request r, long now) {
        long from = Math.max(r.query.containsKey("timestamp") ? Long.parseLong(r.query.get("timestamp")) : 0, now - 3_600_000L);
        List<Object> pulse = new ArrayList<>();
        DateTimeFormatter iso = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
        for (Weather.Strike s : Weather.strikes(from, now)) {
            pulse.add(obj("peakCurrent", s.peakCurrent(), "type", s.cloudToCloud() ? "IC" : "CG", "time", iso.format(Instant.ofEpochMilli(s.time())),
                    "ICHeight", s.height(), "latitude", s.lat(), "longitude", s.lon(), "sensorCount", s.sensors()));
        }
        return obj("count", pulse.size(), "status", "ok", "publishDate", now, "type", "live", "pulse", pulse);
    }

    /** The old radar map: the radar area, its zooms and the frames of the last and the next hour. */
    private Object radarMap(long now) {
        List<Object> layers = new ArrayList<>();
        long first = now / 300_000 * 300_000 - 3_600_000L;
        for (int n = 0; n <= 24; n++) {
            long t = first + n * 300_000L;
            layers.add(obj("layerName", "radar_" + LAYER.format(Instant.ofEpochMilli(t)),
                    "time", Instant.ofEpochMilli(t).atZone(ZoneOffset.UTC).format(HHMM)));
        }
        return obj("metadata", obj("bounds", obj("n", NORTH, "e", EAST, "s", SOUTH, "w", WEST), "maxZoom", 10, "minZoom", 5), "layers", layers);
    }

    // --- observation channels, ensembles, ads

    private static final String[] CURRENT = {"temperature", "wind", "humidity", "precipitation"};
    private static final String[] EXTREMES = {"max_temperature", "min_temperature", "max_wind", "precipitation_sum"};

    private Object channels(StandInServer.Request r, long now) {
        String hour = String.valueOf(now / 3_600_000);
        String[] subtypes = "extreme".equals(r.query.get("type")) ? EXTREMES : CURRENT;
        List<Object> items = new ArrayList<>();
        for (String subtype : subtypes)
            items.add(obj("url", r.base() + "/" + API + "/v2/images/obs/" + subtype + ".png?hour=" + hour, "subtype", subtype));
        return obj("map", subtypes == EXTREMES ? obj("extremesItems", items) : obj("currentItems", items));
    }

    private static final String[][] MODELS = {{"ecmwf", "ECMWF"}, {"gfs", "GFS"}};

    private Object ensembles(StandInServer.Request r) {
        List<Object> locations = new ArrayList<>();
        for (Places.Place p : Places.ALL) if (p.cc().equals("NL")) locations.add(obj("name", p.name(), "code", p.geoId()));
        List<Object> models = new ArrayList<>();
        for (String[] m : MODELS) {
            String images = r.base() + "/" + API + "/v2/images/ensemble/" + m[0] + "/";
            models.add(obj("modelKey", m[0], "model", m[1], "title", "15-day forecast, " + MODELS.length * 10 + " members",
                    "icon", r.base() + "/" + API + "/v2/images/ensemble/icon/" + m[0] + ".png",
                    "elements", List.of(obj("name", "Temperature", "link", images + "temperature/{code}.png"),
                            obj("name", "Precipitation", "link", images + "precipitation/{code}.png")),
                    "regions", List.of(obj("locations", locations))));
        }
        return models;
    }

    private Object adKeyValues(Places.Place p, long now) {
        double temp = Weather.temperature(p, now);
        int band = (int) Math.floor(temp / 5) * 5;
        String code = Weather.code(p, now);
        String weather = switch (code) {
            case "a", "b" -> "sun";
            case "d", "f", "g" -> "rain";
            case "s" -> "snow";
            default -> "clouds";
        };
        return obj("geoid", p.geoId(), "temperature", band + "_" + (band + 5), "weather", weather,
                "wind", "bft" + Weather.beaufort(Weather.windMs(p.lat(), p.lon(), now)));
    }

    // --- images

    private boolean image(StandInServer.Request r, String[] s, long now) throws IOException {
        byte[] png;
        if (s.length == 3 && s[2].equals("meteorologist.png")) {
            png = Png.icon("Forecaster", 96);
        } else if (s.length == 4 && s[2].equals("obs")) {
            png = observationMap(png(s[3]), now);
        } else if (s.length == 5 && s[2].equals("ensemble") && s[3].equals("icon")) {
            png = Png.icon(png(s[4]), 64);
        } else if (s.length == 6 && s[2].equals("ensemble")) {
            Places.Place p = Places.find(png(s[5]));
            if (p == null) return false;
            png = ensembleChart(s[3], s[4], p, now);
        } else {
            return false;
        }
        r.send(200, "image/png", png);
        return true;
    }

    private byte[] observationMap(String subtype, long now) throws IOException {
        List<Places.Place> nl = Places.ALL.stream().filter(p -> p.cc().equals("NL")).toList();
        double[] values = new double[nl.size()];
        List<String> labels = new ArrayList<>();
        long dayStart = Instant.ofEpochMilli(now).atZone(nl.get(0).zone()).truncatedTo(ChronoUnit.DAYS).toInstant().toEpochMilli();
        for (int n = 0; n < nl.size(); n++) {
            Places.Place p = nl.get(n);
            double v = switch (subtype) {
                case "temperature" -> Weather.temperature(p, now);
                case "wind" -> Weather.beaufort(Weather.windMs(p.lat(), p.lon(), now));
                case "humidity" -> 55 + 35 * Weather.cloud(p.lat(), p.lon(), now);
                case "precipitation" -> Weather.rain(p.lat(), p.lon(), now);
                default -> extreme(subtype, p, dayStart, now);
            };
            values[n] = v;
            labels.add(String.format(Locale.ROOT, "%s %.1f", p.name(), v));
        }
        boolean temp = subtype.contains("temperature");
        return Png.valueMap(subtype.replace('_', ' '), nl, v -> temp ? Math.max(0, Math.min(0.7, 0.7 - (v + 10) / 50 * 0.7)) : 0.6, labels, values);
    }

    private static double extreme(String subtype, Places.Place p, long from, long to) {
        double v = subtype.startsWith("min") ? 99 : subtype.equals("precipitation_sum") ? 0 : -99;
        for (long t = from; t <= to; t += 3_600_000L) {
            switch (subtype) {
                case "max_temperature" -> v = Math.max(v, Weather.temperature(p, t));
                case "min_temperature" -> v = Math.min(v, Weather.temperature(p, t));
                case "max_wind" -> v = Math.max(v, Weather.beaufort(Weather.windMs(p.lat(), p.lon(), t)));
                default -> v += Weather.rain(p.lat(), p.lon(), t);
            }
        }
        return v;
    }

    /** Members: the model's day values (max temperature or rain sum) with a spread that grows with the days. */
    private byte[] ensembleChart(String model, String element, Places.Place p, long now) throws IOException {
        boolean rain = element.equals("precipitation");
        double[][] members = new double[10][15];
        long day0 = Instant.ofEpochMilli(now).atZone(p.zone()).truncatedTo(ChronoUnit.DAYS).toInstant().toEpochMilli();
        for (int d = 0; d < 15; d++) {
            double base = 0;
            for (int h = 0; h < 24; h++) {
                long t = day0 + d * 86_400_000L + h * 3_600_000L;
                base = rain ? base + Weather.rain(p.lat(), p.lon(), t) : Math.max(base, Weather.temperature(p, t));
            }
            for (int m = 0; m < 10; m++) {
                double spread = (Weather.noise(m * 7.3, d / 3.0, model.hashCode() % 100, 21) - 0.5) * (1 + d) * (rain ? 0.8 : 0.9);
                members[m][d] = rain ? Math.max(0, base + spread) : base + spread;
            }
        }
        return Png.plume(p.name() + " - " + model.toUpperCase() + " - " + element, members);
    }

    private boolean tiles(StandInServer.Request r, String[] s) throws IOException {
        byte[] png;
        if (s.length == 2 && s[0].equals("radar-hd")) {
            long t = layerTime(png(s[1]));
            png = Png.box(NORTH, EAST, SOUTH, WEST, (lat, lon) -> Png.rainColor(Weather.rain(lat, lon, t)));
        } else if (s.length == 5 && s[0].equals("radar")) {
            long t = layerTime(s[1]);
            png = Png.tile(i(s[2]), i(s[3]), i(png(s[4])), (lat, lon) -> Png.rainColor(Weather.rain(lat, lon, t)));
        } else if (s.length == 5 && s[0].startsWith("satellite")) {
            long t = layerTime(s[1]);
            png = Png.tile(i(s[2]), i(s[3]), i(png(s[4])), (lat, lon) -> Png.cloudColor(Weather.cloud(lat, lon, t)));
        } else if (s.length == 6 && s[0].equals("tiles")) {
            long t = layerTime(s[2]);
            png = Png.tile(i(s[3]), i(s[4]), i(png(s[5])), (lat, lon) -> Png.rainColor(Weather.rain(lat, lon, t)));
        } else {
            return false;
        }
        r.send(200, "image/png", png);
        return true;
    }

    // --- small helpers

    /** The time of a layer name such as radar_202612161015 (UTC). */
    private static long layerTime(String layer) {
        String stamp = layer.substring(layer.indexOf('_') + 1);
        return ZonedDateTime.parse(stamp, LAYER).toInstant().toEpochMilli();
    }

    private static String time(long t, Places.Place p) {
        return Instant.ofEpochMilli(t).atZone(p.zone()).format(HHMM);
    }

    private static String png(String name) {
        return name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
    }

    private static String num(double v) {
        return String.format(Locale.ROOT, "%.1f", v);
    }

    private static double round(double v) {
        return Math.round(v * 10) / 10.0;
    }

    private static int i(String s) {
        return Integer.parseInt(s);
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }
}
