/*
 * Shows a battery's technology, voltage, health and temperature in four text views. The
 * constructor inflates the layout into this view and looks up the text views, and setEleData then
 * turns raw battery readings into display strings and writes them out. setEleData depends on the
 * views that initView finds, so it only works on a fully constructed instance.
 */
package com.jalteno.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.BatteryManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvetec.doctor.saver.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NoChargeInfoLayout extends LinearLayout {
	private Context context;
	private LayoutInflater inflater;
	private View rootview;
	private String healthState,voltageValue,temperatureValue;
	private TextView txt_technology,txt_voltage,txt_health,txt_temperature;
	
	public NoChargeInfoLayout(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.context = context;
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// With attachToRoot true, inflate adds the layout's children to this view and returns this
		// view, so rootview is this layout itself.
		rootview = inflater.inflate(R.layout.no_charge_layout, this, true);
		initView();
	}
	
	private void initView() {
		txt_technology 	= (TextView)rootview.findViewById(R.id.txt_technology);
		txt_voltage 	= (TextView)rootview.findViewById(R.id.txt_voltage);
		txt_health 		= (TextView)rootview.findViewById(R.id.txt_health);
		txt_temperature = (TextView)rootview.findViewById(R.id.txt_temperature);
		
	}
	
	/**
	 * Logs the raw values, then turns each reading into text and writes all four views on every
	 * call, so a caller must pass all four values each time.
	 */
	@SuppressLint("UseValueOf")
	public void setEleData(String technology,int voltage,int health,int temperature)
	{
		Log.i("ele","technology="+technology);
		Log.i("ele","voltage="+voltage);
		Log.i("ele","health="+health);
		Log.i("ele","temperature="+temperature);
		
		// fixed '.' separator so the formatted text can be parsed back as a Double
		DecimalFormat fnum  = new DecimalFormat(".0", new DecimalFormatSymbols(Locale.US));
		// The reading is divided by 1000, cut to one decimal, parsed back and given a "v " suffix.
		// For example, 4123 becomes 4.123, then "4.1", then "4.1v ". The pattern has no integer
		// digit, so 500 formats as ".5", and the Double round trip turns that into "0.5".
		voltageValue	= new Double(fnum.format((double)voltage/1000))+"v ";
		// Integer division drops the tenths: 315 shows as 31°c and 319 also shows as 31°c.
		temperatureValue     = (temperature/10)+"\u00b0c"; 
		
		// Other codes, such as cold or an unspecified failure, show as unknown.
		switch (health) {
		// An unknown health code gets the same error text as the default case.
		case BatteryManager.BATTERY_HEALTH_UNKNOWN:
			healthState = context.getResources().getString(R.string.error);
			break;
		case BatteryManager.BATTERY_HEALTH_GOOD:
			healthState = context.getResources().getString(R.string.good);
			break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			healthState = context.getResources().getString(R.string.overheating);
			break;
		case BatteryManager.BATTERY_HEALTH_DEAD:
			healthState = context.getResources().getString(R.string.noele);
			break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			healthState = context.getResources().getString(R.string.overvoltage);
			break;
		default:
			healthState = context.getResources().getString(R.string.error);
			break;
		}
			
		txt_technology.setText(technology);
		txt_voltage.setText(voltageValue);
		txt_health.setText(healthState);
		txt_temperature.setText(temperatureValue);
		
	}
}
