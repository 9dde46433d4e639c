/*
 * Drives MetricActivity under Robolectric through its first-start settings dialog, the reset
 * button and the cost calculation, and checks DBHelper's stored settings row directly. Each test
 * builds a fresh activity with start(), and the settings dialog opened at start is then the latest
 * dialog, which the helpers read and click. Currency choice goes through pickCurrency, which
 * clicks a list row the way a tap would. assertRow reads back the row with id 1, where the app
 * keeps its settings. Toasts and dialogs are checked through Robolectric shadows, which keep the
 * latest of each.
 */
package talvitix.com.tripcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MetricActivityTest {

    /**
     * Creates, starts and resumes a fresh MetricActivity; setup() runs the lifecycle up to
     * resumed, so the first-start dialog is already showing when this returns.
     */
    private MetricActivity start() {
        return Robolectric.buildActivity(MetricActivity.class).setup().get();
    }

    /**
     * Returns the latest dialog shown in this test, cast to AlertDialog. It serves for both the
     * settings and the result dialog, so read it right after the action that opens one.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void pickCurrency(AlertDialog settings, String code) {
        ListView list = settings.findViewById(R.id.ui_settings_currency_list);
        // Looks up the position of the currency code in the list's adapter; the code must be one
        // of the list's entries.
        @SuppressWarnings("unchecked")
        int position = ((ArrayAdapter<String>) list.getAdapter()).getPosition(code);
        // Clicks a real row view at that position, passing the position also as the item id, so
        // the dialog's item click listener runs as it would on a tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String text(MetricActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the row with id 1 and compares its three settings columns; the currency column is
     * looked up by its literal name.
     */
    private static void assertRow(DBHelper db, String distanceUnit, String unitType, String currency) {
        Cursor row = db.getData(1);
        assertTrue(row.moveToFirst());
        assertEquals(distanceUnit, row.getString(row.getColumnIndex(DBHelper.TRIP_COLUMN_DISTANCE_UNIT)));
        assertEquals(unitType, row.getString(row.getColumnIndex(DBHelper.TRIP_COLUMN_UNIT_TYPE)));
        assertEquals(currency, row.getString(row.getColumnIndex("currency")));
    }

    @Test
    public void firstStartShowsMainScreenAndSettingsDialog() {
        MetricActivity activity = start();
        assertNotNull(activity.findViewById(R.id.ui_input_distance));
        assertNotNull(activity.findViewById(R.id.ui_input_avg_fuel));
        assertNotNull(activity.findViewById(R.id.ui_input_fuel_price));
        assertNotNull(activity.findViewById(R.id.ui_input_persons));
        assertNotNull(activity.findViewById(R.id.ui_button_calculate));
        assertNotNull(activity.findViewById(R.id.ui_reset_settings));
        assertEquals("Ad", text(activity, R.id.adView));
        AlertDialog settings = dialog();
        assertTrue(settings.isShowing());
        // The dialog is not cancelable, so back or an outside tap cannot skip choosing settings.
        assertFalse(shadowOf(settings).isCancelable());
        ListView list = settings.findViewById(R.id.ui_settings_currency_list);
        assertTrue(list.getCount() > 1);
        // Each entry must compare strictly below the next, so the currencies are sorted ascending
        // with no duplicates, e.g. EUR before USD.
        for (int i = 1; i < list.getCount(); i++) {
            assertTrue(list.getItemAtPosition(i - 1).toString().compareTo(list.getItemAtPosition(i).toString()) < 0);
        }
    }

    @Test
    public void pickAndSaveStoresRowAndFillsLabels() {
        MetricActivity activity = start();
        AlertDialog settings = dialog();
        pickCurrency(settings, "EUR");
        assertEquals("Selected currency: EUR", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.ui_settings_save).performClick();

        assertFalse(settings.isShowing());
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
        assertEquals("(km)", text(activity, R.id.settings_distance));
        assertEquals("(EUR)", text(activity, R.id.settings_currency));
        // With the distance spinner left untouched, km is stored, together with l/100km as the
        // unit type.
        assertRow(new DBHelper(activity), "km", "l/100km", "EUR");
    }

    @Test
    public void saveWithoutCurrencyIsRefused() {
        MetricActivity activity = start();
        AlertDialog settings = dialog();
        settings.findViewById(R.id.ui_settings_save).performClick();

        assertTrue(settings.isShowing());
        assertEquals("Please select a currency", ShadowToast.getTextOfLatestToast());
        // A refused save stores nothing, so getData(1) returns no rows.
        assertEquals(0, new DBHelper(activity).getData(1).getCount());
    }

    @Test
    public void resetOpensSettingsAgainAndSaveReplacesRow() {
        MetricActivity activity = start();
        AlertDialog first = dialog();
        pickCurrency(first, "EUR");
        first.findViewById(R.id.ui_settings_save).performClick();

        activity.findViewById(R.id.ui_reset_settings).performClick();
        AlertDialog second = dialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        // Reset clears the stored row before the new dialog is saved.
        assertEquals(0, new DBHelper(activity).getData(1).getCount());
        ((Spinner) second.findViewById(R.id.ui_settings_distance_unit)).setSelection(1);
        pickCurrency(second, "USD");
        second.findViewById(R.id.ui_settings_save).performClick();

        assertEquals("(mi)", text(activity, R.id.settings_distance));
        assertEquals("(USD)", text(activity, R.id.settings_currency));
        // Position 1 of the distance spinner is mi, while the unit type stays l/100km.
        assertRow(new DBHelper(activity), "mi", "l/100km", "USD");
    }

    @Test
    public void updateSettingsChangesRow() {
        DBHelper db = new DBHelper(start());
        db.insertSettings("km", "l/100km", "EUR");
        // updateSettings rewrites the row with the given id in place.
        db.updateSettings(1, "mi", "gal/100mi", "USD");
        assertRow(db, "mi", "gal/100mi", "USD");
    }

    @Test
    public void upgradeRecreatesEmptyTable() {
        DBHelper db = new DBHelper(start());
        db.insertSettings("km", "l/100km", "EUR");
        // An upgrade from version 1 to 2 leaves the table empty, and the next insert again gets id
        // 1, which assertRow reads.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertEquals(0, db.getData(1).getCount());
        db.insertSettings("mi", "gal/100mi", "USD");
        assertRow(db, "mi", "gal/100mi", "USD");
    }

    @Test
    public void calculateShowsCostsWithStoredUnits() {
        // The first activity only provides a context for inserting the settings row; its own
        // first-start dialog is kept just below.
        new DBHelper(start()).insertSettings("km", "l/100km", "EUR");
        AlertDialog settingsOfFirstStart = dialog();
        MetricActivity activity = start();
        // With a stored row, the second start opens no dialog, so the latest dialog is still the
        // first start's.
        assertSame(settingsOfFirstStart, dialog());
        assertEquals("(EUR)", text(activity, R.id.settings_currency));

        EditText distance = activity.findViewById(R.id.ui_input_distance);
        distance.setText("250");
        // Focus and an open keyboard are set up so the check after calculate can show that
        // calculating hides the soft input.
        shadowOf(activity).setCurrentFocus(distance);
        InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
        keyboard.showSoftInput(distance, 0);
        ((EditText) activity.findViewById(R.id.ui_input_avg_fuel)).setText("6.4");
        ((EditText) activity.findViewById(R.id.ui_input_fuel_price)).setText("1.50");
        ((Spinner) activity.findViewById(R.id.ui_input_persons)).setSelection(2);
        activity.findViewById(R.id.ui_button_calculate).performClick();

        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        AlertDialog result = dialog();
        assertTrue(result.isShowing());
        assertFalse(shadowOf(result).isCancelable());
        TextView perPerson = result.findViewById(R.id.ui_calculation_result_fuel_per_person_ammount);
        // Trace: 250 km at 6.4 l/100km is 16 l, and at 1.50 that makes 24.00 in total; spinner
        // position 2 means 3 persons, so 24.00 / 3 = 8.00 each.
        assertEquals("Per person: 8.00 EUR", perPerson.getText().toString());
        // The result text uses the typeface loaded from this asset path.
        assertEquals("fonts/Iron-Brine.ttf", shadowOf(perPerson.getTypeface()).getFontDescription().getFamilyName());
        assertEquals("Total: 24.00 EUR", ((TextView) result.findViewById(R.id.ui_calculation_result_fuel_total_ammount)).getText().toString());
        assertEquals("Distance: 250 km", ((TextView) result.findViewById(R.id.ui_result_distance)).getText().toString());
        assertEquals("Persons: 3", ((TextView) result.findViewById(R.id.ui_result_persons)).getText().toString());
        assertEquals("Fuel consumption: 6.4 l/100km", ((TextView) result.findViewById(R.id.ui_result_consumption)).getText().toString());
        // The result dialog closes through its own button, since it is not cancelable.
        result.findViewById(R.id.ui_result_button).performClick();
        assertFalse(result.isShowing());
    }

    @Test
    public void emptyFieldToastsAndOpensNoDialog() {
        MetricActivity activity = start();
        AlertDialog settings = dialog();
        activity.findViewById(R.id.ui_button_calculate).performClick();

        assertEquals("Please fill in every field with a number", ShadowToast.getTextOfLatestToast());
        // The latest dialog is the same as before, so no result dialog was created.
        assertSame(settings, dialog());
    }
}
