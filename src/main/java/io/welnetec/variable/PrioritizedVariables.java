package io.welnetec.variable;

/**
 * Reads a variable, named after an enum constant, from the Java system properties first, then from
 * the environment, at each call.
 */
public final class PrioritizedVariables {

    private static final PrioritizedVariables INSTANCE = new PrioritizedVariables();

    private PrioritizedVariables() {
    }

    public static PrioritizedVariables getInstance() {
        return INSTANCE;
    }

    public boolean exists(final Enum<?> variable) {
        return this.read(variable) != null;
    }

    /**
     * Throws IllegalStateException, naming the variable, when it is set in neither place.
     */
    public String getString(final Enum<?> variable) {
        final var value = this.read(variable);
        if (value == null) {
            throw new IllegalStateException("The variable " + variable.name() + " is not set.");
        }
        return value;
    }

    public int getInt(final Enum<?> variable) {
        return Integer.parseInt(this.getString(variable));
    }

    private String read(final Enum<?> variable) {
        final var property = System.getProperty(variable.name());
        return property != null ? property : System.getenv(variable.name());
    }
}
