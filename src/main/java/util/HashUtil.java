/*
 * Combines several ints or object hash codes into one int, using the same multiply-by-31 scheme as
 * java.util.Arrays.hashCode, with null objects counting as 0.
 */
package util;

public class HashUtil
{

  public static int hashPair(int key1, int key2)
  {
    // Example: keys 2 and 3 give (31+2)*31+3 = 1026. Overflow wraps silently, as int arithmetic
    // does.
    int result = 31 + key1;
    result = 31 * result + key2;
    return result;
  }

  public static int hashSixInts(int key1, int key2, int key3, int key4, int key5, int key6)
  {
    int result = 31 + key1;
    result = 31 * result + key2;
    result = 31 * result + key3;
    result = 31 * result + key4;
    result = 31 * result + key5;
    result = 31 * result + key6;
    return result;
  }

  public static int hashPairObjects(Object obj1, Object obj2)
  {
    // A null argument hashes as 0, so it collides with any object whose hash code is 0.
    int key1 = obj1 != null ? obj1.hashCode() : 0;
    int key2 = obj2 != null ? obj2.hashCode() : 0;
    return hashPair(key1, key2);
  }

  public static int hashSixObjects(Object obj1,
                                   Object obj2,
                                   Object obj3,
                                   Object obj4,
                                   Object obj5,
                                   Object obj6)
  {
    int key1 = obj1 != null ? obj1.hashCode() : 0;
    int key2 = obj2 != null ? obj2.hashCode() : 0;
    int key3 = obj3 != null ? obj3.hashCode() : 0;
    int key4 = obj4 != null ? obj4.hashCode() : 0;
    int key5 = obj5 != null ? obj5.hashCode() : 0;
    int key6 = obj6 != null ? obj6.hashCode() : 0;

    return hashSixInts(key1, key2, key3, key4, key5, key6);
  }

}
