/*
 * Edits one time-based model entry and saves it. Start and finish times come from two managed
 * TimePickerDialogs built in onCreateDialog, and their listeners write the padded "HH:MM" text
 * into the matching label. Start and finish states come from single-choice dialogs that keep the
 * chosen row in a static index and copy the matching string into a label on confirm. On OK, add
 * builds a SetTime from the label texts exactly as shown, and the DBManager opened in initView is
 * closed in onDestroy.
 */
package com.jalteno.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.calvetec.doctor.saver.R;
import com.jalteno.application.MyApplication;
import com.jalteno.bean.SetTime;
import com.jalteno.db.DBManager;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Form for one time-based model: a name, start and finish times, and start and finish states. OK
 * stores it through DBManager and broadcasts "com.jalteno.change".
 */
public class ModelAddActivity extends Activity implements View.OnClickListener {
	/**
	 * Shared by both time pickers: they start at the current time, and a time set in either picker
	 * becomes the starting value for a picker built later.
	 */
	private int mHour,mMinute;
	private static final int TIME_DIALOG_INIT_ID = 0;
	private static final int TIME_DIALOG_FINISH_ID = 1;
	private EditText mEditModelName;
	private Button mBtnOk,mBtnCancel;
	private FrameLayout mFrameLayoutinit,mFrameLayoutfinish;
	private TextView mTxtInitTime,mTxtFinishTime,mTxtInitState,mTxtFinishState;
	private ImageView mImgInitState,mImgFinishState;
	/**
	 * The row chosen in each state dialog. Each dialog starts on its first row, so opening it
	 * resets the choice to 0.
	 */
	private static  int initstate=0;
	/**
	 * Same role as initstate, for the finish-state dialog.
	 */
	private static  int finishstate=0;
	/**
	 * Opened in initView and closed in onDestroy; it must not be used after the activity is
	 * destroyed.
	 */
	private DBManager mgr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modeladd);
		MyApplication.getInStance().addActivity(this);
		initView();
		setOnCliKer();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mgr.closeDB();
	}

	private void setOnCliKer() {
		mFrameLayoutinit.setOnClickListener(this);
		mFrameLayoutfinish.setOnClickListener(this);
		mImgInitState.setOnClickListener(this);
		mImgFinishState.setOnClickListener(this);
		mBtnOk.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}
	private void initView() {
		mEditModelName=(EditText)findViewById(R.id.edit_modelname);
		mFrameLayoutinit=(FrameLayout)findViewById(R.id.frame_inittime);
		mFrameLayoutfinish=(FrameLayout)findViewById(R.id.frame_finishtime);
		mTxtInitTime=(TextView)findViewById(R.id.txt_inittime);
		mTxtFinishTime=(TextView)findViewById(R.id.txt_finishtime);
		mTxtInitState=(TextView)findViewById(R.id.txt_initstate);
		mTxtFinishState=(TextView)findViewById(R.id.txt_finishstate);
		mImgInitState=(ImageView)findViewById(R.id.img_initstate);
		mImgFinishState=(ImageView)findViewById(R.id.img_finishstate);
		mBtnOk=(Button)findViewById(R.id.btn_ok);
		mBtnCancel=(Button)findViewById(R.id.btn_cancel);
		mgr=new DBManager(this);
		final Calendar mcalendar=Calendar.getInstance();
		mHour=mcalendar.get(Calendar.HOUR_OF_DAY);
		mMinute=mcalendar.get(Calendar.MINUTE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frame_inittime:
			showDialog(TIME_DIALOG_INIT_ID);
			break;
		case R.id.frame_finishtime:
			showDialog(TIME_DIALOG_FINISH_ID);
			break;
		case R.id.img_initstate:
			showDialogInitState();
			break;
		case R.id.img_finishstate:
			showDialogFinishState();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		// The entry is stored first, then the broadcast goes out, so receivers see it once it is
		// added; the screen then closes.
		case R.id.btn_ok:
			add();
			Intent intent=new Intent();
			intent.setAction("com.jalteno.change");
			sendBroadcast(intent);
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * No field is checked: an empty name or an untouched label is stored as whatever text it
	 * holds. The single entry is wrapped in a list because DBManager.add takes a list.
	 */
	public void add() {
		ArrayList<SetTime> setTimes=new ArrayList<SetTime>();
		SetTime setTime=new SetTime(mEditModelName.getText().toString(),
				mTxtInitTime.getText().toString(),mTxtFinishTime.getText().toString(),
				mTxtInitState.getText().toString(),mTxtFinishState.getText().toString());
		setTimes.add(setTime);
		mgr.add(setTimes);
	}
	 //初始状态
	private void showDialogInitState() {
		// The same four strings, in the same order, feed both state dialogs, so a row index means
		// the same state in each.
		final String []items={getResources().getString(R.string.initstate),getResources().getString(R.string.capacityele),
				getResources().getString(R.string.limitele),getResources().getString(R.string.flymodel)};
		initstate=0;
		new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.chancemodel))
		.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int item) {
				initstate=item;
			}
		})
		.setPositiveButton(getResources().getString(R.string.confrim), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Uses the last row tapped, or row 0 if none was tapped. Cancel leaves the label
				// as it was.
				mTxtInitState.setText(items[initstate]);
			}
		})
		.setNegativeButton(getResources().getString(R.string.cancel), null)
		.show();
	}
	 //结束状态
	private void showDialogFinishState() {
		final String []items={getResources().getString(R.string.initstate),getResources().getString(R.string.capacityele),
				getResources().getString(R.string.limitele),getResources().getString(R.string.flymodel)};
		finishstate=0;
		new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.chancemodel))
		.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int item) {
				finishstate=item;
			}
		})
		.setPositiveButton(getResources().getString(R.string.confrim), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Same as the start dialog: the last tapped row, or row 0 if none was tapped.
				mTxtFinishState.setText(items[finishstate]);
			}
		})
		.setNegativeButton(getResources().getString(R.string.cancel), null)
		.show();
	}
	// the callback received when the user "sets" the time in the dialog
    private TimePickerDialog.OnTimeSetListener minitTimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mHour = hourOfDay;
                mMinute = minute;
                updateinitDisplay();
            }
        };
	// the callback received when the user "sets" the time in the dialog
    private TimePickerDialog.OnTimeSetListener mfinishTimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mHour = hourOfDay;
                mMinute = minute;
                updatefinishDisplay();
            }
        };
	/**
	 * Activity.showDialog calls this only once per id and reuses the dialog afterwards. Each
	 * picker therefore keeps the hour and minute it was built with: if the start picker is set to
	 * 22:30 before the finish picker first opens, the finish picker starts at 22:30.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
    	Dialog mdialog=null;
        switch (id) {
        case TIME_DIALOG_INIT_ID:
            mdialog=new TimePickerDialog(this,minitTimeSetListener, mHour, mMinute,true);
            break;
        case TIME_DIALOG_FINISH_ID:
            mdialog=new TimePickerDialog(this,mfinishTimeSetListener,mHour,mMinute,true);
            break;
        }
        return mdialog;
    }
    private void updateinitDisplay() {
    	mTxtInitTime
        .setText(new StringBuilder().append(pad(mHour)).append(":").append(pad(mMinute)));
    }
    private void updatefinishDisplay() {
    	mTxtFinishTime
        .setText(new StringBuilder().append(pad(mHour)).append(":").append(pad(mMinute)));
    }
    
    /**
     * Adds a leading zero to single-digit values: 7 gives "07", 12 stays "12", so times read like
     * "08:05".
     */
    private static String pad(int c) {
        return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
    }
    
}
