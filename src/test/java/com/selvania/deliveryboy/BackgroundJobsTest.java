package com.selvania.deliveryboy;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.selvania.deliveryboy.Activities.HomeScreen;
import com.selvania.deliveryboy.Controller.SessionManager;
import com.selvania.deliveryboy.Services.MonitoringService;
import com.selvania.deliveryboy.localdata.helper.DatabaseHelper;
import com.selvania.deliveryboy.models.RosterModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Map;

import backend.RiderBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    Application app;

    @Before
    public void setUp() {
        Host.start();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        HomeScreen.HOME_SCREEN_STATUS = false;
    }

    /** A roster slot around now (or, with inSlot false, one that ended an hour ago). */
    private static void roster(SessionManager session, boolean inSlot) {
        long now = System.currentTimeMillis() + session.getTimeDiff();
        RosterModel slot = new RosterModel();
        slot.setId(1);
        slot.setInTime("" + (inSlot ? now - 3600000 : now - 7200000));
        slot.setOutTime("" + (inSlot ? now + 3600000 : now - 3600000));
        ArrayList<RosterModel> rosters = new ArrayList<>();
        rosters.add(slot);
        session.setRosterArrayList(rosters);
    }

    @Test
    public void orderFetchArmsAlarmWhosePassUploadsStatusRow() throws Exception {
        SessionManager session = Host.signIn("9876543210");
        Host.gpsFix(28.57, 77.32);
        Robolectric.buildActivity(HomeScreen.class).setup();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertTrue(Host.until(() -> shadowOf(alarmManager).getNextScheduledAlarm() != null));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();

        roster(session, true);
        alarm.operation.send();
        Host.settle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !MonitoringService.class.getName().equals(started.getComponent().getClassName())) {
        }
        assertNotNull(started);
        Robolectric.buildService(MonitoringService.class, started).create().startCommand(0, 1);

        assertTrue(Host.until(() -> !Host.backend.monitoringRows.isEmpty()
                && new DatabaseHelper(app).getAllStatus().isEmpty()));
        Map<String, String> row = Host.backend.monitoringRows.get(0).fields;
        assertEquals("ON", row.get("gps"));
        assertEquals("ON", row.get("internet_connection"));
        assertTrue(row.get("network_status").endsWith("Network call Success."));
        assertEquals("0.0", row.get("lat"));
        assertTrue(Host.until(() -> !session.getServerTime().isEmpty()));
    }
}
