package io.welnetec.parameter;

import io.welnetec.sentence.Nouns;
import io.welnetec.sentence.Sentence;
import io.welnetec.sentence.Superlatives;

/**
 * A page of results: skip offset matches, then return at most limit.
 */
public class PaginationParameters implements Parameters {

    private final int offset;
    private final int limit;

    public PaginationParameters(final int offset, final int limit) {
        this.offset = offset;
        this.limit = limit;
    }

    public int getOffset() {
        return this.offset;
    }

    public int getLimit() {
        return this.limit;
    }

    /**
     * Refuses a negative offset or a limit below one.
     */
    @Override
    public void validate() {
        if (this.offset < 0) {
            throw new IllegalArgumentException(Sentence.the(Nouns.VARIABLE, "offset", this.offset).isNot(Superlatives.VALID).period());
        }
        if (this.limit < 1) {
            throw new IllegalArgumentException(Sentence.the(Nouns.VARIABLE, "limit", this.limit).isNot(Superlatives.VALID).period());
        }
    }
}
