/*
 * Supplies a set of parameters that can validate itself.
 */
package io.welnetec.parameter;

public interface ParametersDependency {

    Parameters getParameters();

}
