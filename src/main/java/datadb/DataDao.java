/*
 * The Room interface for data_db, implemented by DataDao_Impl. updateData changes only a row whose
 * key already exists; for a missing key it changes nothing.
 */
package datadb;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

/**
 * Reads and writes data_db. The lookup returns null when no row has the key; the insert
 * replaces a row with the same key.
 */
@Dao
public interface DataDao {
    @Query("SELECT * FROM data_db WHERE type = :type")
    DataDBItem findData(String type);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertData(DataDBItem data);

    @Update
    void updateData(DataDBItem data);
}
