/*
 * Computes trip fuel cost from distance, consumption per 100 distance units, fuel price and number
 * of persons, and shows the result in a dialog. On creation, checkSettings opens a blocking dialog
 * when settings row 1 is missing and saves the chosen units and currency through DBHelper.
 * getSettings shows the saved unit and currency in the main layout. The calculate button copies
 * the form into the shared Calculator, and makeCalculations builds the result dialog with units
 * and currency appended from row 1. Reset deletes row 1 and runs checkSettings again, so the
 * settings dialog returns.
 */
package talvitix.com.tripcalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 *
 * A <code>MetricActivity</code> class for trip calculation
 */
public class MetricActivity extends Activity {
    /**
     * The same instance is reused across clicks; each calculation overwrites all four values
     * before makeCalculations reads them.
     */
    private Calculator calc = new Calculator();
    private EditText inputDistance;
    private EditText inputFuelConsumption;
    private EditText inputfuelPrice;
    /**
     * Spinner position 0 stands for one person, so the count is always position plus one.
     */
    private Spinner inputPersons;
    private DBHelper mydb;

    /* Buttons */
    private Button calculateButton;

    /* UI Settings Elements */
    private Spinner uiSettingsDistanceType;
    private Spinner uiSettingsMeasurmentType;
    private ListView currencyList;
    /**
     * Stays null until a currency row is tapped; the save button refuses to store settings while
     * it is null.
     */
    private String ui_settings_selected_currency;
    private Set<Currency> availableCurrenciesSet;

    private List<Currency> availableCurrencyList;

    private ArrayAdapter<Currency> adapter;

    /* UI Calculation Result Elements */
    private Double ui_calculation_result_per_person;
    private Double ui_calculation_result_total;
    private TextView ui_calculation_result_fuel_per_person;
    private TextView ui_calculation_result_fuel_per_person_ammount;
    private TextView ui_calculation_result_fuel_total_ammount;
    private TextView ui_calculation_result_distance;
    private TextView ui_calculation_result_persons;
    private TextView ui_calculation_result_consumption;
    private Spinner dialogInputPersons;
    /* Buttons */
    private Button ui_reset_settings;
    private TextView settings_distance;
    private TextView settings_currency;


    /**
     * Start Google Analytics
     **/
    protected void onStart() {
        super.onStart();
        // Analytics reporting follows the visible lifetime: start here, stop in onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    /**
     * Stop Google Analytics
     **/
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.metric_view);
        // checkSettings only shows its dialog and does not wait for it. On first launch
        // getSettings therefore finds no row and shows its toast; the save handler calls
        // getSettings again once the row exists.
        checkSettings();
        getSettings();

