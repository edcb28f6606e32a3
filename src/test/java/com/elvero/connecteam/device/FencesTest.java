/*
 * Checks geofences as the app receives them from JS. Fences are handed to the module, then
 * locations are checked against them through a callback, with the result collected into a list.
 * FencesNativeManager's single instance shows which fences are registered with the platform, which
 * depends on the location permission and on reset and refresh. Ids come back as strings whatever
 * their JSON type.
 */
package com.elvero.connecteam.device;

import static com.elvero.connecteam.device.DeviceJs.array;
import static com.elvero.connecteam.device.DeviceJs.map;
import static com.elvero.connecteam.device.DeviceJs.module;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.elvero.connecteam.app_v2.logic.fences.FencesNativeManager;
import com.elvero.connecteam.app_v2.modules.FencesModule;
import com.facebook.react.bridge.ReadableArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FencesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // 0.0009 degrees of latitude is about 100 m.
    private static final String FENCES = "[{'id':1,'latitude':32.0,'longitude':34.0,'radius':100},"
            + "{'id':'far','latitude':33.0,'longitude':35.0,'radius':500},{'latitude':1}]";

    /**
     * checkFences answers through a callback whose first argument is the ids of the fences holding
     * the location. It must call back before returning, or the list comes back empty.
     */
    private List<Object> check(FencesModule fences, String location) {
        List<Object> inside = new ArrayList<>();
        fences.checkFences(map(location), false, args -> inside.addAll(((ReadableArray) args[0]).toArrayList()));
        return inside;
    }

    @Test
    public void trackedFencesAreCheckedAgainstALocationUpToTheirEdge() {
        // Granted here so that tracking also registers the fences; the second test leaves it out.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FencesModule fences = module("FencesModule");
        fences.trackFences(array(FENCES), true);

        // 0.00089 degrees of latitude is about 99 m, inside the 100 m radius; 0.00091 is about 101
        // m, outside it. The numeric id 1 returns as "1".
        assertEquals(List.of("1"), check(fences, "{'latitude':32.00089,'longitude':34.0}"));
        assertEquals(List.of(), check(fences, "{'latitude':32.00091,'longitude':34.0}"));
        // As the location module gives it: coordinates as strings.
        assertEquals(List.of("far"), check(fences, "{'latitude':'33.0010000','longitude':'35.0000000'}"));
        // Two entries: the third fence, with only a latitude, isn't registered.
        assertEquals(2, FencesNativeManager.getInstance().getTrackedEntries().size());

        fences.resetFences();
        // After a reset no fence is registered, and the entry list is null rather than empty.
        assertNull(FencesNativeManager.getInstance().getTrackedEntries());
        // The stored fences are registered again, and still checked.
        fences.refreshFences(map("{'latitude':33.0,'longitude':35.0}"), false);
        // The refresh re-registers from storage, with the fence near the given location first.
        assertEquals("far", FencesNativeManager.getInstance().getTrackedEntries().get(0).getId());
        assertEquals(List.of("1"), check(fences, "{'latitude':32.0,'longitude':34.0}"));
    }

    @Test
    public void withoutThePermissionUpdatedFencesAreOnlyStoredAndChecked() {
        FencesModule fences = module("FencesModule");
        // Reset first, because the manager's instance outlives each test.
        fences.resetFences();
        fences.updateTrackedFences(array("[{'id':'a','latitude':10.0,'longitude':10.0,'radius':50}]"));

        // Without the permission nothing is registered, yet the stored fence is still matched.
        assertNull(FencesNativeManager.getInstance().getTrackedEntries());
        assertEquals(List.of("a"), check(fences, "{'latitude':10.0,'longitude':10.0}"));
    }
}
