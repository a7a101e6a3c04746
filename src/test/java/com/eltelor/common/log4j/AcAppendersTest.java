/*
 * Configures log4j 1 from Properties with an AcFileAppender and an AcRollFileApndr, each writing
 * into nested directories that do not exist yet under a temp dir. Enough lines are logged to force
 * one roll-over. The test checks both files and that log4j printed no property-setting error to
 * stderr while configuring and logging.
 */
package com.eltelor.common.log4j;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The file appenders configured from a log config, writing into directories that do not exist yet. */
public class AcAppendersTest {

    @TempDir
    File dir;

    @Test
    public void appendersFromALogConfigWriteTheirFiles() throws Exception {
        File plain = new File(dir, "a/plain.log");
        File roll = new File(dir, "b/c/roll.log");
        Properties p = new Properties();
        // Level INFO with both appenders. The additivity setting keeps these lines out of the root
        // logger's appenders.
        p.setProperty("log4j.logger.test.acappenders", "INFO, F, R");
        p.setProperty("log4j.additivity.test.acappenders", "false");
        p.setProperty("log4j.appender.F", AcFileAppender.class.getName());
        p.setProperty("log4j.appender.F.File", plain.getPath());
        p.setProperty("log4j.appender.F.layout", "org.apache.log4j.PatternLayout");
        p.setProperty("log4j.appender.F.layout.ConversionPattern", "%m%n");
        p.setProperty("log4j.appender.R", AcRollFileApndr.class.getName());
        p.setProperty("log4j.appender.R.File", roll.getPath());
        // Roughly 1761 bytes get written with one-byte line ends: 11 for the first line, 21 for
        // each of the ten one-digit filler lines and 22 for each of the seventy two-digit ones.
        // That passes 1KB once, so one backup file holds the start of the log.
        p.setProperty("log4j.appender.R.MaxFileSize", "1KB");
        p.setProperty("log4j.appender.R.layout", "org.apache.log4j.PatternLayout");
        p.setProperty("log4j.appender.R.layout.ConversionPattern", "%m%n");

        PrintStream err = System.err;
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        // log4j reports a property it cannot set on an appender ("Failed to set property") to
        // stderr, so stderr is captured here and checked afterwards.
        System.setErr(new PrintStream(errors, true));
        try {
            PropertyConfigurator.configure(p);
            Logger log = Logger.getLogger("test.acappenders");
            log.info("first line");
            for (int i = 0; i < 80; i++) {
                log.info("filler line number " + i);
            }
            // Detaches the appenders (log4j 1.2 closes them as it removes them), so later logging
            // in this JVM does not touch these files before they are read.
            Logger.getLogger("test.acappenders").removeAllAppenders();
        }
        finally {
            // stderr is restored in finally even if configuring fails.
            System.setErr(err);
        }
        assertFalse(errors.toString().contains("Failed to set property"), errors.toString());
        assertTrue(new String(Files.readAllBytes(plain.toPath())).startsWith("first line"));
        // the rolling appender rolled over at 1KB: the first line is in the backup
        assertTrue(new String(Files.readAllBytes(new File(roll.getPath() + ".1").toPath())).startsWith("first line"));
        // After the roll the active file holds only the lines written since, which stay under the
        // limit.
        assertTrue(roll.length() < 1024);
    }
}
