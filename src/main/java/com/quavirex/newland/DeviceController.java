package com.quavirex.newland;

/**
 * The controller a connection helper holds for a connected reader.
 */
public interface DeviceController {
}
