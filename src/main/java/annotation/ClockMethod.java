package annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks the method of a clock interface that reads the time (NanoClock, WallClock).
 */
@Target(ElementType.METHOD)
public @interface ClockMethod {
}
