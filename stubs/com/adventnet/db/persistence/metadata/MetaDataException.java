// Stand-in for the persistence platform's table-definition error (com.adventnet.db.persistence.metadata.MetaDataException).
package com.adventnet.db.persistence.metadata;

public class MetaDataException extends Exception {
	public MetaDataException(String message, Throwable cause) {
		super(message, cause);
	}
}
