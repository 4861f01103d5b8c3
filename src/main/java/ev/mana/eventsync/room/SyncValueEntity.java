package ev.mana.eventsync.room;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A named value the engine keeps (device id, pull cursors). */
@Entity(tableName = "sync_values")
public class SyncValueEntity {
    @PrimaryKey
    @NonNull
    public String name = "";

    @NonNull
    public String value = "";
}
