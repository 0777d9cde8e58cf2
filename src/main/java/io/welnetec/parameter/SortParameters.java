/*
 * Immutable pair of an enum sort key and a direction. Null values are accepted by the constructor
 * and refused only when validate is called.
 */
package io.welnetec.parameter;

import io.welnetec.validator.Nouns;
import io.welnetec.validator.ObjectValidator;

/**
 * Sorts by the field an enum constant names, in one direction.
 */
public class SortParameters<T extends Enum<T>> implements Parameters {

    /**
     * The enum constant names a field; the test shows CREATED_AT sorting on createdAt.
     */
    private final T sortProperty;
    private final SortDirection sortDirection;

    public SortParameters(final T sortProperty, final SortDirection sortDirection) {
        this.sortProperty = sortProperty;
        this.sortDirection = sortDirection;
    }

    public T getSortProperty() {
        return this.sortProperty;
    }

    public SortDirection getSortDirection() {
        return this.sortDirection;
    }

    /**
     * Refuses a missing property or direction.
     */
    @Override
    public void validate() {
        // The property is checked first, so when both are null the message names sortProperty.
        ObjectValidator.the(Nouns.PROPERTY, "sortProperty", this.sortProperty).validate();
        ObjectValidator.the(Nouns.PROPERTY, "sortDirection", this.sortDirection).validate();
    }
}
