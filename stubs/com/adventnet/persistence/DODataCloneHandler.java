// Stand-in for the persistence platform's DODataCloneHandler (com.adventnet.persistence): the handler that a
// DataObject's dataClone(handler) is given; this layer clones no DataObject data through one, so it has no members.
package com.adventnet.persistence;

public interface DODataCloneHandler {
}
