package com.garlano.mytuner.dataprovider.db.objects;

/**
 * Something the user picks in a list and may keep as a favorite: a radio station or a podcast.
 */
public interface UserSelectable extends NavigationEntityItem {
}
