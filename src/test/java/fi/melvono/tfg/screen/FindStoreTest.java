/*
 * Tests the store finder: the brand list, an area search that lists matching stores, dialing a
 * store, showing one on a map with the user's position, and a search by GPS. search drives the
 * screens from Home through brand and area entry to the results, while searchFrom and the GPS test
 * start the results screen directly with the same intent extras. The map tests read markers and
 * the camera from the GoogleMap held by the fragment, and feed locations through Robolectric's
 * LocationManager shadow. After each fix they idle the main looper, so the screen's callbacks run
 * before the assertions.
 */
package fi.melvono.tfg.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import fi.melvono.tfg.R;
import fi.melvono.tfg.ServerTestBase;

public class FindStoreTest extends ServerTestBase {

    @Test
    public void browseStoreBrands() throws Exception {
        FindStore1 brands = findAStore();
        // The "Search All Brands" entry comes first, then the brands in the backend's order.
        assertEquals(List.of("Search All Brands", "Fernlea", "Marlowe", "@nest"), brandNames(brands));
    }

    @Test
    public void findStoresOfABrandByArea() throws Exception {
        FindStore4 results = search("Fernlea", " cape town ");
        // The area is trimmed before it is searched and shown, and two matches give the plural
        // "Stores".
        assertEquals("Showing results for: cape town\n2 Stores found", text(results, R.id.find_store4_list_header));
        View row = row(results, 0);
        assertEquals("FERNLEA CANAL WALK", text(row, R.id.find_store4_item_heading));
        // The address puts the street line first, then the town and province on a second line.
        assertEquals("Shop 412, Canal Walk, Century Boulevard\nCape Town, Western Cape", text(row, R.id.find_store4_item_address));
        assertEquals("0215550101", text(row, R.id.find_store4_item_telephone));
        assertEquals("0215550101", text(row, R.id.find_store4_phone_number));
        // The second Cape Town store comes from the same brand, so both rows match the trimmed
        // area.
        assertEquals("Shop 23, Tyger Valley Centre\nCape Town, Western Cape", text(row(results, 1), R.id.find_store4_item_address));

        click(results, R.id.find_store4_search_again);
        // "Search again" finishes the results screen rather than starting a new one.
        assertTrue(results.isFinishing());
    }

    @Test
    public void callAStore() throws Exception {
        FindStore4 results = search("Marlowe", "");
        // An empty area matches every store of the brand, and the header shows nothing after the
        // colon.
        assertEquals("Showing results for: \n2 Stores found", text(results, R.id.find_store4_list_header));

        row(results, 0).findViewById(R.id.find_store4_item_call).performClick();
        Intent dial = started(results);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the store's number as a tel: URI.
        assertEquals("tel:0215550201", dial.getDataString());

        View no_phone = row(results, 1);
        assertEquals("MARLOWE GATEWAY", text(no_phone, R.id.find_store4_item_heading));
        assertEquals(View.GONE, no_phone.findViewById(R.id.find_store4_item_call).getVisibility());
        // A store without a phone number hides both the call button and the telephone text.
        assertEquals(View.GONE, no_phone.findViewById(R.id.find_store4_item_telephone).getVisibility());
    }

    @Test
    public void seeAStoreOnTheMap() throws Exception {
        FindStore4 results = search("Marlowe", "durban");
        row(results, 0).findViewById(R.id.find_store4_item_view_map).performClick();
        // The map screen is built from the intent that the map button started, so its coordinates
        // come from the store row.
        ActivityController<ShowMap> controller = Robolectric.buildActivity(ShowMap.class, started(results)).setup();
        ShowMap map_screen = controller.get();
        GoogleMap map = ((SupportMapFragment) map_screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

        assertEquals(1, map.markers.size());
        assertAt(-29.7276, 31.0663, map.markers.get(0).options.position);
        assertAt(-29.7276, 31.0663, map.camera.target);
        // The single marker and the camera both sit on the store, at zoom 10.
        assertEquals(10f, map.camera.zoom, 0);

        // the first fix (now reported through GnssStatus) places "You are here" at the last known location
        LocationManager locations = (LocationManager) map_screen.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(-29.80, 31.00));
        shadowOf(locations).simulateGnssStatusFirstFix(1000);
        ShadowLooper.idleMainLooper();
        // The user's marker is added after the store marker, so it is at index 1.
        assertEquals("You are here", map.markers.get(1).options.title);
        assertAt(-29.80, 31.00, map.markers.get(1).options.position);

        // a new location moves it
        shadowOf(locations).simulateLocation(location(-29.85, 31.02));
        ShadowLooper.idleMainLooper();
        // A new location moves the existing user marker; it does not add a third.
        assertEquals(2, map.markers.size());
        assertAt(-29.85, 31.02, map.markers.get(1).options.position);

        controller.pause().stop().destroy();
    }

