package util;

import java.util.Calendar;

/**
 * The winter-sports season, which switches the Dutch menus: November up to and including April.
 */
public final class SeasonChecker {
  private SeasonChecker() {
  }

  public static boolean isWinter(Calendar date) {
    int month = date.get(Calendar.MONTH);
    return month >= Calendar.NOVEMBER || month <= Calendar.APRIL;
  }
}
