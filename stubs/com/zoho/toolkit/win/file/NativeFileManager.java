// Stand-in for the platform's native file toolkit (com.zoho.toolkit.win.file.NativeFileManager):
// getProcessesUsing lists the processes that hold the file open, read from /proc/<pid>/fd where the
// system has /proc (the Windows Restart Manager query of the original has no counterpart here).
package com.zoho.toolkit.win.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

public class NativeFileManager {
	private NativeFileManager() {
	}

	public static final class Process {
		private final String name;
		private final int pid;

		Process(String name, int pid) {
			this.name = name;
			this.pid = pid;
		}

		public String name() {
			return name;
		}

		public int pid() {
			return pid;
		}
	}

	public static Set<Process> getProcessesUsing(Path file) throws IOException {
		Set<Process> result = new HashSet<>();
		Path target = file.toRealPath();
		File[] procs = new File("/proc").listFiles((d, n) -> n.matches("\\d+"));
		if (procs == null) {
			return result;
		}
		for (File proc : procs) {
			File[] fds = new File(proc, "fd").listFiles();
			if (fds == null) {
				continue;
			}
			for (File fd : fds) {
				try {
					if (Files.readSymbolicLink(fd.toPath()).equals(target)) {
						String name = new String(Files.readAllBytes(new File(proc, "comm").toPath()), StandardCharsets.UTF_8).trim();
						result.add(new Process(name, Integer.parseInt(proc.getName())));
						break;
					}
				} catch (IOException | UnsupportedOperationException e) {
					// the descriptor closed meanwhile, or belongs to another user
				}
			}
		}
		return result;
	}
}
