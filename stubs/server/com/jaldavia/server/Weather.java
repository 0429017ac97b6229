/*
 * Stand-in server: a small weather model. Rain and clouds are smooth noise fields over position
 * and time that drift east, so radar tiles, forecasts, lightning and warnings agree with each other;
 * temperature follows latitude, season, the hour of the day and the clouds. The sun and moon follow
 * the usual approximations. Everything is a function of the place and the clock.
 */
package com.jaldavia.server;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

final class Weather {

    static final String[] DIRECTIONS = {"N", "NNO", "NO", "ONO", "O", "OZO", "ZO", "ZZO", "Z", "ZZW", "ZW", "WZW", "W", "WNW", "NW", "NNW"};
    private static final double[] BEAUFORT = {0.3, 1.6, 3.4, 5.5, 8.0, 10.8, 13.9, 17.2, 20.8, 24.5, 28.5, 32.7};
    private static final double HOUR = 3_600_000.0;

    private Weather() {
    }

    /** A repeatable number in [0, 1) for integer coordinates. */
    static double hash(long a, long b, long c, long seed) {
        long h = a * 0x9E3779B97F4A7C15L ^ b * 0xC2B2AE3D27D4EB4FL ^ c * 0x165667B19E3779F9L ^ seed * 0x27D4EB2F165667C5L;
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        h *= 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        return (h >>> 11) * 0x1.0p-53;
    }

    /** Smooth value noise in [0, 1] over three coordinates. */
    static double noise(double x, double y, double z, long seed) {
        long ix = (long) Math.floor(x), iy = (long) Math.floor(y), iz = (long) Math.floor(z);
        double fx = smooth(x - ix), fy = smooth(y - iy), fz = smooth(z - iz);
        double v = 0;
        for (int dx = 0; dx < 2; dx++)
            for (int dy = 0; dy < 2; dy++)
                for (int dz = 0; dz < 2; dz++)
                    v += hash(ix + dx, iy + dy, iz + dz, seed) * (dx == 0 ? 1 - fx : fx) * (dy == 0 ? 1 - fy : fy) * (dz == 0 ? 1 - fz : fz);
        return v;
    }

    private static double smooth(double t) {
        return t * t * (3 - 2 * t);
    }

    /** The raw rain field in [0, 1]: above 0.64 it rains. */
    static double rainField(double lat, double lon, long t) {
        double h = t / HOUR, x = lon - 0.25 * h;
        return 0.65 * noise(lat / 1.5, x / 1.5, h / 6, 1) + 0.35 * noise(lat / 0.5, x / 0.5, h / 2, 2);
    }

    /** Rain in mm/h. */
    static double rain(double lat, double lon, long t) {
        return Math.max(0, rainField(lat, lon, t) - 0.64) * 14;
    }

    /** Cloud cover in [0, 1]. */
    static double cloud(double lat, double lon, long t) {
        double h = t / HOUR, x = lon - 0.25 * h;
        return Math.min(1, 0.8 * noise(lat / 2, x / 2, h / 8, 3) + 0.2 * noise(lat / 0.7, x / 0.7, h / 3, 7) + rain(lat, lon, t) / 3);
    }

    /** Wind speed in m/s. */
    static double windMs(double lat, double lon, long t) {
        return 12 * Math.pow(noise(lat / 2, lon / 2, t / HOUR / 6, 5), 1.6);
    }

    static String windDirection(double lat, double lon, long t) {
        if (windMs(lat, lon, t) < 0.3) return "STIL";
        return DIRECTIONS[(int) (noise(lat / 3, lon / 3, t / HOUR / 12, 6) * 32) % 16];
    }

    static int beaufort(double ms) {
        int b = 0;
        while (b < BEAUFORT.length && ms >= BEAUFORT[b]) b++;
        return b;
    }

    static double temperature(Places.Place p, long t) {
        ZonedDateTime utc = Instant.ofEpochMilli(t).atZone(ZoneOffset.UTC);
        double season = Math.sin(2 * Math.PI * (utc.getDayOfYear() - 105) / 365.0);
        double solarHour = utc.getHour() + utc.getMinute() / 60.0 + p.lon() / 15;
        double cloud = cloud(p.lat(), p.lon(), t);
        double daily = 4 * (1 - 0.5 * cloud) * Math.sin(2 * Math.PI * (solarHour - 9) / 24);
        double spell = 6 * noise(p.lat() / 3, p.lon() / 3, t / HOUR / 24, 4) - 3;
        return 11 - 0.55 * (p.lat() - 48) + 8.5 * season + daily + spell - Math.min(2, rain(p.lat(), p.lon(), t)) - (p.type() == 1 ? 8 : 0);
    }

