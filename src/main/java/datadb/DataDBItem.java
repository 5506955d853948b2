/*
 * A Room entity for a key-value table: each row holds one JSON string under a unique type key and
 * is read and written through DataDao.
 */
package datadb;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row of data_db: a JSON value kept under its type key.
 */
@Entity(tableName = "data_db")
public class DataDBItem {
    @PrimaryKey
    @NonNull
    public String type;

    @ColumnInfo(name = "data_json")
    public String dataJson;

    public DataDBItem(@NonNull String type, String dataJson) {
        this.type = type;
        this.dataJson = dataJson;
    }
}
