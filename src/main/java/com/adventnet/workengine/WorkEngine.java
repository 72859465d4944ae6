package com.adventnet.workengine;

import com.adventnet.workengine.evaluator.RuleEvaluator;
import com.adventnet.workengine.message.WorkFlowMessage;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs named workflows: each workflow is an ordered list of steps, each step a Task or a
 * RuleEvaluator class; a rule that answers false ends the run there. The workflows of an engine
 * are read from the resource workengine/&lt;engine name&gt;.properties:
 * <pre>
 * &lt;workflow&gt;.type=TopoFilter
 * &lt;workflow&gt;.steps=com.x.FirstTask,com.x.SomeRule,com.x.SecondTask
 * &lt;workflow&gt;.&lt;step index&gt;.&lt;constant&gt;=value   (the task constants of one step)
 * </pre>
 */
public class WorkEngine {
	private static final Logger LOGGER = Logger.getLogger(WorkEngine.class.getName());
	private final String name;
	private final Properties definitions = new Properties();
	private final ExecutorService background;

	public WorkEngine(String name) throws WorkEngineException {
		this.name = name;
		String resource = "workengine/" + name + ".properties";
		try (InputStream in = WorkEngine.class.getClassLoader().getResourceAsStream(resource)) {
			if (in != null) {
				definitions.load(in);
			}
		} catch (Exception ex) {
			throw new WorkEngineException("Cannot read the workflows of engine " + name + " from " + resource, ex);
		}
		background = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "WorkEngine-" + name);
			t.setDaemon(true);
			return t;
		});
	}

	/** The names of the workflows whose type is the given one, in name order. */
	public List getWorkFlowNamesByType(String type) throws WorkEngineException {
		List<String> names = new ArrayList<String>();
		for (String key : definitions.stringPropertyNames()) {
			if (key.endsWith(".type") && type.equals(definitions.getProperty(key))) {
				names.add(key.substring(0, key.length() - ".type".length()));
			}
		}
		java.util.Collections.sort(names);
		return names;
	}

	/** Makes the message run the named workflow next. */
	public void initWorkFlowMessage(String workFlowName, WorkFlowMessage msg) throws WorkEngineException {
		if (definitions.getProperty(workFlowName + ".steps") == null) {
			throw new WorkEngineException("No workflow named " + workFlowName + " in engine " + name);
		}
		msg.setWorkFlowName(workFlowName);
	}

	public WorkFlowMessage executeWorkFlow(WorkFlowMessage msg) throws WorkFlowExecutionException {
		String workFlowName = msg.getWorkFlowName();
		String steps = workFlowName == null ? null : definitions.getProperty(workFlowName + ".steps");
		if (steps == null) {
			throw new WorkFlowExecutionException("The message was not initialised for a workflow of engine " + name, null);
		}
		String[] classes = steps.split(",");
		for (int i = 0; i < classes.length; i++) {
			String cls = classes[i].trim();
			if (cls.isEmpty()) {
				continue;
			}
			Object step;
			try {
				step = Class.forName(cls).getDeclaredConstructor().newInstance();
			} catch (Exception ex) {
				throw new WorkFlowExecutionException("Cannot create step " + cls + " of workflow " + workFlowName, ex);
			}
			if (step instanceof RuleEvaluator && !((RuleEvaluator) step).evaluateRule(msg.getObjectStore())) {
				LOGGER.log(Level.FINE, "Workflow {0} ends at rule {1}", new Object[]{workFlowName, cls});
				break;
			}
			if (step instanceof Task) {
				try {
					((Task) step).executeTask(new TaskContext(msg, workFlowName, stepConstants(workFlowName, i)));
				} catch (TaskExecutionException ex) {
					throw new WorkFlowExecutionException("Task " + cls + " of workflow " + workFlowName + " failed", ex);
				}
			}
		}
		return msg;
	}

	/** Runs the workflow as a unit of its own; the tasks write through their own persistence calls. */
	public WorkFlowMessage executeWorkFlowInNewTransaction(WorkFlowMessage msg) throws WorkFlowExecutionException {
		return executeWorkFlow(msg);
	}

	/** Runs the workflow in the background and tells the listener when it has ended. */
	public void executeWorkFlowInNewTransaction(final WorkFlowMessage msg, final WorkFlowResultListener listener) {
		background.submit(() -> {
			try {
				executeWorkFlow(msg);
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "Workflow " + msg.getWorkFlowName() + " failed", ex);
			} finally {
				listener.notifyListener(new WorkFlowEvent(msg));
			}
		});
	}

	private Properties stepConstants(String workFlowName, int index) {
		Properties constants = new Properties();
		String prefix = workFlowName + "." + index + ".";
		for (String key : definitions.stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				constants.setProperty(key.substring(prefix.length()), definitions.getProperty(key));
			}
		}
		return constants;
	}
}
