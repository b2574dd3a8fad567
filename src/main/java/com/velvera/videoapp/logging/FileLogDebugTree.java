/*
 * Routes Timber log calls through logback into a size-capped set of rolling log files. Each
 * constructor looks for a logs folder under the app's external files directory. If it finds one,
 * it resets the global logback context and attaches an asynchronous rolling file appender to the
 * root logger. log then writes each message to that same root logger at the matching level.
 * Because the logback context is global, building a second tree replaces the first tree's file
 * setup instead of adding to it.
 */
package com.velvera.videoapp.logging;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import ch.qos.logback.classic.AsyncAppender;
import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.util.StatusPrinter;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import timber.log.Timber;

/**
 * A logging implementation which writes to a log file.
 */
public class FileLogDebugTree extends Timber.DebugTree {
    /**
     * Size of the rollover window: with 2, the files are at most fileLog.txt, fileLog1.txt and
     * fileLog2.txt, so the default 256KB limit keeps total disk use near 768KB.
     */
    public static final int DEFAULT_MAX_FILES = 2;
    public static final String DEFAULT_MAX_FILE_SIZE_STRING = "256KB";
    /**
     * Logback names its root logger "ROOT", so this is the same logger that initialize attaches
     * the appender to.
     */
    static Logger mLogger = LoggerFactory.getLogger("ROOT");

    public FileLogDebugTree(Context ctx) {
        initializeLogBackCache(ctx, DEFAULT_MAX_FILE_SIZE_STRING);
    }

    public FileLogDebugTree(Context ctx, String fileSizeStr) {
        initializeLogBackCache(ctx, fileSizeStr);
    }

    public static String getLogDirectory(Context ctx) {
        File logFilesDir = ctx.getExternalFilesDir(null /* type */);
        // Returns null when external storage is unavailable, and construction then skips all
        // logback setup; otherwise the result is the external files path with "/logs" appended.
        return (logFilesDir != null) ? logFilesDir.getAbsolutePath() + "/logs" : null;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        String messageBuilder = tag + " : " + message;
        // VERBOSE and DEBUG both go to debug, and any other priority, such as ASSERT, falls to the
        // default branch and is dropped.
        switch (priority) {
            case Log.VERBOSE:
            case Log.DEBUG:
                mLogger.debug(messageBuilder);
                break;
            case Log.INFO:
                mLogger.info(messageBuilder);
                break;
            case Log.WARN:
                mLogger.warn(messageBuilder);
                break;
            case Log.ERROR:
                mLogger.error(messageBuilder);
                break;
            default:
                break;
        }
    }

    private void initializeLogBackCache(Context ctx, String fileSizeStr) {
        String externalFilesDir = getLogDirectory(ctx);
        if (TextUtils.isEmpty(externalFilesDir)) {
            return; // Unable to write to log
        }
        if (TextUtils.isEmpty(fileSizeStr)) {
            fileSizeStr = DEFAULT_MAX_FILE_SIZE_STRING;
        }
        initialize(externalFilesDir, fileSizeStr);
    }

    private void initialize(String logsDir, String maxFileSizeString) {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        // reset() drops appenders and levels left by earlier setup, so calling this again does not
        // stack duplicate file appenders.
        loggerContext.reset();
        //
        // Log to file
        //
        RollingFileAppender<ILoggingEvent> rollingFileAppender = new RollingFileAppender<>();
        rollingFileAppender.setAppend(true);
        rollingFileAppender.setFile(logsDir + "/fileLog.txt");
        rollingFileAppender.setContext(loggerContext);
        rollingFileAppender.setName(RollingFileAppender.class.getSimpleName());
        // Rollover policy
        FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
        rollingPolicy.setMinIndex(1);
        rollingPolicy.setMaxIndex(DEFAULT_MAX_FILES);
        rollingPolicy.setFileNamePattern(logsDir + "/fileLog%i.txt");
        rollingPolicy.setParent(rollingFileAppender);
        rollingPolicy.setContext(loggerContext);
        // Each logback component gets its context before start(). Both policies are started before
        // they are handed to the appender, and the appender starts only after its rolling policy,
        // trigger and encoder are set.
        rollingPolicy.start();
        rollingFileAppender.setRollingPolicy(rollingPolicy);
        // Triggering policy
        SizeBasedTriggeringPolicy<ILoggingEvent> triggeringPolicy = new SizeBasedTriggeringPolicy<>();
        triggeringPolicy.setMaxFileSize(maxFileSizeString);
        triggeringPolicy.setContext(loggerContext);
        triggeringPolicy.start();
        rollingFileAppender.setTriggeringPolicy(triggeringPolicy);
        // Encoder
        PatternLayoutEncoder logEncoder = new PatternLayoutEncoder();
        logEncoder.setPattern("%d{HH:mm:ss.SSS} [%thread] %-5level - %msg%n");
        logEncoder.setContext(loggerContext);
        logEncoder.start();
        rollingFileAppender.setEncoder(logEncoder);
        rollingFileAppender.start();
        // Setup the async appender so that we don't block on slow file writes
        AsyncAppender asyncAppender = new AsyncAppender();
        asyncAppender.setContext(loggerContext);
        asyncAppender.addAppender(rollingFileAppender);
        asyncAppender.setName(AsyncAppender.class.getSimpleName());
        // The async appender queues events and writes them through the rolling appender on its own
        // thread, so callers do not wait on disk.
        asyncAppender.start();

        // add the newly created appenders to the root logger
        // qualify Logger to disambiguate from org.slf4j.Logger
        ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("ROOT");
        // TRACE lets every level through at the root, so the priority switch in log does all the
        // filtering.
        root.setLevel(Level.TRACE);
        root.addAppender(asyncAppender);

        // print any status messages (warnings, etc) encountered in logback config
        StatusPrinter.print(loggerContext);
    }

}
