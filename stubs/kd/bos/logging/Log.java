/* Stand-in for the host platform (kd.bos), which cannot be had here: only what this library calls. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Writes through java.util.logging; "{}" in a message takes the next argument. */
public class Log {

    private final Logger logger;

    Log(String name) {
        this.logger = Logger.getLogger(name);
    }

    public void info(String message, Object... args) {
        StringBuilder text = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = message.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            text.append(message, from, at).append(arg);
            from = at + 2;
        }
        logger.info(text.append(message.substring(from)).toString());
    }

    public void error(String message) {
        logger.severe(message);
    }

    public void error(Throwable throwable) {
        logger.log(Level.SEVERE, String.valueOf(throwable), throwable);
    }
}
