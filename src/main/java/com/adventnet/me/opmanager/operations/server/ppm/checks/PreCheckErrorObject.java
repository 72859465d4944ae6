/*
 * PPMPreCheckErrorHandler.getError creates the object with the raw texts from the properties file,
 * and a check then fills it through the chained set*Params calls, each returning this. Message,
 * solution and revert texts are formatted at once and overwrite their templates. Health-check
 * parameters are only stored, and the default health-check texts stay unformatted. A text missing
 * from the file stays null through every call.
 */
package com.adventnet.me.opmanager.operations.server.ppm.checks;

import java.text.MessageFormat;
import java.util.Arrays;

/**
 * One pre-upgrade check error: code, message, solution and revert texts whose {n} placeholders
 * are filled by the set*Params calls, plus the parameters of the health-check variant.
 */
public class PreCheckErrorObject {

	private final String errorCode;
	private String errorMessage;
	private String solution;
	private String revertMessage;
	private String nonRevertMessage;
	/**
	 * Comes from the .revertNeeded key, which defaults to true when absent.
	 */
	private final boolean revertNeeded;
	/**
	 * Becomes true only through setRevertParams.
	 */
	private boolean customRevert = false;
	private final String defaultHealthCheckErrorMessage;
	private final String defaultHealthCheckErrorSolution;
	private Object[] healthCheckErrorMessageParams;
	private Object[] healthCheckErrorSolutionParams;

	PreCheckErrorObject(String errorCode, String errorMessage, String solution, String revertMessage, String nonRevertMessage, boolean revertNeeded, String defaultHealthCheckErrorMessage, String defaultHealthCheckErrorSolution) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.solution = solution;
		this.revertMessage = revertMessage;
		this.nonRevertMessage = nonRevertMessage;
		this.revertNeeded = revertNeeded;
		this.defaultHealthCheckErrorMessage = defaultHealthCheckErrorMessage;
		this.defaultHealthCheckErrorSolution = defaultHealthCheckErrorSolution;
	}

	/**
	 * With a null template or no params the text comes back unchanged, so its {n} placeholders
	 * stay visible. Single quotes are doubled first because MessageFormat treats ' as a quote:
	 * "can't use {0}" becomes "can''t use {0}", which with params {5432} gives "can't use 5432".
	 */
	private static String format(String template, Object... params) {
		if (template == null || params == null || params.length == 0) {
			return template;
		}
		return MessageFormat.format(template.replace("'", "''"), params);
	}

	/**
	 * The formatted text replaces the template, so the first call uses up its placeholders.
	 */
	public PreCheckErrorObject setErrorParams(Object... params) {
		errorMessage = format(errorMessage, params);
		return this;
	}

	public PreCheckErrorObject setSolutionParams(Object... params) {
		solution = format(solution, params);
		return this;
	}

	/** Fills the revert text; a check that calls this keeps its own revert text (custom revert). */
	public PreCheckErrorObject setRevertParams(Object... params) {
		revertMessage = format(revertMessage, params);
		customRevert = true;
		return this;
	}

	/**
	 * Stored as given, unlike the other setters; nothing is formatted here.
	 */
	public PreCheckErrorObject setHealthCheckErrorParams(Object... params) {
		healthCheckErrorMessageParams = params;
		return this;
	}

	public PreCheckErrorObject setHealthCheckSolutionParams(Object... params) {
		healthCheckErrorSolutionParams = params;
		return this;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getSolution() {
		return solution;
	}

	public String getRevertMessage() {
		return revertMessage;
	}

	public String getNonRevertMessage() {
		return nonRevertMessage;
	}

	public boolean isRevertNeeded() {
		return revertNeeded;
	}

	public boolean isCustomRevert() {
		return customRevert;
	}

	public String getDefaultHealthCheckErrorMessage() {
		return defaultHealthCheckErrorMessage;
	}

	public String getDefaultHealthCheckErrorSolution() {
		return defaultHealthCheckErrorSolution;
	}

	public Object[] getHealthCheckErrorMessageParams() {
		return healthCheckErrorMessageParams;
	}

	public Object[] getHealthCheckErrorSolutionParams() {
		return healthCheckErrorSolutionParams;
	}

	@Override
	public String toString() {
		// Arrays.toString prints "null" for parameter arrays never set; the revert texts are left
		// out.
		return "[errorCode=" + errorCode + ", errorMessage=" + errorMessage + ", solution=" + solution + ", revertNeeded=" + revertNeeded + ", customRevert=" + customRevert + ", healthCheckErrorMessageParams=" + Arrays.toString(healthCheckErrorMessageParams) + ", healthCheckErrorSolutionParams=" + Arrays.toString(healthCheckErrorSolutionParams) + "]"; //No I18N
	}
}
