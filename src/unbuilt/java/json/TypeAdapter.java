package json;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import jsontree.JsonTreeReader;
import jsontree.JsonTreeWriter;

/**
 * Subclasses supply read and write. The final helpers map strings, readers, writers and trees onto
 * those two methods.
 */
public abstract class TypeAdapter<T> {

  /**
   * Converts {@code value} to a JSON document and writes it to {@code out}.
   *
   * @param out the stream to write JSON to
   * @param value the Java object to convert. May be null.
   */
  public abstract void write(JsonWriter out, T value) throws IOException;

  /**
   * Converts {@code value} to a JSON document and returns it as a JSON tree.
   */
  public final JsonElement toJsonTree(T value) {
    try {
      JsonTreeWriter jsonWriter = new JsonTreeWriter();
      write(jsonWriter, value);
      return jsonWriter.getResult();
    } catch (IOException e) {
      // toJsonTree declares no checked exception, so an IOException from write is rethrown wrapped
      // in JsonIOException.
      throw new JsonIOException(e);
    }
  }

  /**
   * Converts {@code value} to a JSON document.
   *
   * @param value the Java object to convert. May be null.
   */
  public final String toJson(T value) {
    StringWriter stringWriter = new StringWriter();
    try {
      toJson(stringWriter, value);
    } catch (IOException e) {
      throw new AssertionError(e); // No I/O writing to a StringWriter.
    }
    return stringWriter.toString();
  }

  /**
   * Converts {@code value} to a JSON document, and writes it to {@code out}.
   *
   * @param out the writer to which the JSON representation is written
   * @param value the Java object to convert. May be null.
   */
  public final void toJson(Writer out, T value) throws IOException {
    // No flush or close here. out stays open and belongs to the caller.
    write(new JsonWriter(out), value);
  }

  /**
   * Converts the JSON document in {@code in} to a Java object.
   *
   * @param in Json reader to read the JSON from
   * @return the converted Java object. May be null.
   * @throws IOException   if reading from {@code in} throws
   */
  public abstract T read(JsonReader in) throws IOException;

  /**
   * Returns a type adapter that reads and writes JSON nulls itself and passes
   * all other values to this adapter.
   */
  public final TypeAdapter<T> nullSafe() {
    return new TypeAdapter<T>() {
      @Override
      public void write(JsonWriter out, T value) throws IOException {
        // The wrapped adapter's write is never handed null.
        if (value == null) {
          out.nullValue();
        } else {
          TypeAdapter.this.write(out, value);
        }
      }

      @Override
      public T read(JsonReader reader) throws IOException {
        // The null token is consumed before returning, so the reader is past it. The wrapped read
        // never sees a JSON null.
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          return null;
        }
        return TypeAdapter.this.read(reader);
      }
    };
  }

  /**
   * Converts a JSON document in {@code json} to a Java object.
   *
   * @param json the JSON document to convert
   * @return the converted Java object. May be null.
   */
  public final T fromJson(String json) throws IOException {
    // Still declares IOException, because it delegates to fromJson(Reader).
    return fromJson(new StringReader(json));
  }

  /**
   * Converts the JSON document in {@code in} to a Java object.
   *
   * @param in the JSON document to convert
   * @return the converted Java object. May be null.
   */
  public final T fromJson(Reader in) throws IOException {
    return read(new JsonReader(in));
  }

  /**
   * Converts the JSON element into a Java object.
   *
   * @param jsonElement the JSON element to convert
   * @return the converted Java object. May be null.
   */
  public final T fromJsonTree(JsonElement jsonElement) {
    try {
      return read(new JsonTreeReader(jsonElement));
    } catch (IOException e) {
      // Same wrapping as toJsonTree: this method declares no checked exception.
      throw new JsonIOException(e);
    }
  }
}
