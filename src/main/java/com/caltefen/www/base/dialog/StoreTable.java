/*
 * Immutable pair of id and name for a store or table. The id is a boxed Long, so it may be null.
 */
package com.caltefen.www.base.dialog;

/**
 * A store or a table from the backend.
 */
public class StoreTable {

    private final Long id;
    private final String name;

    public StoreTable(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
