// Stand-in for the module framework's start-up processor (com.adventnet.mfw.modulestartup.ModuleStartStopProcessor):
// the start calls initialize and preStartProcess before the services start, postStartProcess after
// they started, and stopProcess when the program stops.
package com.adventnet.mfw.modulestartup;

public interface ModuleStartStopProcessor {
	void initialize() throws Exception;

	void preStartProcess() throws Exception;

	void postStartProcess() throws Exception;

	void stopProcess() throws Exception;
}
