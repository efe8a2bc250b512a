package com.welnovan.sdk.internal;

import com.welnovan.sdk.logging.BlkiLog;

import java.io.Closeable;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Some basic methods that can be used in the sdk.
 */
public class Utils {


  /**
   * Close a Closeable without dealing with exceptions.
   *
   * @param closeable A class that is able to be closed. Maybe the IOException
   *                  is thrown.
   */
  public static void closeQuietly(Closeable closeable) {
    // A null resource is ignored, so callers can close resources that were never opened.
    if (closeable == null) return;

    try {
      closeable.close();
    } catch (IOException e) {
      BlkiLog.debug("We have trouble to close this. " + e.getMessage());
    }
  }

  /**
   * Disconnect a connection.
   *
   * @param connection A HttpUrlConnection.
   */
  public static void disconnectQuietly(HttpURLConnection connection) {
    if (connection == null) return;

    // Catches every exception, unlike closeQuietly, so cleanup paths never throw from here.
    try {
      connection.disconnect();
    } catch (Exception e) {
      BlkiLog.debug("We have trouble to disconnect this. " + e.getMessage());
    }
  }

}
