/*
 * Kinds of change block; DiffUtil only acts on CHANGE, DELETE and INSERT.
 */
package com.adventnet.ncm.diff.changes;

/**
* Delta type
*/
public enum DeltaType {
	CHANGE, DELETE, INSERT, EQUAL
}
