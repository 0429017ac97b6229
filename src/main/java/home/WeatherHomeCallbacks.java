package home;

/**
 * Callbacks from the my-weather pages to the activity that hosts them.
 */
public final class WeatherHomeCallbacks {
  private WeatherHomeCallbacks() {
  }

  public interface Listener {
    /** Looks for the device location again and reloads the current-location page. */
    void refresh();
  }
}
