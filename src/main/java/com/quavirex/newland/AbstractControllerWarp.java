package com.quavirex.newland;

/**
 * Base of the reader connection helpers: connects the reader, builds its controller and reports
 * whether the controller is alive.
 */
public abstract class AbstractControllerWarp {

  public abstract void connectDevice();

  public abstract void initController();

  public abstract void disconnect();

  public abstract DeviceController getController();

  public abstract boolean isControllerAlive();
}
