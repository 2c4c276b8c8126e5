package com.quavirex.newland;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs reader operations in the background, one after another, in the order they are started.
 */
public class OperationTask {
  private static final OperationTask instance = new OperationTask();
  private final ExecutorService executor = Executors.newSingleThreadExecutor();

  public static OperationTask getInstance() {
    return instance;
  }

  public void start(Runnable runnable) {
    executor.execute(runnable);
  }
}
