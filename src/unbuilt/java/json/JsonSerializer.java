package json;

import java.lang.reflect.Type;

/**
 * Converts a T into a JsonElement tree, given its declared type and the serialization context.
 */
public interface JsonSerializer<T> {

  /**
   * Converts a value of type {@code T} into a JSON element.
   *
   * @param src the value being serialized
   * @param typeOfSrc the type of the value
   * @param context the serialization context
   * @return the JSON element representing {@code src}
   */
  public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
