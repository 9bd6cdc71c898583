/*
 * Holds one stored tracking row: an id, a type and a content string. The record time is the only
 * field that can change after construction. The static column names are the ones TrackDbHelper
 * builds its table from, so renaming one changes the schema.
 */
package com.dalvevan.beluga.analytics.model;



public class DBInfo {

    public static final String _ID = "_id";
    public static final String TYPE = "type";
    public static final String CONTENT = "content";
    public static final String RECORD_TIME = "recordtime";

    private final String id;
    private final String type;
    private final String content;

    /**
     * Stays -1 until setRecordTime is called. The setter and getter share the instance lock, so a
     * value written on one thread is seen on another.
     */
    private long recordTime = -1;

    public DBInfo(String id, String type, String content) {
        this.id = id;
        this.type = type;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public synchronized long getRecordTime() {
        return recordTime;
    }

    public String getType() {
        return type;
    }

    public synchronized void setRecordTime(long recordtime) {
        this.recordTime = recordtime;
    }

    public static class Type {
        public static final String SYSTEM = "system";
        public static final String CUSTOM = "custom";

        public Type(DBInfo info) {
        }
    }
}
