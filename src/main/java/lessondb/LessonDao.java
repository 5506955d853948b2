/*
 * Room generates the implementation from these annotations; insert is the call that both creates a
 * row and overwrites one.
 */
package lessondb;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

/**
 * Reads and writes lesson_db. The lookup returns null when no row has the key; the insert
 * replaces a row with the same key.
 */
@Dao
public interface LessonDao {
    @Query("SELECT * FROM lesson_db WHERE type = :type")
    LessonDBItem findLesson(String type);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertLesson(LessonDBItem lesson);

    /**
     * Matches rows by type; when no row has that type it changes nothing.
     */
    @Update
    void updateLesson(LessonDBItem lesson);
}
