package checks;

public class Preconditions2 {
  /**
   * Throws IllegalStateException carrying the message when the expression is false.
   */
  public static void checkState(boolean expression, String message) {
    if (!expression) {
      throw new IllegalStateException(message);
    }
  }
}
