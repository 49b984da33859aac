package com.dalritra.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.dalritra.App;
import com.dalritra.event.DiyCombatEvent;
import com.dalritra.event.MyInfoEvent;
import com.dalritra.stubs.StandIns;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game-box calls, through WotApi and the events it posts, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WotApiTest {
    private final List<Object> events = new ArrayList<>();

    /**
     * EventBus delivers events to methods named onEvent by their parameter type, so an Object
     * parameter receives every event posted.
     */
    public void onEvent(Object event) {
        events.add(event);
    }

    private <T> T await(Class<T> type) throws InterruptedException {
        App.until(type.getSimpleName(), () -> events.stream().anyMatch(type::isInstance));
        Object event = events.stream().filter(type::isInstance).findFirst().get();
        // Removing the event makes a later await of the same type wait for a new event.
        events.remove(event);
        return type.cast(event);
    }

    @Before
    public void setUp() throws Exception {
        App.standIns();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering stops this instance from receiving events posted by later tests.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void failedCallsReachTheirEvents() throws Exception {
        App.login("carol", "carol-pw");
        WotApi.diyCombat("坦克王");
        DiyCombatEvent refused = await(DiyCombatEvent.class);
        assertFalse(refused.isSuccess());
        assertEquals("请先绑定游戏角色", refused.rsp.msg);

        // Any call to that host now gets a 500 with an empty body.
        StandIns.register("wotapp.example", r -> r.send(500, "text/plain", new byte[0]));
        WotApi.getMyInfo();
        MyInfoEvent failed = await(MyInfoEvent.class);
        assertFalse(failed.isSuccess());
        assertNotNull(failed.e);
    }
}
