package com.obterex.sdk.internal;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * This class is to encapsulate the pending actions. Pending actions are those that are requested to
 * execute before authorization done. These actions will be applied after authorization is done.
 * 
 */
public final class PendingActions {

  private static final String LOG_TAG = PendingActions.class.getSimpleName();

  /**
   * A concurrent queue lets actions be added and polled from different threads without locking.
   * poll() returns null when the queue is empty.
   */
  private ConcurrentLinkedQueue<Action> queue;

  public PendingActions() {
    queue = new ConcurrentLinkedQueue<Action>();
  }

  public void add(Action act) {
    queue.add(act);
  }

  public void clear() {
    queue.clear();
  }

  public int size() {
    return queue.size();
  }

  public Action poll() {
    return queue.poll();
  }

  public interface Action {
    public void run();
  }
}
