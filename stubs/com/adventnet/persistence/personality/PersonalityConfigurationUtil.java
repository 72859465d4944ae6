// Stand-in for the persistence platform's personality definitions (com.adventnet.persistence.personality.PersonalityConfigurationUtil).
// A personality is a named group of tables read and written together: a dominant table and the tables that refer
// to it. They are declared in conf/schema.sql, one a line:
//   -- personality <name> <dominant table> <table> <table>? ...
// where a table marked '?' is optional (a dominant row need not have a row there), the others are mandatory.
package com.adventnet.persistence.personality;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PersonalityConfigurationUtil {
	private static Map<String, List<String>> tables;
	private static Map<String, List<String>> mandatory;

	private PersonalityConfigurationUtil() {
	}

	private static synchronized void load() {
		if (tables != null) {
			return;
		}
		tables = new LinkedHashMap<>();
		mandatory = new LinkedHashMap<>();
		String text;
		try (InputStream in = PersonalityConfigurationUtil.class.getClassLoader().getResourceAsStream("conf/schema.sql")) {
			text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read conf/schema.sql", e);
		}
		for (String line : text.split("\n")) {
			String[] w = line.trim().split("\\s+");
			if (w.length < 4 || !"--".equals(w[0]) || !"personality".equals(w[1])) {
				continue;
			}
			List<String> all = new ArrayList<>();
			List<String> must = new ArrayList<>();
			for (int i = 3; i < w.length; i++) {
				boolean optional = w[i].endsWith("?");
				String t = optional ? w[i].substring(0, w[i].length() - 1) : w[i];
				all.add(t);
				if (!optional) {
					must.add(t);
				}
			}
			tables.put(w[2].toLowerCase(), all);
			mandatory.put(w[2].toLowerCase(), must);
		}
	}

	private static List<String> of(boolean mandatoryOnly, String personality) {
		load();
		List<String> l = (mandatoryOnly ? mandatory : tables).get(personality.toLowerCase());
		if (l == null) {
			throw new IllegalArgumentException("Unknown personality " + personality + " (none declared in conf/schema.sql)");
		}
		return new ArrayList<>(l);
	}

	/** The tables of the personality, the dominant one first. */
	public static List<String> getConstituentTables(String personality) {
		return of(false, personality);
	}

	/** The tables in which each dominant row has a row, the dominant one first. */
	public static List<String> getMandatoryConstituentTables(String personality) {
		return of(true, personality);
	}

	public static String getDominantTableForPersonality(String personality) {
		return of(false, personality).get(0);
	}

	/** The personalities whose dominant table is the given one. */
	public static List<String> getPersonalitiesDominatedBy(String tableName) {
		load();
		List<String> l = new ArrayList<>();
		for (Map.Entry<String, List<String>> e : tables.entrySet()) {
			if (e.getValue().get(0).equalsIgnoreCase(tableName)) {
				l.add(e.getKey());
			}
		}
		return l;
	}
}
