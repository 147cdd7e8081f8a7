package com.lanritor.file.model;

/**
 * Where a previewed file or picture comes from; the preview screens offer their actions by it
 * (saving to the network disk, forwarding, collecting). Passed between screens by {@link #name()}
 * and read back with {@code valueOf}.
 */
public enum FileSource {
    /** An attachment or chat file: every action is offered. */
    NORMAL,
    /** A file of the network disk. */
    NET_DISK,
    /** A favourite (collection) item. */
    COLLECTION,
    /** A file from outside the company (another app, an outside contact). */
    OUTSIDE
}
