/*
 * Constants for the SQLite database: the file name, the schema version, and the model classes
 * listed as its table classes.
 */
package com.velvera.library.database;

import com.velvera.library.database.model.Collection;
import com.velvera.library.database.model.CollectionVideo;
import com.velvera.library.database.model.Video;

public class BFDatabaseConfig {
    public static final Class<?>[] TABLE_CLASSES = {
            Video.class,
            Collection.class,
            CollectionVideo.class,
    };

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "BFVideoDatabase.sqlite";
}
