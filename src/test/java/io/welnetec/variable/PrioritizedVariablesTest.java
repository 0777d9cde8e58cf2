/*
 * Checks the lookup order of PrioritizedVariables: a system property wins over an environment
 * variable of the same name, and a name set in neither place is reported absent and refused with
 * its name in the message.
 */
package io.welnetec.variable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PrioritizedVariablesTest {

    private enum Variable {
        /**
         * PATH is normally set in the environment, so the property has a value to override.
         */
        PATH,
        WELNETEC_TEST_NUMBER,
        /**
         * Expected to be set nowhere; the test fails if the environment defines it.
         */
        WELNETEC_TEST_UNSET
    }

    private final PrioritizedVariables variables = PrioritizedVariables.getInstance();

    @Test
    void systemPropertyComesBeforeEnvironment() {
        // Both are cleared in the finally, so later reads and other tests see only the
        // environment.
        System.setProperty("PATH", "from-property");
        System.setProperty("WELNETEC_TEST_NUMBER", "42");
        try {
            assertTrue(this.variables.exists(Variable.WELNETEC_TEST_NUMBER));
            assertEquals(42, this.variables.getInt(Variable.WELNETEC_TEST_NUMBER));
            assertEquals("from-property", this.variables.getString(Variable.PATH));
        } finally {
            System.clearProperty("PATH");
            System.clearProperty("WELNETEC_TEST_NUMBER");
        }
        // Read again after clearing, showing that each call looks the variable up afresh.
        assertEquals(System.getenv("PATH"), this.variables.getString(Variable.PATH));
    }

    @Test
    void variableSetNowhereIsRefusedByName() {
        assertFalse(this.variables.exists(Variable.WELNETEC_TEST_UNSET));
        final var exception = assertThrows(IllegalStateException.class, () -> this.variables.getString(Variable.WELNETEC_TEST_UNSET));
        assertTrue(exception.getMessage().contains("WELNETEC_TEST_UNSET"));
    }
}
