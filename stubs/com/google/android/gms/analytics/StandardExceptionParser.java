// Stand-in for Google Play services analytics: describes an exception by its class, the first
// frame of its stack and the thread it was caught on.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

    /**
     * Ignores both arguments, unlike the Play services parser.
     */
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    public String getDescription(String threadName, Throwable throwable) {
        StringBuilder description = new StringBuilder(throwable.getClass().getSimpleName());
        StackTraceElement[] stack = throwable.getStackTrace();
        if (stack.length > 0) {
            description.append(" at ").append(stack[0].getClassName()).append('.')
                    .append(stack[0].getMethodName()).append(':').append(stack[0].getLineNumber());
        }
        return description.append(" in thread ").append(threadName).toString();
    }
}
