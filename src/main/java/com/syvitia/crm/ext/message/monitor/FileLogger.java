/*
 * Appends time-stamped lines to a file named igg_crm_mqtt.log in the JVM's temporary directory.
 * The writer opens in the constructor, which throws if the file can't be opened, and stays open
 * until close; println and close share the instance lock.
 */
package com.syvitia.crm.ext.message.monitor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The MQTT channel's own log file, in the app's temporary directory, one time-stamped line per entry.
 */
public class FileLogger {
    private final File file;
    private final BufferedWriter writer;
    /**
     * SimpleDateFormat is not thread-safe, so it is used only inside synchronized println.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public FileLogger() throws IOException {
        file = new File(System.getProperty("java.io.tmpdir"), "igg_crm_mqtt.log");
        // Append mode keeps the lines written by earlier instances and runs.
        writer = new BufferedWriter(new FileWriter(file, true));
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public synchronized void println(String message) throws IOException {
        writer.write(format.format(new Date()) + " " + message);
        writer.newLine();
        // Flushing after each line writes the entry out at once instead of when the buffer fills.
        writer.flush();
    }

    /**
     * After close, a further println throws IOException.
     */
    public synchronized void close() throws IOException {
        writer.close();
    }
}
