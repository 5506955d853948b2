/*
 * Room maps this class to lesson_db with type as the primary key, so each key holds at most one
 * JSON text and the DAO's insert overwrites it.
 */
package lessondb;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row of lesson_db: the JSON of a lesson or a lesson list, kept under its type key.
 */
@Entity(tableName = "lesson_db")
public class LessonDBItem {
    @PrimaryKey
    @NonNull
    public String type;

    /**
     * May be null; it is then stored as SQL NULL.
     */
    @ColumnInfo(name = "data_json")
    public String dataJson;

    public LessonDBItem(@NonNull String type, String dataJson) {
        this.type = type;
        this.dataJson = dataJson;
    }
}
