package json;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

/**
 * A strategy for resolving number objects during JSON deserialization.
 *
 */
public interface ToNumberStrategy {

  /**
   * Returns a number based on the current {@code in} state.
   *
   * @param in  Json reader to read the number from
   * @throws IOException Could be thrown by {@code in} during reading
   */
  public Number readNumber(JsonReader in) throws IOException;
}
