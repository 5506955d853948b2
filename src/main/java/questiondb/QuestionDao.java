/*
 * QuestionDao_Impl runs these as blocking calls on the caller's thread; type is the primary key,
 * so a lookup finds at most one row, and an update whose type has no row changes nothing.
 */
package questiondb;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

/**
 * Reads and writes questions_db. The lookup returns null when no row has the key; the insert
 * replaces a row with the same key.
 */
@Dao
public interface QuestionDao {
    @Query("SELECT * FROM questions_db WHERE type = :type")
    QuestionDBItem findQuestion(String type);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertQuestion(QuestionDBItem question);

    @Update
    void updateQuestion(QuestionDBItem question);
}
