package json;

import com.google.gson.reflect.TypeToken;

/**
 * Creates a TypeAdapter for a requested type, given the Gson instance asking for it.
 */
public interface TypeAdapterFactory {
  /**
   * Returns a type adapter for {@code type}.
   */
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
