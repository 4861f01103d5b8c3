package ev.mana.eventsync.room;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/** One stored event; the payload is its JSON text. */
@Entity(tableName = "events", indices = {@Index("aggregateId"), @Index("attributedToUserId")})
public class EventEntity {
    @PrimaryKey
    @NonNull
    public String eventId = "";

    @NonNull
    public String aggregateId = "";

    @NonNull
    public String eventType = "";

    @NonNull
    public String payload = "";

    @NonNull
    public String occurredAt = "";

    @NonNull
    public String attributedToUserId = "";

    @NonNull
    public String deviceId = "";

    /** True once the sync service has the event (pushed from here or pulled from there). */
    public boolean pushed;
}
