/*
 * Sends text written through a PrintStream to java.util.logging at INFO level instead of the
 * wrapped stream. Each overridden print or println call turns its argument into a string and
 * passes it to printTheRecord, so each call becomes one log record. println therefore adds no
 * newline.
 */
package com.adventnet.netutils.fw.logging;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A PrintStream whose print and println calls are written to a Logger
 * at INFO level instead of the underlying stream.
 */
public class LogPrintStream extends PrintStream {
	/**
	 * The logger is supplied by the caller, or is the logger named after this class when the other
	 * constructors are used.
	 */
	private Logger logger;
	
	public LogPrintStream(OutputStream outStr, Logger logger) {
		super(outStr);
		this.logger = logger;
	}
	
  public LogPrintStream(OutputStream os) {
    this(os, false);
  }

  public LogPrintStream(OutputStream os, boolean autoflush) {
    super(os, autoflush);
    this.logger = Logger.getLogger(LogPrintStream.class.getName());
  }

  @Override
  public void println(String x) {
    printTheRecord(String.valueOf(x));
  }

  @Override
  public void println(Object x) {
    printTheRecord(String.valueOf(x));
  }

  @Override
  public void println( long x ) {
    printTheRecord(String.valueOf(x));
  }

  @Override
  public void println( int x ) {
    printTheRecord(String.valueOf(x));
  }

  @Override
  public void println( float x ) {
    printTheRecord(String.valueOf(x));
  }

  @Override
  public void println( double x ) {
    printTheRecord(String.valueOf(x));
  }

  @Override
  public void println( char[] x ) {
    printTheRecord(String.valueOf(x));
  }

  @Override
  public void println( char x ) {
    printTheRecord(String.valueOf(x));
  }

  @Override
  public void println( boolean x ) {
    printTheRecord(x?"true":"false");
  }

  @Override
  public void println() {
    // An empty println still writes an empty INFO record.
    printTheRecord("");
  }

  /**
   * All overridden print and println calls end here, so changing the level or logger only needs
   * this method.
   */
  private void printTheRecord( String record ) {
	  logger.log(Level.INFO, record);
  }

  @Override
  public void print( String s ) {
    printTheRecord(s);
  }

  @Override
  public void print( Object obj ) {
    printTheRecord(String.valueOf(obj));
  }

  @Override
  public void print( long l ) {
    printTheRecord(String.valueOf(l));
  }

  @Override
  public void print( int i ) {
    printTheRecord(String.valueOf(i));
  }

  @Override
  public void print( float f ) {
    printTheRecord(String.valueOf(f));
  }

  @Override
  public void print( double d ) {
    printTheRecord(String.valueOf(d));
  }

  @Override
  public void print( char[] s ) {
    printTheRecord(String.valueOf(s));
  }

  @Override
  public void print( char c ) {
    printTheRecord(String.valueOf(c));
  }

  @Override
  public void print( boolean b ) {
    printTheRecord(b?"true":"false");
  }

 
}
