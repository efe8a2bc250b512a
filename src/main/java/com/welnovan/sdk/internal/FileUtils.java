package com.welnovan.sdk.internal;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File helpers used in the sdk.
 */
public class FileUtils {

  /**
   * Reads the whole content of a file.
   *
   * @param file The file to read.
   * @return The bytes of the file.
   * @throws IOException If the file does not exist or can not be read.
   */
  public static byte[] readFileToByteArray(File file) throws IOException {
    return Files.readAllBytes(file.toPath());
  }

}
