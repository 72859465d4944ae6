// Stand-in for the module framework's service life-cycle (com.adventnet.mfw.service.Service): the start
// calls create and start on each listed service in order, and stop and destroy in reverse order.
package com.adventnet.mfw.service;

import com.adventnet.persistence.DataObject;

public interface Service {
	void create(DataObject configuration) throws Exception;

	void start() throws Exception;

	void stop() throws Exception;

	void destroy() throws Exception;
}