    @Test
    public void areaMatchesSuburbTownCityOrProvinceOfTheChosenBrands() throws Exception {
        // Matching ignores case and, with all brands chosen, can mix stores of different brands.
        FindStore4 all_brands = search("Search All Brands", "GAUTENG");
        assertEquals("Showing results for: GAUTENG\n2 Stores found", text(all_brands, R.id.find_store4_list_header));
        assertEquals("FERNLEA SANDTON CITY", text(row(all_brands, 0), R.id.find_store4_item_heading));
        assertEquals("@NEST MENLYN PARK", text(row(all_brands, 1), R.id.find_store4_item_heading));

        // suburb
        assertEquals("Showing results for: tyger\n1 Store found", text(searchFrom(all_brands, "Fernlea", "tyger"), R.id.find_store4_list_header));
        // town (the store's location)
        assertEquals("Showing results for: Bellville\n1 Store found", text(searchFrom(all_brands, "Fernlea", "Bellville"), R.id.find_store4_list_header));
        // another brand's area
        assertEquals("Showing results for: pretoria\nNo results found", text(searchFrom(all_brands, "Marlowe", "pretoria"), R.id.find_store4_list_header));
    }

    @Test
    public void gpsSearchFindsTheBrandsStoresNearTheUser() throws Exception {
        Home home = loginAs("0821234567", "Secret123");
        LocationManager locations = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        // The last known location is set before the results screen starts, so the GPS search has a
        // position to use.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(-33.92, 18.42));
        Intent intent = new Intent(home, FindStore4.class)
                .putExtra("fi.melvono.tfg.find_store4.brand_name", "Fernlea")
                .putExtra("fi.melvono.tfg.find_store4.search_type", FindStore4.SEARCH_TYPE_GPS);
        FindStore4 results = shown(start(FindStore4.class, intent));
        // A GPS search shows "your current location" where an area search shows the typed text.
        assertEquals("Showing results for: your current location\n2 Stores found", text(results, R.id.find_store4_list_header));
        assertEquals("FERNLEA CANAL WALK", text(row(results, 0), R.id.find_store4_item_heading));
        assertEquals("FERNLEA TYGER VALLEY", text(row(results, 1), R.id.find_store4_item_heading));
    }

    @Test
    public void aStoreWithoutCoordinatesDoesNotTakeTheStoreBeforeIt() throws Exception {
        JSONObject gateway = backend.data("stores").getJSONArray("brands").getJSONObject(1).getJSONArray("provinces")
                .getJSONObject(1).getJSONArray("stores").getJSONObject(0);
        // Blank strings stand in for coordinates on the second store of the second brand.
        gateway.put("latitude", "").put("longitude", "");
        FindStore4 results = search("Marlowe", "");
        assertEquals("MARLOWE GATEWAY", text(row(results, 1), R.id.find_store4_item_heading));
        row(results, 1).findViewById(R.id.find_store4_item_view_map).performClick();
        Intent map = started(results);
        // The default of −1 would show a missing extra, so 0 proves the blank coordinates were
        // sent as 0 and not copied from the row before.
        assertEquals(0, map.getDoubleExtra("fi.melvono.tfg.show_map.latitude", -1), 0);
        assertEquals(0, map.getDoubleExtra("fi.melvono.tfg.show_map.longitude", -1), 0);
    }

    @Test
    public void mapWithoutPlayServicesStillPausesAndCloses() throws Exception {
        // The status field is static and shared across tests, so the finally block restores
        // SUCCESS for the tests that follow.
        GooglePlayServicesUtil.status = ConnectionResult.SERVICE_MISSING;
        try {
            ActivityController<ShowMap> controller = Robolectric.buildActivity(ShowMap.class, mapIntent()).setup();
            assertEquals("An error occured while trying to load the map, please try again later", ShadowToast.getTextOfLatestToast());
            // Even without a map, the screen must go through pause, stop and destroy without
            // throwing.
            controller.pause().stop().destroy();
        } finally {
            GooglePlayServicesUtil.status = ConnectionResult.SUCCESS;
        }
    }

