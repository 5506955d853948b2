/*
 * Room maps each instance to one row keyed by the non-null type; dataJson, stored as data_json,
 * may be null, and rows read back are built through the constructor.
 */
package questiondb;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row of questions_db: the JSON of an exam practice part, kept under its type key.
 */
@Entity(tableName = "questions_db")
public class QuestionDBItem {
    @PrimaryKey
    @NonNull
    public String type;

    @ColumnInfo(name = "data_json")
    public String dataJson;

    public QuestionDBItem(@NonNull String type, String dataJson) {
        this.type = type;
        this.dataJson = dataJson;
    }
}
