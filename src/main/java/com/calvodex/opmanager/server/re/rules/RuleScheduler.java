package com.calvodex.opmanager.server.re.rules;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs rule evaluations one after another on a background thread. */
public class RuleScheduler {
	private static final RuleScheduler INSTANCE = new RuleScheduler();

	private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "RuleScheduler");//No I18N
		t.setDaemon(true);
		return t;
	});

	public static RuleScheduler getInstance() {
		return INSTANCE;
	}

	/** Queues the evaluation to run as soon as the ones before it are done. */
	public void scheduleNow(Runnable evaluation) {
		executor.submit(evaluation);
	}
}
