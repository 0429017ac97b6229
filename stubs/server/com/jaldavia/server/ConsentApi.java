/*
 * Stand-in server: the consent SDK's endpoints (see StandInServer). Hosts: the configuration host
 * (gdpr-wrapper), which refuses every app id as the licence check of the SDK expects of an unknown
 * app; the vendors host (global vendor list, purpose translations, device storage disclosures); the
 * geolocation host; the daily-active-user and audit log streams; the preference link (cross-device
 * consent records, kept in memory per API key and user). The vendor list and translations
 * are built from the app's bundled data (src/main/assets, or the folder in -Djaldavia.assets).
 */
package com.jaldavia.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ConsentApi implements StandInServer.Api {
    private static final Pattern CONFIGURATION = Pattern.compile("/gdpr/([^/]+)/gdpr-mobile-selmemex\\.json");
    private static final Pattern TRANSLATION = Pattern.compile("/purposes-([a-z]{2})\\.json");
    private static final Pattern DISCLOSURE = Pattern.compile("/disclosures/(\\d+)\\.json");
    private static final Pattern VERSION = Pattern.compile("\"vendorListVersion\"\\s*:\\s*\\d+");
    private static final Pattern ENTRY = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|null)");
    private static final Map<String, Map<String, String>> SUBJECTS = new ConcurrentHashMap<>();

    @Override
    public boolean handle(StandInServer.Request request) throws IOException {
        switch (request.host) {
            case "gdpr-wrapper.privacymanager.io":
                return configuration(request);
            case "vendors.privacymanager.io":
                return vendors(request);
            case "geo.privacymanager.io":
                request.json(200, geolocation(request));
                return true;
            case "preference-link.privacymanager.io":
                return subjectData(request);
            case "gdpr-mobile-dau-prod.privacymanager.io":
            case "consent-logs.example":
                return logRecord(request);
            default:
                return false;
        }
    }

    /** The licence check: no app id is known here, so every configuration request is refused. */
    private static boolean configuration(StandInServer.Request request) throws IOException {
        Matcher m = CONFIGURATION.matcher(request.path);
        if (!m.matches()) return false;
        request.json(403, "{\"error\":\"app id " + quote(m.group(1)) + " is not authorised\"}");
        return true;
    }

    private static boolean vendors(StandInServer.Request request) throws IOException {
        Matcher m;
        if (request.path.equals("/vendor-list.json")) {
            // The list's version counts the weeks since 2024, as the real list is renewed weekly.
            long week = ChronoUnit.WEEKS.between(LocalDate.of(2024, 1, 1), LocalDate.now());
            String list = VERSION.matcher(asset("vendor-list.json"))
                    .replaceFirst("\"lastUpdated\": \"" + Instant.now() + "\", \"vendorListVersion\": " + (week + 1));
            request.json(200, list);
        } else if ((m = TRANSLATION.matcher(request.path)).matches()) {
            Path file = assets().resolve("purposes-" + m.group(1) + ".json");
            if (Files.exists(file)) request.json(200, Files.readString(file));
            else request.json(404, "{\"error\":\"no translation for " + m.group(1) + "\"}");
        } else if ((m = DISCLOSURE.matcher(request.path)).matches()) {
            int id = Integer.parseInt(m.group(1));
            request.json(200, "{\"disclosures\":[{\"identifier\":\"vendor" + id + "_id\",\"type\":\"cookie\","
                    + "\"domain\":\"vendor" + id + ".example\",\"maxAgeSeconds\":" + (id * 86400L) + ",\"purposes\":[1]}]}");
        } else {
            return false;
        }
        return true;
    }

    /** The country of the client's first Accept-Language entry, else of this machine's locale. */
    private static String geolocation(StandInServer.Request request) {
        String header = request.exchange.getRequestHeaders().getFirst("Accept-Language");
        Locale locale = header == null ? Locale.getDefault() : Locale.forLanguageTag(header.split(",")[0].trim());
        String country = locale.getCountry().isEmpty() ? Locale.getDefault().getCountry() : locale.getCountry();
        return "{\"country\":\"" + country + "\",\"region\":\"\"}";
    }

    /** A posted record (daily active user or audit log): answered with its id, a hash of the record. */
    private static boolean logRecord(StandInServer.Request request) throws IOException {
        if (!request.path.startsWith("/kinesis/streams/") || !request.path.endsWith("/records")) return false;
        if (!request.method().equals("POST") || request.body.isEmpty()) {
            request.json(400, "{\"error\":\"a record is posted\"}");
            return true;
        }
        request.json(200, "{\"recordId\":\"" + sha256(request.body) + "\",\"received\":"
                + request.body.getBytes(StandardCharsets.UTF_8).length + "}");
        return true;
    }

    /**
     * A user's consent record: GET by identifying value (400 when there is none, so the client
     * sends its own), POST with the identifying field's name, its value among the data, and the
     * time of the data. Records are kept per API key, which every request must carry.
     */
    private static boolean subjectData(StandInServer.Request request) throws IOException {
        if (!request.path.equals("/subject-data")) return false;
        String apiKey = request.exchange.getRequestHeaders().getFirst("ApiKey");
        if (apiKey == null || apiKey.isEmpty()) {
            request.json(403, "{\"message\":\"ApiKey header missing\"}");
            return true;
        }
        Map<String, String> record;
        if (request.method().equals("POST")) {
            Map<String, String> body = new LinkedHashMap<>();
            Matcher m = ENTRY.matcher(request.body);
            while (m.find()) body.put(m.group(1), m.group(2));
            String field = body.remove("identifying_field");
            String time = body.remove("timestamp");
            if (field == null || body.get(field) == null || time == null) {
                request.json(400, "{\"message\":\"identifying_field, its value and timestamp are required\"}");
                return true;
            }
            body.put("timestamp", time);
            record = body;
            SUBJECTS.put(apiKey + "/" + body.get(field), record);
        } else {
            record = SUBJECTS.get(apiKey + "/" + request.query.get("identifyingValue"));
            if (record == null) {
                request.json(400, "{\"message\":\"no subject data\"}");
                return true;
            }
        }
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> e : record.entrySet()) {
            if (e.getKey().equals("timestamp") || e.getValue() == null) continue;
            data.append(data.length() == 0 ? "" : ",").append('"').append(e.getKey()).append("\":\"").append(e.getValue()).append('"');
        }
        request.json(200, "{\"data\":{" + data + "},\"dataMap\":{" + data + "},\"metaData\":{\"timestamp\":"
                + record.get("timestamp") + "}}");
        return true;
    }

    private static Path assets() {
        return Paths.get(System.getProperty("jaldavia.assets", "src/main/assets"));
    }

    private static String asset(String name) throws IOException {
        return Files.readString(assets().resolve(name));
    }

    private static String quote(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String sha256(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.substring(0, 16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
