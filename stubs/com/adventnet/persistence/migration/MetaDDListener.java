// Stand-in for the persistence platform's hook on changes of its own meta tables
// (com.adventnet.persistence.migration.MetaDDListener): lets every change through.
package com.adventnet.persistence.migration;

public class MetaDDListener extends DefaultDDChangeListener {
}
