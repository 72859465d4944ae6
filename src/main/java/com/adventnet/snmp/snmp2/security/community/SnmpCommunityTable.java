package com.adventnet.snmp.snmp2.security.community;

import com.adventnet.snmp.snmp2.SecurityModelEntry;
import com.adventnet.snmp.snmp2.SecurityModelTable;
import com.adventnet.utils.LogManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Implements <CODE>
 * SecurityModelTable</CODE> for the community based authentication model.
 * <p>
 * This class is required to store the
 * community entries. It uses a hashtable to store the ogbject entries.
 */


public class SnmpCommunityTable extends SecurityModelTable
    implements Serializable
{

    /**
     * Goes to the LogManager clients when any are registered, otherwise falls back to the console.
     */
    private static void logMessage(String message) {
        if (LogManager.getLogClients() != null) {
            LogManager.logMessage(message);
        } else {
            System.out.println(message);
        }
    }

    private static void logMessage(String message, int logLevel) {
        if (LogManager.getLogClients() != null) {
            LogManager.logMessage(message, logLevel);
        } else {
            System.out.println(message);
        }
    }

    private static void logInfoMessage(String message) {
        if (LogManager.getLogClients() != null) {
            LogManager.logInfoMessage(message);
        } else {
            System.out.println(message);
        }
    }

    /**
     * Errors fall back to standard error instead of standard output.
     */
    private static void logErrorMessage(String message) {
        if (LogManager.getLogClients() != null) {
            LogManager.logErrorMessage(message);
        } else {
            System.err.println(message);
        }
    }

    /**
     * Keys are String forms of the community index, built with the platform default charset as in
     * SnmpCommunityEntry.getKey.
     */
    private Hashtable commTable = new Hashtable();
    /**
     * A relative name, so the file lives in the process's working directory.
     */
    private static final String serUserFileName = "CommunityEntry.ser";




    /**
     * Gets entries in enumeration.
     */
    public Enumeration getEnumeration()
    {
        // Returns a live enumeration over the hashtable; changing the table while iterating can
        // give unpredictable results.
        return commTable.elements();
    }

    /**
     * Removes all entries in Community table.
     */
    public void removeAllEntries()
    {
        commTable.clear();;
    }

    /**
     * Adds the Community entry into the Community table.
     * communityName should be present in the <CODE>SnmpCommunityEntry</CODE> instance
     * to populate the table.
     *
     * @param  se  SnmpCommunityEntry
     * @return  true/false
     */
    public boolean addEntry(SecurityModelEntry se)
    {
        boolean success = false;
        if (se != null)
        {
            // The key is derived by the entry itself; an entry with no index yields a null key and
            // is not added.
            Object key = se.getKey();
            if (key != null)
            {
                SecurityModelEntry se1 = (SecurityModelEntry) commTable.get(key);
                // An existing entry under the same key is never replaced; adding a duplicate index
                // returns false and keeps the old entry.
                if (se1 == null)
                {
                    commTable.put(key, se);
                    success = true;
                }
            }
        }
        return success;
    }

    /**
     * Gets the Community entry from the table whose correponding
     * key value is passed.
     *
     * @param objKey Used for getting the entry
     * @return  community table entry
     */
    public SecurityModelEntry getEntry(Object objKey)
    {
        SnmpCommunityEntry se = null;
        if (objKey != null) {
            // Cast assumes only community entries were added; another entry type here throws a
            // ClassCastException.
            se = (SnmpCommunityEntry) commTable.get(objKey);
        }
        return se;
    }

    /**
     * Gets the Community entry from the table whose correponding
     * key value is passed. Community index is used as key to store the
     * community entries in the community table.
     *
     * @param  byteArray key value for table as byte array
     * @return returns the group entry
     */
    public SnmpCommunityEntry getEntry(byte[] byteArray)
    {
        SnmpCommunityEntry se = null;
        if (byteArray != null)
        {
            // Builds the key the same way the entry does, so a byte index maps to the same String
            // it was stored under.
            String key = new String(byteArray);
            se = (SnmpCommunityEntry) commTable.get(key);
        }

        return se;
    }

    /**
     * Removes the Community entry from the table whose correponding
     * key value is passed.
     *
     * @param byteArray key value for table as byte array
     */

    public boolean removeEntry(byte[] byteArray)
    {
        boolean success = false;
        if (byteArray != null)
        {
            // entries are keyed by the String form of the index
            if (commTable.remove(new String(byteArray)) != null)
            {
                success = true;
            }
        }

        return success;

    }


    /**
     * Removes the Community entry from the table whose correponding
     * key value is passed.
     *
     * @param   se SnmpCommunityEntry
     * @return  true/false
     */
    public boolean removeEntry(SecurityModelEntry se)
    {
        boolean ret = false;
        if (se != null)
        {
            Object key = se.getKey();
            // A null key makes Hashtable.remove throw NullPointerException, so an entry with no
            // index cannot be removed this way.
            SecurityModelEntry se1 = (SecurityModelEntry) commTable.remove(key);
            if (se1 != null)
            {
                ret = true;
            }
        }

        return ret;
    }



    /**
    * Function to serialize the Community User table to a file.
    * File Name used is "CommunityEntry.ser".
    */
    public void serialize()
    {
        FileOutputStream fos = null;
        try
        {
            // Overwrites any existing file on each call; an IOException is logged and the partly
            // written file may remain.
            fos = new FileOutputStream(serUserFileName);
            ObjectOutputStream obs = new ObjectOutputStream(fos);
            obs.writeObject(commTable);
            obs.flush();
            obs.close();
        } catch (IOException e)
        {
            logErrorMessage("Exception occured during serialization");
        } finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                } catch (IOException e)
                {
                }
            }
        }
    }


    /**
    * Function to deSerialize the Community table from "CommunityEntry.ser" 
    */
    public void deSerialize()
    {
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(serUserFileName);
            ObjectInputStream ois = new ObjectInputStream(fis);
            // Replaces the whole table with the file's content, dropping any entries added before;
            // on failure the current table is kept.
            commTable = (Hashtable) ois.readObject();
        } catch (FileNotFoundException e)
        {
            logErrorMessage("There is no serialized object");
        } catch (Exception e)
        {
            logErrorMessage("Exception occured during deSerialization");
        } finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                } catch (IOException e)
                {
                }
            }
        }
    }




    /**
     * Implements modify entry for this table.
     */
    public boolean modifyEntry(SecurityModelEntry entry)
    {
        // Entries cannot be modified through the table; callers must remove and add again.
        return false;
    }
    /**
     * Implements serialize for this table
     */

    public void serialize(ObjectOutputStream obs)
    {
        try
        {
            obs.writeObject(commTable);
        } catch (IOException e)
        {
            logErrorMessage("Error occured during serialization");
        }
    }
    /**
     * Implements deserialize for this table
     */

    public void deSerialize(ObjectInputStream ois)
    {
        try
        {
            // Replaces the current table entirely on success; a failure is only logged and the
            // table is left unchanged.
            commTable = (Hashtable) ois.readObject();
        } catch (Exception e)
        {
            logErrorMessage("Exception occured during deSerialization");
        }
    }

    /**
     *
     * Used to get <CODE>SnmpCommunityEntry</CODE> object.
     *
     * @param  ComName Community name used for getting entry
     * @return null if there is no <CODE>SnmpCommunityEntry</CODE> ojbect otherwise SnmpCommunityEntry object
     */
    public SnmpCommunityEntry getCommunityEntry(byte[] ComName)
    {
        SnmpCommunityEntry com = null;
        boolean found = false;
        SnmpCommunityEntry se;
        // Linear scan by community name, not by index key; the first match in hashtable order is
        // returned when names repeat.
        for (Enumeration e = getEnumeration(); e.hasMoreElements(); )
        {
            se = (SnmpCommunityEntry) e.nextElement();
            byte[] communityName = se.getCommunityName();
            // A null name argument matches the first entry whose name is also null.
            found = SnmpCommunityEntry.compare(ComName, communityName);
            if (found)
            {
                com = se;
                break;
            }
        }
        return com;
    }


    /**
     * This function is to implement the abstract method in SecurityModelTable
     * But addEntry(SecurityModelEntry se, String userName) will be of no use
     * so it prints a stack trace and returns false
     */
    public boolean addEntry(SecurityModelEntry se, String userName)
    {
        new Exception("No implementation found").printStackTrace();
        return false;
    }

}
