/*
 * Supplies the page that a list query skips to and returns.
 */
package io.welnetec.parameter;

public interface PaginationParametersDependency {

    PaginationParameters getPaginationParameters();

}
