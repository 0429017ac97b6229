/*
 * Stand-in server: draws the images it serves as PNGs (java.awt, headless): radar and satellite
 * tiles and HD images from the weather model, base map tiles, observation maps, ensemble charts
 * and icons.
 */
package com.jaldavia.server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.function.DoubleUnaryOperator;

import javax.imageio.ImageIO;

/**
 * Draws the server's images with java.awt and turns each into PNG bytes through encode; tile and
 * box ask a caller's Field for one colour per 4×4 pixel block and leave blocks with a null colour
 * transparent, while the other methods paint fixed-size pictures.
 */
final class Png {
    static {
        // Set when the class loads, before any method creates graphics, so AWT runs without a
        // display.
        System.setProperty("java.awt.headless", "true");
    }

    private Png() {
    }

    static byte[] encode(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static Graphics2D graphics(BufferedImage image) {
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
        return g;
    }

    static Color rainColor(double mmh) {
        if (mmh < 0.1) return null;
        if (mmh < 1) return new Color(100, 180, 255, 150);
        if (mmh < 2.5) return new Color(30, 100, 230, 180);
        if (mmh < 5) return new Color(250, 220, 0, 200);
        if (mmh < 10) return new Color(255, 140, 0, 210);
        return new Color(220, 20, 20, 220);
    }

    static Color cloudColor(double cover) {
        return cover < 0.3 ? null : new Color(255, 255, 255, (int) (220 * (cover - 0.3) / 0.7));
    }

    interface Field {
        Color at(double lat, double lon);
    }

    /** A 256 px web-mercator tile z/x/y of a field, sampled every 4 px. */
    static byte[] tile(int z, int x, int y, Field field) throws IOException {
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        double n = Math.pow(2, z);
        for (int py = 0; py < 256; py += 4) {
            // Inverse web-mercator gives the latitude of the block's centre row: at z=0, y=0,
            // py=126, (0 + 128/256)/1 = 0.5, so 1 - 2*0.5 = 0 and the latitude is 0.
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (y + (py + 2) / 256.0) / n))));
            for (int px = 0; px < 256; px += 4) {
                Color c = field.at(lat, (x + (px + 2) / 256.0) / n * 360 - 180);
                if (c != null) for (int i = 0; i < 16; i++) image.setRGB(px + i % 4, py + i / 4, c.getRGB());
            }
        }
        return encode(image);
    }

    /** An image of a field over a lat/lon box (north, east, south, west), as a ground overlay stretches it. */
    static byte[] box(double north, double east, double south, double west, Field field) throws IOException {
        BufferedImage image = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
        for (int py = 0; py < 512; py += 4)
            for (int px = 0; px < 512; px += 4) {
                Color c = field.at(north - (north - south) * (py + 2) / 512, west + (east - west) * (px + 2) / 512);
                if (c != null) for (int i = 0; i < 16; i++) image.setRGB(px + i % 4, py + i / 4, c.getRGB());
            }
        return encode(image);
    }

    /** A plain base map tile: sea blue with the graticule every degree (every ten below zoom 6). */
    static byte[] baseTile(int z, int x, int y) throws IOException {
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = graphics(image);
        g.setColor(new Color(0xDCE9F5));
        g.fillRect(0, 0, 256, 256);
        g.setColor(new Color(0x9DB4CC));
        double n = Math.pow(2, z), step = z < 6 ? 10 : 1;
        double west = x / n * 360 - 180, east = (x + 1) / n * 360 - 180;
        for (double lon = Math.ceil(west / step) * step; lon < east; lon += step) {
            int px = (int) ((lon - west) / (east - west) * 256);
            g.drawLine(px, 0, px, 255);
        }
        for (int py = 0; py < 256; py++) {
            double a = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (y + py / 256.0) / n))));
            double b = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (y + (py + 1) / 256.0) / n))));
            if (Math.floor(a / step) != Math.floor(b / step)) g.drawLine(0, py, 255, py);
        }
        g.dispose();
        return encode(image);
    }

    /** Values at places on a map of a box: a dot coloured by value and the value as text. */
    static byte[] valueMap(String title, List<Places.Place> places, DoubleUnaryOperator colourScale, List<String> labels, double[] values) throws IOException {
        BufferedImage image = new BufferedImage(400, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = graphics(image);
        g.setColor(new Color(0xE8F0E0));
        g.fillRect(0, 0, 400, 480);
        g.setColor(Color.DARK_GRAY);
        g.drawString(title, 10, 20);
        double north = 53.7, south = 50.6, west = 3.2, east = 7.4;
        for (int i = 0; i < places.size(); i++) {
            Places.Place p = places.get(i);
            int px = (int) ((p.lon() - west) / (east - west) * 400), py = 30 + (int) ((north - p.lat()) / (north - south) * 450);
            g.setColor(Color.getHSBColor((float) colourScale.applyAsDouble(values[i]), 0.8f, 0.9f));
            g.fillOval(px - 8, py - 8, 16, 16);
            g.setColor(Color.BLACK);
            g.drawString(labels.get(i), px + 10, py + 5);
        }
        g.dispose();
        return encode(image);
    }

    /** Ensemble plume: each member a line over the days, the mean thick. */
    static byte[] plume(String title, double[][] members) throws IOException {
        BufferedImage image = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = graphics(image);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 600, 300);
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (double[] m : members) for (double v : m) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        // At least 1, so a plume whose values are all equal does not divide by zero.
        double range = Math.max(1, max - min);
        int days = members[0].length;
        double[] mean = new double[days];
        g.setColor(new Color(120, 160, 220));
        for (double[] m : members) {
            for (int d = 0; d < days; d++) {
                mean[d] += m[d] / members.length;
                if (d > 0) g.drawLine(40 + (d - 1) * 540 / (days - 1), 280 - (int) ((m[d - 1] - min) / range * 240),
                        40 + d * 540 / (days - 1), 280 - (int) ((m[d] - min) / range * 240));
            }
        }
        g.setColor(new Color(200, 30, 30));
        g.setStroke(new BasicStroke(3));
        for (int d = 1; d < days; d++)
            g.drawLine(40 + (d - 1) * 540 / (days - 1), 280 - (int) ((mean[d - 1] - min) / range * 240),
                    40 + d * 540 / (days - 1), 280 - (int) ((mean[d] - min) / range * 240));
        g.setColor(Color.DARK_GRAY);
        g.drawString(title, 40, 20);
        g.drawString(String.format("%.0f", max), 5, 45);
        g.drawString(String.format("%.0f", min), 5, 280);
        g.dispose();
        return encode(image);
    }

    /** A square icon: a solid colour from the name and its initial. */
    static byte[] icon(String name, int size) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = graphics(image);
        g.setColor(Color.getHSBColor((name.hashCode() & 0xFF) / 255f, 0.6f, 0.8f));
        g.fillOval(0, 0, size, size);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size / 2));
        g.drawString(name.substring(0, 1).toUpperCase(), size / 3, size * 2 / 3);
        g.dispose();
        return encode(image);
    }
}
