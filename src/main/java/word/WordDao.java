/*
 * Declares the Room data access interface for the word_db table, whose rows are matched by their
 * word column; WordDao_Impl carries out each of these three calls.
 */
package word;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

/**
 * Reads and writes word_db. The lookup returns null when no row has the key; the insert
 * replaces a row with the same key.
 */
@Dao
public interface WordDao {
    @Query("SELECT * FROM word_db WHERE word = :word")
    WordDBItem getItem(String word);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(WordDBItem item);

    @Update
    void update(WordDBItem item);
}
