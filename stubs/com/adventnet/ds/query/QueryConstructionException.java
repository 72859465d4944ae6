// Stand-in for the persistence platform's query error (com.adventnet.ds.query.QueryConstructionException).
package com.adventnet.ds.query;

public class QueryConstructionException extends Exception {
	public QueryConstructionException(String message) {
		super(message);
	}

	public QueryConstructionException(String message, Throwable cause) {
		super(message, cause);
	}
}
