/*
 * Base for model classes, each exposing an identifier of type ID.
 */
package com.velvera.library.database.model;

public abstract class Entity<ID> {
    public abstract ID getId();
}
