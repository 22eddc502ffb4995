/*
 * Wraps SLF4J loggers. getInstance returns one shared wrapper over the EBGLogger class logger, and
 * getLogger makes a new wrapper for the given class on every call. info and error write to that
 * class's logger. monitorInfo and monitorError always go to the single logger named monitor,
 * whatever class the wrapper was made for.
 */
package kd.ebg.receipt.common.framework.frame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The receipt logger over SLF4J. Monitor messages go to the "monitor" logger.
 */
public class EBGLogger {

    private static final EBGLogger INSTANCE = new EBGLogger(LoggerFactory.getLogger(EBGLogger.class));

    private static final Logger MONITOR = LoggerFactory.getLogger("monitor");

    private final Logger logger;

    private EBGLogger(Logger logger) {
        this.logger = logger;
    }

    public static EBGLogger getInstance() {
        return INSTANCE;
    }

    public EBGLogger getLogger(Class<?> clazz) {
        return new EBGLogger(LoggerFactory.getLogger(clazz));
    }

    public void info(String format, Object... args) {
        logger.info(format, args);
    }

    public void error(String msg, Throwable e) {
        logger.error(msg, e);
    }

    public void monitorInfo(String format, Object... args) {
        MONITOR.info(format, args);
    }

    public void monitorError(String msg, Throwable e) {
        MONITOR.error(msg, e);
    }
}
