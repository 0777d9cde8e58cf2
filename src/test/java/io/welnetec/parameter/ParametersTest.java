/*
 * Checks validate on both parameter types: valid values pass without error, and each single bad
 * value throws IllegalArgumentException.
 */
package io.welnetec.parameter;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ParametersTest {

    private enum Property {
        CREATED_AT
    }

    @Test
    void paginationRefusesNegativeOffsetAndLimitBelowOne() {
        // Offset 0 and limit 1 are the lowest values accepted.
        new PaginationParameters(0, 1).validate();
        // Offset -1 and limit 0 each sit one step outside those bounds.
        assertThrows(IllegalArgumentException.class, () -> new PaginationParameters(-1, 20).validate());
        assertThrows(IllegalArgumentException.class, () -> new PaginationParameters(0, 0).validate());
    }

    @Test
    void sortRefusesMissingPropertyOrDirection() {
        new SortParameters<>(Property.CREATED_AT, SortDirection.DESCENDING).validate();
        // A null property or a null direction alone is enough to fail.
        assertThrows(IllegalArgumentException.class, () -> new SortParameters<Property>(null, SortDirection.ASCENDING).validate());
        assertThrows(IllegalArgumentException.class, () -> new SortParameters<>(Property.CREATED_AT, null).validate());
    }
}
