/*
 * Forwards each ILog call to the matching log4j level on a logger named after the given class.
 */
package br.com.brirerix.framework.android.logging.log4j;

import android.content.Context;

import br.com.brirerix.framework.android.logging.ILog;

import org.apache.log4j.Logger;

/**
 * ILog over log4j's Logger for the given class.
 */
public class Log4jWrapper implements ILog {

	private final Logger logger;

	public Log4jWrapper(Context context, Class<?> type) {
		// getLogger hands back log4j's shared logger for that class, so the configured appenders
		// decide where messages go.
		this.logger = Logger.getLogger(type);
	}

	@Override
	public void d(String message) {
		logger.debug(message);
	}

	@Override
	public void i(String message) {
		logger.info(message);
	}

	@Override
	public void w(String message) {
		logger.warn(message);
	}

	@Override
	public void w(String message, Throwable throwable) {
		logger.warn(message, throwable);
	}

}
