// Stand-in for the management framework's default log user (com.adventnet.management.log.DefaultLogUser):
// a log user that is not configured in the logging settings; the file name is where such a user
// would write, left to java.util.logging here.
package com.adventnet.management.log;

public class DefaultLogUser extends LogUser {
	public DefaultLogUser(String name, int level, String fileName) {
		super(name, level);
	}
}
