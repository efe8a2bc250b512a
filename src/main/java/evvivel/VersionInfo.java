/*
 * Exposes a fixed version code as a shared integer constant.
 */
package evvivel;

public class VersionInfo {

    public static final Integer versionCode = 99900;
}
