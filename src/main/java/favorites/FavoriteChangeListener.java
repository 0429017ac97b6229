package favorites;

import com.jaldavia.app.location.JaldaViaLocation;

/**
 * Told when the user switches a place's favourite state (the favourite row of LocalWeatherFragment).
 */
public interface FavoriteChangeListener {
  void onFavoriteChanged(boolean enableFavorite, JaldaViaLocation location);
}
