/*
 * A Room database that holds the events and sync_values tables and is reached through its one DAO.
 */
package ev.mana.eventsync.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {EventEntity.class, SyncValueEntity.class}, version = 1, exportSchema = false)
public abstract class EventSyncDatabase extends RoomDatabase {
    public abstract EventDao dao();
}
