/*
 * Returns the java.util.logging logger named after a class's fully qualified name.
 */
package io.groobee.message.utils;

import java.util.logging.Logger;

public class LoggerUtils {
    public static Logger getLogger(Class<?> type) {
        return Logger.getLogger(type.getName());
    }
}
