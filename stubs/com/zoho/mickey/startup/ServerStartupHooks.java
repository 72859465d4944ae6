// Stand-in for the server platform's start-up hooks (com.zoho.mickey.startup.ServerStartupHooks): MEServer
// calls preStartServer before it starts the services and postStartServer once the server is up, on each
// hook conf/startup.conf lists ("hook <name> <class>").
package com.zoho.mickey.startup;

public interface ServerStartupHooks {
	void preStartServer();

	void postStartServer();
}
