/*
 * Stand-in server: the places it knows, read from stubs/server/places.csv (geo id, name, region,
 * country, position, population, type), with the countries and continents around them.
 */
package com.jaldavia.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class Places {

    record Place(String geoId, String name, String region, String cc, double lat, double lon, int population, int type) {
        String displayName() {
            return name + ", " + region + " (" + cc + ")";
        }

        String warningId() {
            return cc + "-" + slug(region);
        }

        ZoneId zone() {
            return ZoneId.of(cc.equals("UK") ? "Europe/London" : "Europe/Paris");
        }
    }

    /** Country: code, English name, the web app's (Dutch) slug, the English slug, main language. */
    record Country(String cc, String name, String slug, String englishSlug, String language) {
    }

    record Centre(String name, double lat, double lon, float zoom) {
    }

    static final List<Country> COUNTRIES = List.of(
            new Country("NL", "Netherlands", "nederland", "netherlands", "nl"),
            new Country("BE", "Belgium", "belgie", "belgium", "nl"),
            new Country("DE", "Germany", "duitsland", "germany", "de"),
            new Country("FR", "France", "frankrijk", "france", "fr"),
            new Country("IT", "Italy", "italie", "italy", "it"),
            new Country("ES", "Spain", "spanje", "spain", "es"),
            new Country("AT", "Austria", "oostenrijk", "austria", "de"),
            new Country("CH", "Switzerland", "zwitserland", "switzerland", "de"),
            new Country("UK", "United Kingdom", "verenigd-koninkrijk", "united-kingdom", "en"));

    /** Continents without places in the file: their centres. Europe is computed from the places. */
    private static final List<Centre> CONTINENTS = List.of(
            new Centre("Azië", 34, 100, 3), new Centre("Afrika", 2, 20, 3), new Centre("Noord-Amerika", 45, -100, 3),
            new Centre("Zuid-Amerika", -15, -60, 3), new Centre("Oceanië", -25, 140, 3));

    static final List<Place> ALL = load();

    private Places() {
    }

    private static List<Place> load() {
        Path dir = Path.of(System.getProperty("user.dir")).toAbsolutePath();
        while (dir != null && !Files.exists(dir.resolve("stubs/server/places.csv"))) dir = dir.getParent();
        if (dir == null) throw new IllegalStateException("stubs/server/places.csv not found above " + System.getProperty("user.dir"));
        List<Place> places = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(dir.resolve("stubs/server/places.csv"), StandardCharsets.UTF_8)) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] f = line.split(",");
                places.add(new Place(f[0], f[1], f[2], f[3], Double.parseDouble(f[4]), Double.parseDouble(f[5]),
                        Integer.parseInt(f[6]), Integer.parseInt(f[7])));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return places;
    }

    /** Lower case without accents and with dashes for spaces: "Köln am Rhein" gives "koln-am-rhein". */
    static String slug(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT).trim().replaceAll("[^a-z0-9]+", "-");
    }

    /** A place by geo id, or by the slug of its name (the web app's links use it). */
    static Place find(String idOrSlug) {
        for (Place p : ALL) if (p.geoId.equals(idOrSlug) || slug(p.name).equals(slug(idOrSlug))) return p;
        return null;
    }

    /** Places whose name contains the query (accents and case aside); those starting with it first, then the larger. */
    static List<Place> search(String query) {
        String q = slug(query);
        List<Place> found = new ArrayList<>();
        if (q.isEmpty()) return found;
        for (Place p : ALL) if (slug(p.name).contains(q)) found.add(p);
        found.sort(Comparator.comparing((Place p) -> !slug(p.name).startsWith(q)).thenComparing(p -> -p.population));
        return found;
    }

    static Place nearest(double lat, double lon) {
        return ALL.stream().min(Comparator.comparingDouble(p -> distanceKm(lat, lon, p.lat, p.lon))).orElseThrow();
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    static Country country(String cc) {
        for (Country c : COUNTRIES) if (c.cc.equals(cc)) return c;
        return null;
    }

    /** The centre of a country (by slug, English slug or code) from its places, zoomed to show them all. */
    static Centre countryCentre(String slug) {
        for (Country c : COUNTRIES) {
            if (c.slug.equals(slug) || c.englishSlug.equals(slug) || c.cc.equalsIgnoreCase(slug)) {
                return centre(c.name, ALL.stream().filter(p -> p.cc.equals(c.cc)).toList());
            }
        }
        return null;
    }

    static Centre continentCentre(String slug) {
        if (slug.equals("europa") || slug.equals("europe")) return centre("Europa", ALL);
        for (Centre c : CONTINENTS) if (slug(c.name).equals(slug)) return c;
        return null;
    }

    private static Centre centre(String name, List<Place> places) {
        double n = -90, s = 90, e = -180, w = 180;
        for (Place p : places) {
            n = Math.max(n, p.lat);
            s = Math.min(s, p.lat);
            e = Math.max(e, p.lon);
            w = Math.min(w, p.lon);
        }
        double span = Math.max(Math.max(n - s, e - w), 0.5) * 1.5;
        float zoom = (float) Math.max(3, Math.min(10, Math.floor(Math.log(360 / span) / Math.log(2))));
        return new Centre(name, (n + s) / 2, (e + w) / 2, zoom);
    }
}
