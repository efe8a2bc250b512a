package app.bridge;

import com.facebook.react.bridge.WritableMap;

/**
 * Implemented by objects that can be passed to React Native as a map.
 */
public interface MapConvertible {
  /** Returns a WritableMap representation of the instance. */
  WritableMap toMap();

  /** Returns a text description of the instance. */
  String describe();
}