    /** The weather code the app draws as weather_<code>: a sun, b sun and clouds, c clouds, d showers, f rain, g thunder, m fog, s snow. */
    static String code(Places.Place p, long t) {
        double rain = rain(p.lat(), p.lon(), t), cloud = cloud(p.lat(), p.lon(), t), temp = temperature(p, t);
        if (rain >= 0.1) {
            if (temp <= 0.5) return "s";
            if (rain > 2 && temp > 12) return "g";
            return rain < 1 ? "d" : "f";
        }
        int hour = Instant.ofEpochMilli(t).atZone(p.zone()).getHour();
        if (cloud > 0.85 && hour >= 5 && hour <= 9) return "m";
        return cloud < 0.25 ? "a" : cloud < 0.5 ? "b" : "c";
    }

    static int precipProbability(Places.Place p, long t) {
        return (int) Math.round(100 * Math.max(0, Math.min(1, (rainField(p.lat(), p.lon(), t) - 0.54) / 0.2)));
    }

    /** Sunrise and sunset of the day (UTC millis), or null in polar day or night. */
    static long[] sun(double lat, double lon, ZonedDateTime day) {
        int n = day.getDayOfYear();
        double decl = Math.toRadians(-23.44 * Math.cos(2 * Math.PI * (n + 10) / 365.0));
        double cosH = (Math.sin(Math.toRadians(-0.833)) - Math.sin(Math.toRadians(lat)) * Math.sin(decl))
                / (Math.cos(Math.toRadians(lat)) * Math.cos(decl));
        if (Math.abs(cosH) > 1) return null;
        double b = 2 * Math.PI * (n - 81) / 364.0;
        double eqTime = 9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b);
        double noonUtc = 12 - lon / 15 - eqTime / 60;
        double half = Math.toDegrees(Math.acos(cosH)) / 15;
        long midnight = day.toLocalDate().atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        return new long[]{midnight + (long) ((noonUtc - half) * HOUR), midnight + (long) ((noonUtc + half) * HOUR)};
    }

    static boolean daylight(Places.Place p, long t) {
        long[] sun = sun(p.lat(), p.lon(), Instant.ofEpochMilli(t).atZone(p.zone()));
        return sun != null && t >= sun[0] && t <= sun[1];
    }

    /** The next new moon, first quarter, full moon and last quarter after t (millis). */
    static long[] moonPhases(long t) {
        double synodic = 29.530588853 * 86_400_000;
        long newMoon = Instant.parse("2000-01-06T18:14:00Z").toEpochMilli();
        double age = ((t - newMoon) % synodic + synodic) % synodic;
        long[] phases = new long[4];
        for (int i = 0; i < 4; i++) {
            double at = i * synodic / 4 - age;
            if (at < 0) at += synodic;
            phases[i] = t + (long) at;
        }
        return phases;
    }

    record Strike(double lat, double lon, long time, int peakCurrent, boolean cloudToCloud, int height, int sensors) {
    }

    /** Lightning where the rain is heaviest: 60 candidate points a minute over Europe, kept where it pours. */
    static java.util.List<Strike> strikes(long from, long to) {
        java.util.List<Strike> strikes = new java.util.ArrayList<>();
        for (long m = Math.floorDiv(from, 60_000); m <= to / 60_000; m++) {
            for (int i = 0; i < 60; i++) {
                double lat = 41 + 16 * hash(m, i, 0, 11), lon = -9 + 26 * hash(m, i, 1, 11);
                long t = m * 60_000 + (long) (hash(m, i, 2, 11) * 60_000);
                if (t < from || t > to || rain(lat, lon, t) < 2) continue;
                boolean ic = hash(m, i, 3, 11) > 0.7;
                strikes.add(new Strike(lat, lon, t, (int) (160 * hash(m, i, 4, 11)) - 80, ic,
                        ic ? 3000 + (int) (9000 * hash(m, i, 5, 11)) : 0, 3 + (int) (17 * hash(m, i, 6, 11))));
            }
        }
        return strikes;
    }
}
