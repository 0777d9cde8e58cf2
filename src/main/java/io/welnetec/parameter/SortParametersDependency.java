/*
 * Supplies sort parameters keyed by the enum type T.
 */
package io.welnetec.parameter;

public interface SortParametersDependency<T extends Enum<T>> {

    SortParameters<T> getSortParameters();

}
