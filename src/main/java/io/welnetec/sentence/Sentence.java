/*
 * Assembles a message in one StringBuilder: a static factory writes the subject, each verb method
 * appends a phrase and returns the same instance, and period returns the text with a full stop.
 */
package io.welnetec.sentence;

/**
 * Builds an error message such as "The object clientSession is not transactional."
 */
public final class Sentence {

    private final StringBuilder text;

    private Sentence(final String subject) {
        this.text = new StringBuilder(subject);
    }

    public static Sentence the(final Nouns noun, final String name) {
        return new Sentence("The " + noun.name().toLowerCase() + " " + name);
    }

    /**
     * Folds the value into the name: the(VARIABLE, "offset", -1) gives "The variable offset with
     * value -1".
     */
    public static Sentence the(final Nouns noun, final String name, final Object value) {
        return the(noun, name + " with value " + value);
    }

    public Sentence isNot(final Superlatives superlative) {
        return this.append("is not", superlative);
    }

    public Sentence wasNot(final Superlatives superlative) {
        return this.append("was not", superlative);
    }

    public Sentence contains(final Superlatives superlative) {
        return this.append("contains", superlative);
    }

    /**
     * Builds a new string and leaves the builder as it was, so calling period twice gives the same
     * text.
     */
    public String period() {
        return this.text + ".";
    }

    private Sentence append(final String verb, final Superlatives superlative) {
        // TOO_MANY_ELEMENTS becomes "too many elements"; chained verb calls each append to the
        // same builder.
        this.text.append(' ').append(verb).append(' ').append(superlative.name().toLowerCase().replace('_', ' '));
        return this;
    }
}
