/*
 * Base for models that expose a string identifier through getId.
 */
package com.velvera.videoapp.data.model;

public abstract class Entity {

    public abstract String getId();

}
