// Stand-in for the module framework's message receiver (com.adventnet.mfw.message.MessageListener).
package com.adventnet.mfw.message;

public interface MessageListener {
	void onMessage(Object message);
}
