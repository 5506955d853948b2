package theory;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row of theory_db: the theory JSON of a lesson, kept under its id key.
 */
@Entity(tableName = "theory_db")
public class TheoryDBItem {
    @PrimaryKey
    @NonNull
    public String id;

    @ColumnInfo(name = "data_json")
    public String dataJson;

    public TheoryDBItem(@NonNull String id, String dataJson) {
        this.id = id;
        this.dataJson = dataJson;
    }
}
