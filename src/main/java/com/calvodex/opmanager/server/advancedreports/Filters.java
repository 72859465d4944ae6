/*
 * Declares a public class in the advanced reports package that has no fields, constructors or
 * methods.
 */
package com.calvodex.opmanager.server.advancedreports;

public class Filters {
}
