/*
 * Runs commands by name: dispatch looks up a Command subclass in the static CommandMap and
 * executes a newly created instance with the given arguments. dispatch is static, so callers don't
 * need getInstance.
 */
package com.samsung.android.mateagent.viewer.presentation.core;

public final class CommandDispatcher {
    private static CommandDispatcher instance;
    private static final CommandMap commandMap = new CommandMap();

    private CommandDispatcher() {
    }

    public static CommandDispatcher getInstance() {
        if (instance == null) {
            instance = new CommandDispatcher();
        }
        return instance;
    }

    public static void dispatch(final String typeName, final Object[] argInputs) {
        // An unknown name yields null, so newInstance throws NullPointerException, which is not
        // caught here. Instantiation failures are only printed.
        Class<? extends Command> cmdClass = commandMap.get(typeName);
        try {
            // A new instance is made for each dispatch, so commands keep no state between calls.
            // The no-argument constructors are package-private, and reflection can reach them from
            // this package.
            cmdClass.newInstance().execute(argInputs);
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
