/*
 * Stores field values by name and gives each field name its own PropertyChangeSupport, so
 * listeners subscribe to single fields rather than the whole bean. setValue writes a non-null
 * value and fires a change event only to listeners registered under that same key. Adding or
 * removing a listener without a name applies it to every field name that already has a support
 * entry, so names registered later are not covered.
 */
package com.belnenia.rtq.client.tcp;

import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

public abstract class AbstractDataBean implements Serializable
{
  private static final int HASH_INIT_SIZE = 97;
  
  private PropertyChangeSupport changes = new PropertyChangeSupport(this);
  /**
   * Maps a field name to its PropertyChangeSupport; an entry is created on the first subscription
   * to that name and is never removed, even when its last listener goes.
   */
  private Hashtable changeSupportHash = new Hashtable(HASH_INIT_SIZE);
  private Hashtable valueHash = new Hashtable(HASH_INIT_SIZE);
  
  /**
   * Returns the live value table, so a caller writing through it bypasses setValue and no listener
   * is notified.
   */
  public Map getHash()
  {
    return valueHash;
  }
  
  /**
   * Covers only names already present in changeSupportHash; on a bean with no named subscriptions
   * yet this registers nothing.
   */
  public void addPropertyChangeListener(DataChangeListener listener)
  {
    if(listener == null) return;
    Enumeration propertyEnum = changeSupportHash.keys();
    while(propertyEnum.hasMoreElements())
    {
      addPropertyChangeListener((String)propertyEnum.nextElement(),listener);
    }
  }
  
  public void removePropertyChangeListener(DataChangeListener listener)
  {
    if(listener == null) return;
    Enumeration propertyEnum = changeSupportHash.keys();
    while(propertyEnum.hasMoreElements())
    {
      removePropertyChangeListener((String)propertyEnum.nextElement(),listener);
    }
  }
    
  public void addPropertyChangeListener(String propertyName,DataChangeListener listener)
  {
    if(listener == null) return;
    PropertyChangeSupport changes = null;
    // A null name falls back to the all-names form rather than to a bean-wide listener.
    if(propertyName == null)
    {
      addPropertyChangeListener(listener);
    }
    else
    {
      changes = (PropertyChangeSupport)changeSupportHash.get(propertyName);
      if(changes == null)
      {
        changeSupportHash.put(propertyName,(changes = new PropertyChangeSupport(this)));
      }
      changes.addPropertyChangeListener(listener);
    }
  }
  
  public void removePropertyChangeListener(String propertyName,DataChangeListener listener)
  {
    if(listener == null) return;
    PropertyChangeSupport changes = null;
    if(propertyName == null)
    {
      removePropertyChangeListener(listener);
    }
    else
    {
      changes = (PropertyChangeSupport)changeSupportHash.get(propertyName);
      if(changes == null) return;
      changes.removePropertyChangeListener(listener);
    }
  }
  
  public void addPropertyChangeListener(String[] propertyNames,DataChangeListener listener)
  {
    for(int i = 0;i < propertyNames.length;i++)
    {
      addPropertyChangeListener(propertyNames[i],listener);
    }
  }
  
  public void removePropertyChangeListener(String[] propertyNames,DataChangeListener listener)
  {
    for(int i = 0;i < propertyNames.length;i++)
    {
      removePropertyChangeListener(propertyNames[i],listener);
    }
  }
  
  protected void setValue(String fieldKey,Object value)
  {
    // Hashtable rejects null values, so nulls are dropped here and a field cannot be cleared
    // through this method.
    if(value == null) return;
    Object oldValue = valueHash.get(fieldKey);
    valueHash.put(fieldKey,value);
    PropertyChangeSupport changes = (PropertyChangeSupport)changeSupportHash.get(fieldKey);
    if (changes != null)
    {
      // PropertyChangeSupport fires nothing when old and new values are equal and non-null, so
      // re-setting the same value is silent.
      changes.firePropertyChange(fieldKey,oldValue,value);
    }  
  }
  
  protected Object getValue(String fieldKey)
  {
    return valueHash.get(fieldKey);
  }
}
