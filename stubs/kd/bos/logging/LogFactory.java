package kd.bos.logging;

import java.util.logging.Logger;

/**
 * Stand-in for the host platform's log factory, handed on to java.util.logging.
 */
public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        Logger logger = Logger.getLogger(clazz.getName());
        return logger::info;
    }
}
