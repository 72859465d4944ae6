// Stand-in for the server platform's server (com.zoho.mickey.startup.MEServer): startServer brings the
// program up in the order conf/startup.conf lists its parts - the database (RelationalAPI connects to
// PostgreSQL and creates the schema), the start-up hooks, the module start-up processors, the
// services, the web server with the servlets, filters and REST API handlers, the periodic tasks and the
// message listeners - and then publishes "startupNotification"; shutDown stops what was started, in
// reverse order. A database that cannot be reached is handed, as a ServerFailureException, to the
// program's database start-up check (MickeyErrorAndDBChecks): it works out the cause, shows it on the
// maintenance page and watches for the database to come back.
package com.zoho.mickey.startup;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.ServerFailureException;
import com.adventnet.mfw.StartupSettings;
import com.adventnet.mfw.WebServer;
import com.adventnet.mfw.message.MessageListener;
import com.adventnet.mfw.message.Messenger;
import com.adventnet.mfw.modulestartup.ModuleStartStopProcessor;
import com.adventnet.mfw.service.Service;
import com.adventnet.mfw.service.ServiceUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.start.checks.MickeyErrorAndDBChecks;
import com.adventnet.start.checks.PgsqlErrorHandler;
import com.adventnet.start.checks.StartupCheckHandler;
import com.adventnet.start.opm.StartupHandlerUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MEServer {
	private static final Logger LOGGER = Logger.getLogger(MEServer.class.getName());
	/** The failure code of a database that cannot be reached: none of the framework's own codes, so the check works out the cause. */
	private static final int DATABASE_FAILURE = 10001;

	private final List<String[]> startedServices = new ArrayList<>();
	private final List<Service> services = new ArrayList<>();
	private final List<ModuleStartStopProcessor> processors = new ArrayList<>();
	private final WebServer webServer = new WebServer();
	private ScheduledExecutorService tasks;

	private static Object create(String className) throws Exception {
		return Class.forName(className).getDeclaredConstructor().newInstance();
	}

	/** The named method (no arguments) of the object as a task: the framework's schedule of a class by method name. */
	private static Runnable method(Object target, String name) {
		return () -> {
			try {
				target.getClass().getMethod(name).invoke(target);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		};
	}

	private static boolean hasGetInstance(Class<?> c) {
		try {
			return java.lang.reflect.Modifier.isStatic(c.getMethod("getInstance").getModifiers());
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	public void startServer(Properties startupNotifyProps) throws Throwable {
		String home = System.getProperty("server.home", ".");
		try {
			RelationalAPI.initialize(new File(home, "conf").getPath());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Database connection failed", e);
			ServerFailureException failure = new ServerFailureException(DATABASE_FAILURE, e.getMessage());
			failure.initCause(e);
			if (StartupHandlerUtil.getInstance().isPgsql()) {
				PgsqlErrorHandler.getInstance().parseCommandAndLogsOutput();
			}
			StartupCheckHandler.getInstance().showMaintanenceModePage(new MickeyErrorAndDBChecks(failure));
			return;
		}
		LOGGER.info("Database connected");

		List<ServerStartupHooks> hooks = new ArrayList<>();
		for (String[] h : StartupSettings.get("hook")) {
			ServerStartupHooks hook = (ServerStartupHooks) create(h[1]);
			hook.preStartServer();
			hooks.add(hook);
		}
		for (String[] p : StartupSettings.get("processor")) {
			ModuleStartStopProcessor processor = (ModuleStartStopProcessor) create(p[1]);
			processor.initialize();
			processor.preStartProcess();
			processors.add(processor);
		}
		for (String[] s : StartupSettings.get("service")) {
			Service service = (Service) create(s[1]);
			service.create(DataAccess.constructDataObject());
			service.start();
			services.add(service);
			startedServices.add(s);
			ServiceUtil.register(s[0], service);
			LOGGER.info("Service " + s[0] + " started");
		}

		String address = System.getProperty("webserver.address", "127.0.0.1");
		int port = Integer.parseInt(System.getProperty("webserver.port", "18080"));
		webServer.start(address, port);
		LOGGER.info("Web server listening on http://" + address + ":" + port + "/");

		tasks = Executors.newScheduledThreadPool(2, r -> {
			Thread t = new Thread(r, "PeriodicTask");
			t.setDaemon(true);
			return t;
		});
		for (String[] t : StartupSettings.get("task")) {
			Object task = create(t[2]);
			schedule(t[0], Long.parseLong(t[1]), t.length > 3 ? method(task, t[3]) : task);
		}
		for (String[] r : StartupSettings.get("run")) {
			Class<?> c = Class.forName(r[1]);
			Object made = hasGetInstance(c) ? c.getMethod("getInstance").invoke(null) : create(r[1]);
			if (r.length > 2) {
				made = method(made, r[2]);
			}
			if (!(made instanceof Runnable)) {
				continue;
			}
			Thread t = new Thread((Runnable) made, r[0]);
			t.setDaemon(true);
			t.start();
		}
		for (String[] r : StartupSettings.get("instance")) {
			Thread t = new Thread(() -> {
				try {
					Class.forName(r[1]).getMethod("getInstance").invoke(null);
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Cannot make " + r[1], e);
				}
			}, r[0]);
			t.setDaemon(true);
			t.start();
		}
		for (String[] l : StartupSettings.get("listener")) {
			Messenger.subscribe(l[0], (MessageListener) create(l[1]), true, null);
		}
		for (ModuleStartStopProcessor processor : processors) {
			processor.postStartProcess();
		}
		for (ServerStartupHooks hook : hooks) {
			hook.postStartServer();
		}
		Messenger.publish("startupNotification", startupNotifyProps);
	}

	private void schedule(String name, long seconds, Object task) {
		Runnable run;
		if (task instanceof Runnable) {
			run = (Runnable) task;
		} else {
			Task t = (Task) task;
			run = () -> {
				try {
					t.executeTask(new TaskContext(-1L, null, null));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			};
		}
		tasks.scheduleWithFixedDelay(() -> {
			try {
				run.run();
			} catch (Throwable e) {
				LOGGER.log(Level.SEVERE, "Task " + name + " failed", e);
			}
		}, seconds, seconds, TimeUnit.SECONDS);
	}

	/** Stops the tasks, the web server, the processors and the services (last started first). */
	public void shutDown(boolean normal) {
		LOGGER.info("Shutting down (" + (normal ? "normal" : "after a failure") + ")");
		if (tasks != null) {
			tasks.shutdownNow();
		}
		Messenger.unsubscribeAll();
		try {
			webServer.stop();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Web server did not stop cleanly", e);
		}
		for (ModuleStartStopProcessor processor : processors) {
			try {
				processor.stopProcess();
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Processor " + processor.getClass().getName() + " did not stop cleanly", e);
			}
		}
		for (int i = services.size() - 1; i >= 0; i--) {
			String name = startedServices.get(i)[0];
			try {
				services.get(i).stop();
				services.get(i).destroy();
				LOGGER.info("Service " + name + " stopped");
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Service " + name + " did not stop cleanly", e);
			}
			ServiceUtil.unregister(name);
		}
		services.clear();
		startedServices.clear();
	}
}
