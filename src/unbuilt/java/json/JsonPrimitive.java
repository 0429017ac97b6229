/*
 * Wraps a single JSON scalar held as a Boolean, Number or String and converts between these on
 * request. Numbers stored as strings are read through LazilyParsedNumber, so the as-value methods
 * work on either form. equals and hashCode compare integral numbers by their long value and other
 * numbers by their double value.
 */
package json;

import java.math.BigInteger;

import com.google.gson.internal.LazilyParsedNumber;
import jsonutil.Preconditions;

/**
 * A JSON primitive value, holding a String, a Number or a Boolean.
 *
 */
public final class JsonPrimitive extends JsonElement {
  private final Object value;

  public JsonPrimitive(Boolean bool) {
    value = Preconditions.checkNotNull(bool);
  }

  public JsonPrimitive(Number number) {
    value = Preconditions.checkNotNull(number);
  }

  public JsonPrimitive(String string) {
    value = Preconditions.checkNotNull(string);
  }

  /**
   * returns true if the primitive can be converted to a long primitively
   * (using the downcast operator)
   */
  private static boolean isIntegral(JsonPrimitive primitive) {
    if (!(primitive.value instanceof Number)) {
      return false;
    }
    Number number = (Number) primitive.value;
    // Double, Float and other Number types are not integral and fall through to the double
    // comparison in equals.
    return number instanceof BigInteger
           || number instanceof Long
           || number instanceof Integer
           || number instanceof Short
           || number instanceof Byte;
  }

  public boolean isString() {
    return value instanceof String;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    JsonPrimitive other = (JsonPrimitive) obj;
    if (value == null) {
      return other.value == null;
    }
    if (isIntegral(this) && isIntegral(other)) {
      // Integer 1 and Long 1L are equal here even though their boxed types differ.
      return numberValue().longValue() == other.numberValue().longValue();
    }
    if (value instanceof Number && other.value instanceof Number) {
      double a = this.numberValue().doubleValue();
      double b = other.numberValue().doubleValue();
      // Reached when at least one side is non-integral, so Integer 1 equals Double 1.0, and NaN
      // equals NaN, which == alone would reject.
      return a == b || (Double.isNaN(a) && Double.isNaN(b));
    }
    // Strings and booleans compare by their own equals, so the string "1" never equals the number
    // 1.
    return value.equals(other.value);
  }

  @Override
  public int hashCode() {
    if (value == null) {
      return 31;
    }
    if (isIntegral(this)) {
      long value = numberValue().longValue();
      // Folds the 64-bit value into 32 bits the same way Long.hashCode does.
      return (int) (value ^ (value >>> 32));
    }
    if (value instanceof Number) {
      long value = Double.doubleToLongBits(numberValue().doubleValue());
      return (int) ((value >>> 32) ^ value);
    }
    return value.hashCode();
  }

  public boolean asBooleanValue() {
    if (isBoolean()) {
      return (Boolean) value;
    }
    // Check to see if the value as a String is "true" in any case.
    return Boolean.parseBoolean(stringValue());
  }

  public double asDoubleValue() {
    return isNumber() ? numberValue().doubleValue() : Double.parseDouble(stringValue());
  }

  public int asIntValue() {
    // A stored number is converted directly, e.g. 3.9 gives 3; otherwise the string form is
    // parsed, and a non-numeric string or a boolean throws NumberFormatException.
    return isNumber() ? numberValue().intValue() : Integer.parseInt(stringValue());
  }

  public long asLongValue() {
    return isNumber() ? numberValue().longValue() : Long.parseLong(stringValue());
  }

  public Number numberValue() {
    // Wrapping a string defers parsing until a value is read from it; a boolean value fails the
    // cast.
    return value instanceof String ? new LazilyParsedNumber((String) value) : (Number) value;
  }

  public String stringValue() {
    if (isNumber()) {
      return numberValue().toString();
    }
    if (isBoolean()) {
      return ((Boolean) value).toString();
    }
    return (String) value;
  }

  public boolean isBoolean() {
    return value instanceof Boolean;
  }

  public boolean isNumber() {
    return value instanceof Number;
  }
}
