package theory;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

/**
 * Reads and writes theory_db. The lookup returns null when no row has the key; the insert
 * replaces a row with the same key.
 */
@Dao
public interface TheoryDao {
    @Query("SELECT * FROM theory_db WHERE id = :id")
    TheoryDBItem getItem(String id);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(TheoryDBItem item);

    @Update
    void update(TheoryDBItem item);
}
