/*
 * Wraps one topology change (an update type plus a Vector of ManagedObjects) and answers questions
 * about it. The old and new objects are read by position from the Vector, and which position
 * applies depends on the type: "Added", "Deleted", or anything else. getModifiedPropertyKeys
 * relies on those getters. It compares the two objects' property sets and caches the resulting key
 * list, so later calls reuse the first result.
 */
package com.adventnet.nms.topodb;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class TopoNotificationEvent implements Serializable
{
    private String type = null;
    private ManagedObject oldMO = null;
    private ManagedObject newMO = null;
    /**
     * Index 0 holds the current object (or the removed one for "Deleted"); for types other than
     * "Added" and "Deleted", index 1 holds the previous version.
     */
    private Vector objects = null;
    /**
     * Cached result of getModifiedPropertyKeys; it stays null until the first call.
     */
    private Vector keys = null;

    public TopoNotificationEvent(String type, Vector objects) {
        this.type = type;
        this.objects = objects;
    }
    public String getUpdateType() {
        return type;
    }
    public void setUpdateType(String type) {
        this.type = type;
    }
    public ManagedObject getObserverObject() {
        // Index 0 is returned whatever the update type is.
        return (ManagedObject)objects.elementAt(0);
    }
    public ManagedObject getOldManagedObject() {
        // "Deleted" takes the old object from index 0 and "Added" has none, so it stays null;
        // every other type reads index 1.
        if (oldMO == null) {
            if (type.equals("Deleted"))
                oldMO = (ManagedObject)objects.elementAt(0);
            else if (!type.equals("Added"))
                oldMO = (ManagedObject)objects.elementAt(1);
        }
        return oldMO;
    }
    public ManagedObject getNewManagedObject() {
        if (newMO == null) {
            // For "Deleted" there is no new object, so newMO stays null.
            if (!type.equals("Deleted")) {
                newMO = (ManagedObject)objects.elementAt(0);
            }
        }
        return newMO;
    }
    /**
     * Returns a clone of the cached list, so callers can change it without affecting later calls.
     */
    public Vector getModifiedPropertyKeys() {
        if (keys == null) {
            // Both getters must run first because the code below reads the oldMO and newMO fields
            // directly.
            getOldManagedObject();
            getNewManagedObject();

            // When only one side exists (Added or Deleted), every property key of that side counts
            // as modified.
            if (newMO == null) {
                keys = getKeys(oldMO);
                return (Vector)keys.clone();
            }
            if (oldMO == null) {
                keys = getKeys(newMO);
                return (Vector)keys.clone();
            }

            // Example: old {a=1,b=2} and new {a=1,c=3}. Key a matches and is dropped from both
            // sets. Key b is missing from new, so it is added. Key c is left in newProp and is
            // added below, giving [b, c].
            keys = new Vector();

            Properties oldProp = oldMO.getProperties();
            Properties newProp = newMO.getProperties();
            String key = null;
            Enumeration oldKeys = oldProp.propertyNames();
            while (oldKeys.hasMoreElements()) {
                key = (String)oldKeys.nextElement();
                String value = newProp.getProperty(key);
                if (value != null) {
                    if (checkForValueChange(oldProp.getProperty(key),value))
                    {
                        keys.addElement(key); // the value is changed so add the key.
                        newProp.remove(key);  // the key is handled, remove it from newProp
                        oldProp.remove(key);  // the key is handled, remove it from oldProp
                    }
                    else
                    {
                        newProp.remove(key);  // if the prop is not modified remove it from newProp
                        oldProp.remove(key);  // if the prop is not modified remove it from oldProp
                    }
                }
                else
                {
                    keys.addElement(key); // the key is removed add that as the new value is not there.
                    newProp.remove(key);
                    oldProp.remove(key);
                }

            }
            // Any keys still left in either set were not matched in the loop, so they are reported
            // as changed.
            Enumeration oldKeys1 = oldProp.propertyNames();
            while (oldKeys1.hasMoreElements()) {
                keys.addElement(oldKeys1.nextElement());
            }
            Enumeration newKeys = newProp.propertyNames();
            while (newKeys.hasMoreElements()) {
                keys.addElement(newKeys.nextElement());
            }
        }
        return (Vector)keys.clone();
    }

    private Vector getKeys(ManagedObject obj) {
        // Stays null when obj is null.
        Vector retKeys = null;
        if (obj != null) {
            retKeys = new Vector();
            Properties p = obj.getProperties();
            Enumeration en = p.propertyNames();
            while (en.hasMoreElements()) {
                retKeys.addElement((String)en.nextElement());
            }
        }
        return retKeys;
    }
    private boolean checkForValueChange(String oldVal, String newVal) {
        // Plain equals comparison, so oldVal must not be null.
        if (!oldVal.equals(newVal))
            return true;
        else
            return false;
    }
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Uses the new object's name when there is one, otherwise the old one's, so "Deleted"
        // events still show a name.
        sb.append(this.getClass().getName() + " with " + type);
        sb.append(" for the ManagedObject ");
        if (getNewManagedObject() != null) {
            sb.append(newMO.getName());
        }
        else if (getOldManagedObject() != null) {
            sb.append(oldMO.getName());
        }
        return sb.toString();
    }
}
