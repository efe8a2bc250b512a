/*
 * Throws IllegalStateException carrying the given message whenever the checked condition is false.
 */
package checks;

public class Preconditions {
  public static void checkState(boolean expression, String message) {
    if (!expression) {
      throw new IllegalStateException(message);
    }
  }
}
