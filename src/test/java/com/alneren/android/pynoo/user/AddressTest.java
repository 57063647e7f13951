/*
 * Drives the address screens under Robolectric. The user-centre link opens the address list, and
 * its menu opens a blank form. The form's region field walks a chain of pickers, and each picker's
 * result is handed back one level at a time. Saved forms are checked against the server store's
 * member_addresses records, looked up by name or addr_id. The list is opened once as an editor and
 * once with setAddress, where a row click returns the chosen Address instead of opening the form.
 * A bank-info variant of the province picker returns only a city name, with result code 1057.
 */
package com.alneren.android.pynoo.user;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.usercenter.ManageAddressActivity;
import com.alneren.android.pynoo.controllers.usercenter.NewAddressActivity;
import com.alneren.android.pynoo.controllers.usercenter.local.CityActivity;
import com.alneren.android.pynoo.controllers.usercenter.local.LocationActivity;
import com.alneren.android.pynoo.models.Address;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The address list and picker, adding and editing an address, the region picker. */
public class AddressTest extends UserTestBase {

    /**
     * Waits until the list has an adapter holding exactly rows items, so later clicks see loaded
     * data. The region pickers are always awaited with 2 rows. The address list is awaited with 1
     * row before the add and 2 after the save.
     */
    private static ListView list(Activity activity, int id, int rows) {
        ListView list = (ListView) activity.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /** Picks a row at each level of the region picker and hands the results back up. */
    private static void pick(Activity opener, Intent started, int... path) {
        // Recurses once per path entry: path[0] picks a row in this picker, and if that click
        // started another picker, the rest of the path is applied there first. Only after the
        // deeper picker has finished and handed its result back does this picker finish and pass
        // its own result code and intent to opener. For path 1, 0, 1 the province picker takes row
        // 1, the city picker row 0 and the area picker row 1, which starts nothing, so the
        // recursion unwinds from there.
        Activity picker = follow(started);
        clickItem(list(picker, R.id.lvSchool, 2), path[0]);
        Intent next = nextStarted(picker);
        // A null intent means the clicked row ended the chain; this is how the deepest level is
        // found.
        if (next != null) {
            pick(picker, next, Arrays.copyOfRange(path, 1, path.length));
        }
        // The picker must have finished itself before its result is forwarded. The result is
        // delivered by hand because Robolectric does not return activity results on its own.
        assertTrue(picker.isFinishing());
        shadowOf(opener).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void newAddressIsCheckedThenSavedWithItsRegion() {
        // The list is reached through the user-centre link rather than started directly, so the
        // link's wiring is covered too.
        openUserCenter();
        drain(tabs);
        click(tabs, R.id.tvAddressManageForUserCenter);
        ManageAddressActivity manage = follow(nextStarted(tabs));
        // One address exists before the add.
        list(manage, R.id.lvAddressForManageAddress, 1);
        shadowOf(manage).clickMenuItem(R.id.action_add_address);
        Intent add = nextStarted(manage);
        // The form learns from the isNew extra that it is creating an address rather than editing
        // one.
        assertTrue(add.getBooleanExtra("isNew", false));
        NewAddressActivity form = follow(add);

        ((EditText) form.findViewById(R.id.edName)).setText("Li Na");
        // Saving with only a name must be refused with the incomplete-info toast, before the
        // phone, street and region are filled.
        shadowOf(form).clickMenuItem(R.id.action_save_address);
        assertEquals(form.getString(R.string.InfoIncomplete), lastToast());
        ((EditText) form.findViewById(R.id.edPhnoe)).setText("13900000002");
        ((EditText) form.findViewById(R.id.edAddress)).setText("8 River Street");

        // province -> city -> area
        long now = SystemClock.uptimeMillis();
        // The region field reacts to a touch-down, so a raw ACTION_DOWN at (5, 5) is dispatched to
        // it, and that must start the province picker.
        form.findViewById(R.id.edPCA).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Intent region = nextStarted(form);
        assertStarted(LocationActivity.class, region);
        // Path 1, 0, 1 picks province row 1, city row 0 and area row 1. The field then shows the
        // three names joined by the 、 separator.
        pick(form, region, 1, 0, 1);
        assertEquals("Zhejiang、Hangzhou、Binjiang", text(form, R.id.edPCA));

        shadowOf(form).clickMenuItem(R.id.action_save_address);
        // Saving is asynchronous, so the test waits for the form to finish before reading the
        // store.
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JsonObject saved = find("member_addresses", "name", "Li Na");
        assertEquals("13900000002", saved.get("mobile").getAsString());
        // area_id holds the picked area's id, 212 here, not its name, and the new address is not
        // marked as the default.
        assertEquals("212", saved.get("area_id").getAsString());
        assertFalse(saved.get("is_default").getAsBoolean());

        // The form's result is delivered to the list by hand; the list then reloads and must show
        // the new row beside the old one.
        shadowOf(manage).receiveResult(add, Activity.RESULT_OK, null);
        list(manage, R.id.lvAddressForManageAddress, 2);
    }

    @Test
    public void addressIsEditedAndPickedForAnOrder() {
        login();
        // Started directly with no extras, the list acts as an editor, so a row click opens the
        // form.
        ManageAddressActivity manage = start(ManageAddressActivity.class, new Intent());
        clickItem(list(manage, R.id.lvAddressForManageAddress, 1), 0);
        NewAddressActivity form = follow(nextStarted(manage));
        // An existing address shows its stored region in the same joined form.
        assertEquals("Guangdong、Guangzhou、Tianhe", text(form, R.id.edPCA));
        ((EditText) form.findViewById(R.id.edName)).setText("Zhang Min");
        shadowOf(form).clickMenuItem(R.id.action_save_address);
        waitFor(form::isFinishing);
        JsonObject a1 = find("member_addresses", "addr_id", "A1");
        assertEquals("Zhang Min", a1.get("name").getAsString());
        // Changing only the name keeps the stored area_id of 111.
        assertEquals("111", a1.get("area_id").getAsString());

        // the order preview opens the list as a picker
        ManageAddressActivity picker = start(ManageAddressActivity.class, new Intent().putExtra("setAddress", true));
        // With setAddress true, a row click finishes the list at once with RESULT_OK and the
        // Address serialized under the Address extra.
        clickItem(list(picker, R.id.lvAddressForManageAddress, 1), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("A1", ((Address) shadowOf(picker).getResultIntent().getSerializableExtra("Address")).getAddr_id());
    }

    @Test
    public void bankFormGetsTheCityName() {
        login();
        // With isWriteBankInfo set, the province picker's chain ends at the city and returns the
        // city's name.
        Intent intent = new Intent(context, LocationActivity.class).putExtra("isWriteBankInfo", true);
        LocationActivity location = start(LocationActivity.class, intent);
        clickItem(list(location, R.id.lvSchool, 2), 0);
        Intent city = nextStarted(location);
        assertStarted(CityActivity.class, city);
        // The province id travels as the string extra provinces_id; row 0's id is 1.
        assertEquals("1", city.getStringExtra("provinces_id"));
        CityActivity cities = follow(city);
        clickItem(list(cities, R.id.lvSchool, 2), 1);
        // The city picker finishes with result code 1057.
        assertEquals(1057, shadowOf(cities).getResultCode());
        // Once the city result is forwarded by hand, the province picker finishes with the same
        // code and passes the city name on under city.
        shadowOf(location).receiveResult(city, 1057, shadowOf(cities).getResultIntent());
        assertEquals(1057, shadowOf(location).getResultCode());
        assertEquals("Shenzhen", shadowOf(location).getResultIntent().getStringExtra("city"));
    }
}
