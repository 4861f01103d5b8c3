/*
 * Runs the SQL behind the event store on two tables. Events are inserted without overwriting, read
 * by aggregate id or id prefix in time order, flagged once pushed, handed to a user when stored
 * with an empty user id, and deleted by user and type. Named values are single rows that a put
 * replaces.
 */
package ev.mana.eventsync.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface EventDao {
    /**
     * With IGNORE, a row whose eventId already exists stays untouched, so storing an event twice
     * keeps the first copy and its pushed flag.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertAll(List<EventEntity> events);

    /**
     * occurredAt is compared as text, and eventId breaks ties, so events with equal timestamps
     * still come back in a fixed order.
     */
    @Query("SELECT * FROM events WHERE aggregateId = :aggregateId ORDER BY occurredAt, eventId")
    List<EventEntity> forAggregate(String aggregateId);

    // Ids "<prefix>:..." lie between "<prefix>:" and "<prefix>;" (';' follows ':').
    @Query("SELECT * FROM events WHERE aggregateId > :prefix || ':' AND aggregateId < :prefix || ';' "
            + "ORDER BY aggregateId, occurredAt, eventId")
    List<EventEntity> forAggregatePrefix(String prefix);

    @Query("SELECT * FROM events WHERE pushed = 0 AND attributedToUserId = :userId ORDER BY occurredAt, eventId")
    List<EventEntity> unpushed(String userId);

    @Query("UPDATE events SET pushed = 1 WHERE eventId IN (:eventIds)")
    void markPushed(List<String> eventIds);

    /**
     * Returns how many events had the empty user id and now carry userId.
     */
    @Query("UPDATE events SET attributedToUserId = :userId WHERE attributedToUserId = ''")
    int attributeLocal(String userId);

    @Query("SELECT DISTINCT eventType FROM events WHERE attributedToUserId = :userId")
    List<String> eventTypes(String userId);

    @Query("DELETE FROM events WHERE attributedToUserId = :userId AND eventType IN (:eventTypes)")
    void delete(String userId, List<String> eventTypes);

    @Query("SELECT value FROM sync_values WHERE name = :name")
    String value(String name);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void putValue(SyncValueEntity value);
}
