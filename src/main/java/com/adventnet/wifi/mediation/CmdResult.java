package com.adventnet.wifi.mediation;

import com.adventnet.wifi.mediation.config.ConfigCommandResult;

/**
 * Holds the result of a single CLI Command or SNMP Set Operation.  This class acts a wrapper on the ConfigCommandResult.
 * <p>
 * A <code>CmdResult</code> embeds the status code <code>ConfigResult.SUCCESS</code> when the operation performed is successful.
 *
 * @see  ConfigResult#getAttributeResult()
 * @see  ConfigResult#getFailedResults()
 */

public class CmdResult {

    /**
     * Cast in the constructor; every getter reads through it, so a null argument gives a
     * NullPointerException on first use, not at construction.
     */
    private ConfigCommandResult result;
    /**
     * Stays 0 unless the result came from a list; ConfigResult sets the list position through
     * setIndex.
     */
    private int index = 0;

    /**
     * Takes Object but casts at once, so any argument that is not a ConfigCommandResult throws
     * ClassCastException here.
     */
    public CmdResult(Object result) {
        this.result = (ConfigCommandResult)result;
    }

    /**
     * Returns the executed Command String.
     * @return      Returns the executed CLI Command String.
     */
    public String getCommand() {
        // Returns the same value as getId; the command string and the operation ID are one field.
        return result.getId();
    }

    /**
     * Returns the index of this result in the List of CmdResults, if this holds
     * the <code>CmdResult</code> of a list of CLI Commands.
     * Index value will be zero in other cases.
     * @return      Returns the result index in a List of CmdResults.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Returns the operation ID.
     * @return   Returns the operation Identifier.
     */
    public String getId() {
        return result.getId();
    }

    /**
     * Returns the output obtained from performing the operation.
     * @return      Returns the result obtained after performing the operation.
     */
    public String getCommandOutput() {
        return result.getOutput();
    }

    /**
     * Returns the status of the configuration operation, one of the <code>ConfigResult</code> status codes.
     * @return        Returns the status of the configuration operation.
     */
    public int getStatus() {
        return result.getStatus();
    }

    /**
     * Indicates whether the configuration operation has been successful.
     * This signifies the operation has a <code>ConfigResult.SUCCESS</code> result.
     * @return      <code>true</code> if the configuration operation is applied successfully, else <code>false</code>.
     */
    public boolean isConfigured() {
        // Only SUCCESS counts; PARTIAL_SUCCESS, IN_PROGRESS and the other codes all give false.
        if (getStatus() == ConfigResult.SUCCESS) {
            return true;
        }

        return false;
    }

    /**
     * Returns the counter (index) of this operation among the set operations done while configuring
     * the Access Point.
     * @see  ConfigResult#getResult()
     * @see  ConfigResult#getErrorDescription()
     * @see  ConfigResult#getFailedResults()
     * @return      counter value of the operation
     */
    public int getCounter() {
        return result.getCounter();
    }

    /**
     * Returns the root-cause ID for this operation.
     * @return      RootCause error Id
     */
    public int getRootCauseID() {
        return result.getRootCauseId();
    }

    public String toString() {
        return result.toString();
    }
}