    @Test
    public void firstFixWithoutAKnownLocationWaitsForOne() throws Exception {
        ActivityController<ShowMap> controller = Robolectric.buildActivity(ShowMap.class, mapIntent()).setup();
        ShowMap map_screen = controller.get();
        GoogleMap map = ((SupportMapFragment) map_screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        LocationManager locations = (LocationManager) map_screen.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateGnssStatusFirstFix(1000);
        ShadowLooper.idleMainLooper();
        // With no last known location, the first fix adds no user marker, so only the store marker
        // is present.
        assertEquals(1, map.markers.size());

        shadowOf(locations).simulateLocation(location(-29.80, 31.00));
        ShadowLooper.idleMainLooper();
        // The first real location then adds the user marker.
        assertEquals("You are here", map.markers.get(1).options.title);
        controller.pause().stop().destroy();
    }

    private static Intent mapIntent() {
        // Builds the map intent directly with a store's coordinates, so the map tests skip the
        // search screens.
        return new Intent(RuntimeEnvironment.getApplication(), ShowMap.class)
                .putExtra("fi.melvono.tfg.show_map.latitude", -29.7276)
                .putExtra("fi.melvono.tfg.show_map.longitude", 31.0663);
    }

    private static FindStore1 findAStore() throws Exception {
        Home home = loginAs("0821234567", "Secret123");
        click(home, R.id.home_find_a_store_button);
        FindStore1 brands = next(home);
        LinearLayout list = brands.findViewById(R.id.find_store1_list_linear_layout);
        // The brand list fills in after a server reply, so the wait lasts until at least one row
        // exists.
        waitUntil(() -> list.getChildCount() > 0);
        return brands;
    }

    private static List<String> brandNames(FindStore1 brands) {
        LinearLayout list = brands.findViewById(R.id.find_store1_list_linear_layout);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.store_name));
        }
        return names;
    }

    /** From Home: Find a Store, the brand, the area typed, Search; returns the results once shown. */
    private static FindStore4 search(String brand, String area) throws Exception {
        FindStore1 brands = findAStore();
        LinearLayout list = brands.findViewById(R.id.find_store1_list_linear_layout);
        // The row index comes from brandNames, so it follows the list's on-screen order,
        // placeholder included.
        list.getChildAt(brandNames(brands).indexOf(brand)).performClick();
        FindStore3 area_screen = next(brands);
        type(area_screen, R.id.find_store3_search_string, area);
        click(area_screen, R.id.find_store3_search);
        // The results screen is returned only once its header has text.
        return shown(next(area_screen));
    }

    /** The search FindStore3 would start, made in the same session. */
    private static FindStore4 searchFrom(FindStore4 earlier, String brand, String area) throws Exception {
        // The extras use the same keys and area search type that the area screen would put in its
        // intent.
        Intent intent = new Intent(earlier, FindStore4.class)
                .putExtra("fi.melvono.tfg.find_store4.brand_name", brand)
                .putExtra("fi.melvono.tfg.find_store4.search_type", FindStore4.SEARCH_TYPE_AREA)
                .putExtra("fi.melvono.tfg.find_store4.area", area);
        return shown(start(FindStore4.class, intent));
    }

    private static FindStore4 shown(FindStore4 results) throws Exception {
        // The header stays empty until the search reply is shown, so any text at all marks the
        // results as ready.
        waitUntil(() -> text(results, R.id.find_store4_list_header).length() > 0);
        return results;
    }

    private static View row(FindStore4 results, int index) {
        return ((LinearLayout) results.findViewById(R.id.find_store4_list_linear_layout)).getChildAt(index);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Each fix is stamped with the current time.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static void assertAt(double latitude, double longitude, LatLng position) {
        // The tolerance of 1e-9 degrees means positions must pass through unchanged, not just
        // close.
        assertEquals(latitude, position.latitude, 1e-9);
        assertEquals(longitude, position.longitude, 1e-9);
    }
}
