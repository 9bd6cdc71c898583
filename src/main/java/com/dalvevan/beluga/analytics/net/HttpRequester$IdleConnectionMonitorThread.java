package com.dalvevan.beluga.analytics.net;

import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ClientConnectionManager;

/**
 * Every 5 seconds, closes expired connections and those idle for more than 15 seconds.
 */
public class HttpRequester$IdleConnectionMonitorThread extends Thread
{
  private final ClientConnectionManager connectionManager;
  private volatile boolean shutdownRequested;

  public HttpRequester$IdleConnectionMonitorThread(ClientConnectionManager connectionManager)
  {
    this.connectionManager = connectionManager;
  }

  @Override
  public void run()
  {
    try {
      while (!this.shutdownRequested)
        synchronized (this) {
          wait(5000L);

          this.connectionManager.closeExpiredConnections();

          this.connectionManager.closeIdleConnections(15L, TimeUnit.SECONDS);
        }
    }
    catch (InterruptedException ex) {
    }
  }

  /**
   * Setting the volatile flag and notifying wakes the wait, so the loop ends after at most one
   * more pass.
   */
  public void shutdown() {
    this.shutdownRequested = true;
    synchronized (this) {
      notifyAll();
    }
  }
}
