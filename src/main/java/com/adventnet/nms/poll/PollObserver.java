/*
 * Remote callback through which collected values are delivered, either as a long, double or string
 * sample for a key and time, or as a CollectedInfo.
 */
package com.adventnet.nms.poll;

public interface PollObserver extends java.rmi.Remote {

   public void dataUpdate(String key,long time, long value)
     throws java.rmi.RemoteException;
   
   public void dataUpdate(String key,long time, double value)
     throws java.rmi.RemoteException;

   public void dataUpdate(String key,long time, String value)
     throws java.rmi.RemoteException;
   
   public void dataUpdate(CollectedInfo collectedInfo)
     throws java.rmi.RemoteException;
  }
