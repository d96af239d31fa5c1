package com.garlano.mytuner.dataprovider.db.objects;

/**
 * A catalog entity that navigation can point at by its id.
 */
public interface NavigationEntityItem {
    /**
     * The id navigation resolves the entity by.
     */
    long getObjectId();
}
