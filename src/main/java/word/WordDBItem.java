package word;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row of word_db: a saved word or grammar entry, keyed by word; id may be null.
 */
@Entity(tableName = "word_db")
public class WordDBItem {
    @PrimaryKey
    @NonNull
    public String word;

    @ColumnInfo(name = "data_json")
    public String dataJson;

    public String id;

    public WordDBItem(@NonNull String word, String dataJson, String id) {
        this.word = word;
        this.dataJson = dataJson;
        this.id = id;
    }
}
