/*
 * Listener type accepted by AbstractDataBean for per-field subscriptions; it adds nothing to
 * PropertyChangeListener.
 */
package com.belnenia.rtq.client.tcp;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public interface DataChangeListener extends PropertyChangeListener
{
  public void propertyChange(PropertyChangeEvent evt);
}
