package io.welnetec.parameter;

/**
 * A set of query parameters, validated before a query is built from it.
 */
public interface Parameters {

    void validate();

}
