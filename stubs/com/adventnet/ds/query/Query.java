// Stand-in for the persistence platform's query type (com.adventnet.ds.query.Query).
package com.adventnet.ds.query;

import java.io.Serializable;

public interface Query extends Serializable, Cloneable {
	Object clone();
}
