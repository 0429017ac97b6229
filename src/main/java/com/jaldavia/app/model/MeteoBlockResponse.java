/* The meteorologist's forecast block: a title and text, and the meteorologist's name and photo. */
package com.jaldavia.app.model;

/**
 * The private fields have no setters or constructor. The getters return null until a
 * reflection-based parser fills them.
 */
public class MeteoBlockResponse {
    private ForecastText forecast;
    private Meteorologist meteorologist;

    public ForecastText getForecast() {
        return forecast;
    }

    public Meteorologist getMeteorologist() {
        return meteorologist;
    }

    /**
     * A response without a forecast or meteorologist block makes the matching outer getter return
     * null, so callers check before reading the title, text, thumb or author.
     */
    public static class ForecastText {
        private String title;
        private String text;

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }
    }

    public static class Meteorologist {
        private String thumb;
        private String author;

        public String getThumb() {
            return thumb;
        }

        public String getAuthor() {
            return author;
        }
    }
}
