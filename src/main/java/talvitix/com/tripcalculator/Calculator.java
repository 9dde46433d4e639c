/*
 * Holds the four trip inputs (distance, fuel consumption, fuel price, persons) that the activity
 * sets from the form and reads back to compute costs. It also hides the soft keyboard for a given
 * activity.
 */
package talvitix.com.tripcalculator;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

public class Calculator {
	
	private Double distance;
	private Double fuelConsumption;
	private Double fuelPrice;
	private Integer persons;

	public Calculator(){
		super();
	}

	public void setPersons(Integer persons) {
		this.persons = persons;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	public void setFuelConsumption(Double fuelConsumption) {
		this.fuelConsumption = fuelConsumption;
	}
	
	public Double getDistance() {
		return distance;
	}
	
	public Double getFuelPrice() {
		return fuelPrice;
	}

	public void setFuelPrice(Double fuelPrice) {
		this.fuelPrice = fuelPrice;
	}

	public Integer getPersons() {
		return persons;
	}

	public Double getFuelConsumption() {
		return fuelConsumption;
	}
	
	/**
	 * getCurrentFocus() can return null when no view has focus. The resulting exception is caught
	 * and printed, so hiding the keyboard never interrupts the calculation flow.
	 */
	public void hideKeyboard(Activity activity) {
		InputMethodManager inputMethodManager =(InputMethodManager) activity.getSystemService( Activity.INPUT_METHOD_SERVICE);
	    try {
	    	inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	    }catch (Exception e){
	    	e.printStackTrace();
	    }
	}
}