        /** Reset settings UI **/
        ui_reset_settings = (Button) findViewById(R.id.ui_reset_settings);
        ui_reset_settings.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                /** Delete old setting **/
                mydb.deleteSettings(1);
                // The row was just deleted, so checkSettings finds zero rows and reopens the
                // settings dialog. The labels keep their old text until the new settings are
                // saved.
                checkSettings();
            }
        });

        /** Start Ads **/
        AdView ad = (AdView) findViewById(R.id.adView);
        // Loads a banner ad into the adView from the layout with a default request.
        AdRequest adRequest = new AdRequest.Builder().build();
        ad.loadAd(adRequest);

        /** Calculate Button **/
        calculateButton = (Button) findViewById(R.id.ui_button_calculate);
        calculateButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // The views are assigned to fields here because makeCalculations reads
                            // inputDistance, inputFuelConsumption and inputPersons for its
                            // summary, so they must be set before it runs.
                            inputDistance = (EditText) findViewById(R.id.ui_input_distance);
                            inputFuelConsumption = (EditText) findViewById(R.id.ui_input_avg_fuel);
                            inputfuelPrice = (EditText) findViewById(R.id.ui_input_fuel_price);
                            inputPersons = (Spinner) findViewById(R.id.ui_input_persons);
                            // parseDouble throws on empty or non-numeric text. The catch below
                            // then shows a toast, and no result dialog is built.
                            calc.setDistance(Double.parseDouble(inputDistance.getText().toString()));
                            calc.setFuelConsumption(Double.parseDouble(inputFuelConsumption.getText().toString()));
                            calc.setFuelPrice(Double.parseDouble(inputfuelPrice.getText().toString()));
                            // Stored as a count of one or more, so the per-person division never
                            // divides by zero.
                            calc.setPersons((inputPersons.getSelectedItemPosition()) + 1);
                            // Get Calculation values
                            makeCalculations();
                            // Fix keyboard hide
                            calc.hideKeyboard(MetricActivity.this);
                        } catch (Exception e) {
                            Toast.makeText(MetricActivity.this, R.string.ui_calculation_exception_message, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    }
                }
        );
    }

    /**
     * Computes the fuel cost per person and in total and shows them in a result dialog
     */
    private void makeCalculations() {
        // Fuel used is distance times consumption over 100, then times price, then divided by
        // persons. Example: 250 distance, 6.4 per 100 and price 1.80 give 16 units of fuel, 28.8
        // total and, for 3 persons, 9.6 each.
        ui_calculation_result_per_person = (calc.getDistance() * calc.getFuelConsumption() / 100) * calc.getFuelPrice() / calc.getPersons();
        ui_calculation_result_total = (calc.getDistance() * calc.getFuelConsumption() / 100) * calc.getFuelPrice();
        LayoutInflater inflater = LayoutInflater.from(this);
        final View promptView = inflater.inflate(R.layout.result_view, null);
        final Button ui_result_button = (Button) promptView.findViewById(R.id.ui_result_button);
        dialogInputPersons = (Spinner) promptView.findViewById(R.id.ui_input_persons);
        /* Set resut elements */
        ui_calculation_result_fuel_per_person = (TextView) promptView.findViewById(R.id.ui_calculation_result_fuel_per_person);
        ui_calculation_result_fuel_per_person_ammount = (TextView) promptView.findViewById(R.id.ui_calculation_result_fuel_per_person_ammount);
        ui_calculation_result_fuel_total_ammount = (TextView) promptView.findViewById(R.id.ui_calculation_result_fuel_total_ammount);
        /** Set Per Person and Total fuel **/
        ui_calculation_result_fuel_per_person.setText(R.string.ui_calculation_fuel_per_person);
        // "%.2f" uses the default locale, so 9.6 appears as "9.60" or "9,60" depending on the
        // device.
        ui_calculation_result_fuel_per_person_ammount.setText(getString(R.string.ui_calculation_fuel_per_person_ammount, String.format("%.2f", ui_calculation_result_per_person)));
        ui_calculation_result_fuel_total_ammount.setText(getString(R.string.ui_calculation_fuel_total_ammount, String.format("%.2f", ui_calculation_result_total)));
        /** Add text summary **/
        ui_calculation_result_distance = (TextView) promptView.findViewById(R.id.ui_result_distance);
        ui_calculation_result_persons = (TextView) promptView.findViewById(R.id.ui_result_persons);
        ui_calculation_result_consumption = (TextView) promptView.findViewById(R.id.ui_result_consumption);
        // The summary repeats the raw input text, not the parsed number.
        ui_calculation_result_distance.setText(getText(R.string.ui_distance) + ": " + inputDistance.getText().toString());
        ui_calculation_result_persons.setText(getText(R.string.ui_persons) + ": " + (inputPersons.getSelectedItemPosition() + 1));
        ui_calculation_result_consumption.setText(getText(R.string.ui_fuel_consumption) + ": " + inputFuelConsumption.getText().toString());

        /** Income data from DB **/
        mydb = new DBHelper(this);
        Cursor result = mydb.getData(1);
        // The id is the primary key, so the loop runs at most once.
        if (result.getCount() > 0) {
            /* There is one entry, so select first line ->0 */
            result.moveToFirst();

            do {
                /** Set currency in financial elements **/
                ui_calculation_result_fuel_per_person_ammount.append(" " + result.getString(result.getColumnIndex("currency")));
                ui_calculation_result_fuel_total_ammount.append(" " + result.getString(result.getColumnIndex("currency")));
                /** Set Type display **/
                ui_calculation_result_distance.append(" " + result.getString(result.getColumnIndex(DBHelper.TRIP_COLUMN_DISTANCE_UNIT)));
                ui_calculation_result_consumption.append(" " + result.getString(result.getColumnIndex(DBHelper.TRIP_COLUMN_UNIT_TYPE)));

            } while (result.moveToNext());
        }
        // Closed whether or not a row was found.
        result.close();

        /** Apply Fonts **/
        try {
            // If the asset cannot be loaded, the exception is caught and the views keep their
            // default typeface.
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Iron-Brine.ttf");
            ui_calculation_result_fuel_per_person.setTypeface(font);
            ui_calculation_result_fuel_per_person_ammount.setTypeface(font);
            ui_calculation_result_fuel_total_ammount.setTypeface(font);
            ui_calculation_result_distance.setTypeface(font);
            ui_calculation_result_persons.setTypeface(font);
            ui_calculation_result_consumption.setTypeface(font);
            ui_result_button.setTypeface(font);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptView);
        final AlertDialog dialog = alertDialogBuilder.create();
        // Back and outside touches are ignored, so only the result button closes the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The listener is attached after show(); it captures the final dialog so it can dismiss
        // it.
        ui_result_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Check if there is any DB settings
     **/
    private void checkSettings() {
        // Reassigns mydb, which the save handler below later uses to insert the row.
        mydb = new DBHelper(this);
        Cursor result = mydb.getData(1);

        // The settings dialog is built only when row 1 is missing; otherwise the method just
        // closes the cursor.
        if (result.getCount() == 0) {
            /** Inflate settings view **/
            LayoutInflater inflater = LayoutInflater.from(this);
            final View promptView = inflater.inflate(R.layout.settings_view, null);
            final Button ui_settings_button = (Button) promptView.findViewById(R.id.ui_settings_save);

            /** Inflate settings elements **/
            uiSettingsDistanceType = (Spinner) promptView.findViewById(R.id.ui_settings_distance_unit);
            uiSettingsMeasurmentType = (Spinner) promptView.findViewById(R.id.ui_settings_measurment_type);
            currencyList = (ListView) promptView.findViewById(R.id.ui_settings_currency_list);
            currencyList.setSelector(R.drawable.custom_listview_selector);
            ArrayList<String> currencys = new ArrayList<String>();
            // Collect the distinct currency codes of all available locales
            for (Locale loc : Locale.getAvailableLocales()) {
                try {
                    String val = Currency.getInstance(loc).getCurrencyCode();
                    // The contains check keeps each code once, even when several locales share a
                    // currency.
                    if (!currencys.contains(val)) {
                        currencys.add(val);
                    }
                } catch (Exception exc) {
                }
                // Leaves the list in alphabetical code order for display.
                Collections.sort(currencys);
            }

            // Each row of this built-in layout is a TextView, which is why onItemClick casts the
            // clicked view to TextView.
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_activated_1, currencys);

            currencyList.setAdapter(arrayAdapter);
            currencyList.setOnItemClickListener(new ListView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    Toast.makeText(MetricActivity.this, getString(R.string.ui_settings_selected_currency) + " " + ((TextView) view).getText(),
                            Toast.LENGTH_SHORT).show();
                    // The selected code is taken from the row's displayed text.
                    ui_settings_selected_currency = ((TextView) view).getText().toString();
                }
            });

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(promptView);
            final AlertDialog dialog = alertDialogBuilder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            /** Create settings button **/
            ui_settings_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Without a currency the dialog stays open and the user is asked to pick one.
                    if (ui_settings_selected_currency == null) {
                        Toast.makeText(MetricActivity.this, getString(R.string.ui_settings_selectCurrency), Toast.LENGTH_SHORT).show();
                    } else {
                        // Distance and measurement values are the current spinner selections,
                        // stored as text. On an empty table the new row gets id 1.
                        mydb.insertSettings(uiSettingsDistanceType.getSelectedItem().toString(), uiSettingsMeasurmentType.getSelectedItem().toString(), ui_settings_selected_currency);
                        Toast.makeText(MetricActivity.this, getText(R.string.ui_settings_saved), Toast.LENGTH_SHORT).show();
                        // Refreshes the labels from the new row before closing the dialog.
                        getSettings();
                        dialog.dismiss();
                    }

                }
            });
        }
        // The dialog does not use this cursor, so it is closed right after the dialog is shown.
        result.close();

    }

    /**
     * Get settings from DB
     **/
    private void getSettings() {
        // Reassigns the shared mydb field to a new helper.
        mydb = new DBHelper(this);
        try {
            Cursor results = mydb.getData(1);
            if (results.getCount() > 0) {
                // The labels are looked up only when a row exists.
                settings_distance = (TextView) findViewById(R.id.settings_distance);
                settings_currency = (TextView) findViewById(R.id.settings_currency);
                results.moveToFirst();
                do {
                    // Each value is wrapped in parentheses; a currency of EUR shows as "(EUR)".
                    settings_distance.setText("(" + results.getString(results.getColumnIndex(DBHelper.TRIP_COLUMN_DISTANCE_UNIT)) + ")");
                    settings_currency.setText("(" + results.getString(results.getColumnIndex("currency")) + ")");
                } while (results.moveToNext());
            } else {
                // Shown on first launch and whenever row 1 is missing.
                Toast.makeText(this, "No settings found", Toast.LENGTH_SHORT).show();
            }
            results.close();

        } catch (Exception e) {
            // A failure while reading settings is only printed; the labels keep their layout text.
            e.printStackTrace();
        }
    }

}
