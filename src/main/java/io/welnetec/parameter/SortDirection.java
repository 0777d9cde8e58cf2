/*
 * Order of a sort; the test maps ascending to 1, descending to -1.
 */
package io.welnetec.parameter;

public enum SortDirection {
    ASCENDING,
    DESCENDING
}
