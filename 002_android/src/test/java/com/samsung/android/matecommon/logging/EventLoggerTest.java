package com.samsung.android.matecommon.logging;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.samsung.android.matecommon.logging.eventdb.EventDbHelper;
import com.samsung.android.matecommon.logging.eventdb.EventMessageMapper;
import com.samsung.android.matecommon.logging.eventdb.EventTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The event log the agent service writes: stored rows, and the three-day retention. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventLoggerTest {
    @Test
    public void keepsNewEventsAndDropsThoseOlderThanThreeDays() {
        Context context = RuntimeEnvironment.getApplication();
        EventLogger logger = EventLogger.getLogger(context);
        // The log is one per process: rows that earlier tests' apps wrote go first.
        EventDbHelper.Companion.getInstance(context).getWritableDatabase().delete(EventTable.TABLE_NAME, null, null);
        long now = System.currentTimeMillis();
        logger.getEventDb().getTable().insert(new EventMessage(2, "old", new Date(now - TimeUnit.DAYS.toMillis(4))));
        logger.getEventDb().getTable().insert(new EventMessage(2, "recent", new Date(now - TimeUnit.DAYS.toMillis(1))));

        logger.log("AgentSvcImpl: execute is started");

        List<String> messages = new ArrayList<>();
        try (Cursor cursor = EventDbHelper.Companion.getInstance(context).getReadableDatabase().query(
                EventTable.TABLE_NAME, null, null, null, null, null, EventTable.COLUMN_TIMESTAMP)) {
            while (cursor.moveToNext()) {
                EventMessage message = EventMessageMapper.INSTANCE.fromCursor(cursor);
                assertEquals(2, message.getLevel());
                messages.add(message.getMessage());
            }
        }
        assertEquals(List.of("recent", "AgentSvcImpl: execute is started"), messages);
    }
}
