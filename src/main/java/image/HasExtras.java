package image;

import java.util.Map;

/**
 * Implemented by objects that carry a free-form map of extra data.
 */
public interface HasExtras {

    /**
     * Gets a map of miscellaneous extra data.
     */
    Map<String, Object> getExtras();
}
