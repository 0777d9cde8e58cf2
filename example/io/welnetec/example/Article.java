/*
 * Plain mutable record of an article: an id, a title and a creation time, each with a getter and
 * setter, plus a no-argument and a convenience constructor.
 */
package io.welnetec.example;

import org.bson.types.ObjectId;

/**
 * A caller's POJO, stored through the automatic POJO codec; id maps to _id.
 */
public class Article {

    private ObjectId id;
    private String title;
    private long createdAt;

    /**
     * Left empty so the driver's POJO codec can create an instance and then set its fields when
     * decoding.
     */
    public Article() {
    }

    /**
     * Assigns a new ObjectId at once, so a caller can filter on the id right after inserting.
     */
    public Article(final String title, final long createdAt) {
        this.id = new ObjectId();
        this.title = title;
        this.createdAt = createdAt;
    }

    public ObjectId getId() {
        return this.id;
    }

    public void setId(final ObjectId id) {
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public long getCreatedAt() {
        return this.createdAt;
    }

    public void setCreatedAt(final long createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public String toString() {
        return "Article[" + this.title + ", createdAt=" + this.createdAt + "]";
    }
}
