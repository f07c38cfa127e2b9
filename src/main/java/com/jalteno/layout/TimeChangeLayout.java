/*
 * Lists the stored timed mode entries from DBManager and lets the user delete one by long-press or
 * open ModelAddActivity to add one. While a row's radio button is checked, its settings are
 * applied on a one-minute timer. query rebuilds the row maps and a fresh adapter. The adapter's
 * getView copies the checked row's times and states into shared fields and posts runnable.
 * runnable parses the times and calls time, which picks the state or the recover state and hands
 * it to statechange. A "com.jalteno.change" broadcast triggers query, and destoryReciver must be
 * called to stop the timer and release the receiver.
 */
package com.jalteno.layout;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calvetec.doctor.saver.R;
import com.jalteno.activity.ModelAddActivity;
import com.jalteno.bean.SetTime;
import com.jalteno.db.DBManager;
import com.jalteno.tools.BuletoolControl;
import com.jalteno.tools.LightnessControl;
import com.jalteno.tools.NetWorkControl;
import com.jalteno.tools.SoundControl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeChangeLayout extends LinearLayout{
	private ListView mListViewModel;// listview控件
	private TextView mTxtinfoModel;// 提示信息
	private DBManager mgr;// 调用类
	private ImageView add_img;
	private Context context;
	/**
	 * Database id of the last long-pressed row, not a list position; delete reads it, and it keeps
	 * its value across later queries.
	 */
	private int index;
	/**
	 * Replaced, not cleared, on every query; the adapter and the long-press listener read this
	 * field directly, so they always see the latest rows.
	 */
	ArrayList<Map<String, Object>> list;// 存放列表数据
	private LayoutInflater inflater;
	private View rootview;
	Handler handler;// handler对象，便于post调用
	/**
	 * Written only by getView for the checked row and read by runnable; they stay null until a row
	 * has been checked, so runnable must not be posted before that.
	 */
	String inittimes, finishtiems,mStrState,mStrRecoverstate;// 存放数据库字段的变量

	// 广播接收器
	Boreder mBoreder;

	public TimeChangeLayout(Context context) {
		super(context);
		this.context=context;
		inflater = LayoutInflater.from(context);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// With attachToRoot true, inflate returns this layout itself, so rootview and this are the
		// same view; initView must run next and before query, because query uses handler, mgr and
		// the views it looks up.
		rootview = inflater.inflate(R.layout.fragment_elesave_timer, this, true);
		// 初始化控件
		initView();
		// 调用数据
		query();
		// 条目长按点击事件
				mListViewModel
						.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(AdapterView<?> parent, View view,
									int position,// 参数为列表控件，被点击的View，第几行，ID
									long id) {
								// 记录被长按条目的id
								index = (Integer) list.get(position).get("id");
								// index is a database id, not a list position; delete() relies on
								// it, and only this press sets it.
								Log.i("TimeChangeLayout", index + "   ");
								// The dialog offers one action; choosing it deletes the row with
								// id index and then re-queries.
								delDialog();
								return false;// 返回false表示未消费该长按事件
							}
						});

				// 添加点击事件
				add_img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Nothing here re-queries when the activity returns; the list only
						// refreshes after a "com.jalteno.change" broadcast or a delete.
						Intent intent2 = new Intent();
						intent2.setClass(context, ModelAddActivity.class);
						context.startActivity(intent2);
					}
				});

				// 注册广播管理器
				mBoreder = new Boreder();
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("com.jalteno.change");
				// Registered on the context passed in; destoryReciver unregisters it from that
				// same context, so the layout must not outlive it without that call.
				context.registerReceiver(mBoreder, intentFilter);
	}
	/*
	 * 删除当前操作对话框
	 */
	private void delDialog() {
		// 实例化对话框内容
		CharSequence[] items = { getResources().getString(
				R.string.delhandel) };// 显示条目内容
		// 实例化对话框
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
		// 设置对话框窗口标题
		mBuilder.setTitle(getResources().getString(R.string.choisehandle));
		// 给对话框窗口设置内容，并给条目添加单选事件
		mBuilder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Delete runs before query so the rebuilt list no longer holds the removed row.
				delete();
				query();// 刷新数据
			}
		});// setItems参数：第一个是对话框条目内容，第二是点击条目事件
		mBuilder.show();// 显示对话框
	}

	/**
	 * 删除
	 */
	public void delete() {
		// Only _id is filled in, so the id is the only thing passed to deletetime.
		SetTime mSetTime = new SetTime();
		mSetTime._id = index;
		mgr.deletetime(mSetTime);
	}
	/**
	 * 初始化各个控件
	 */
	private void initView(){
		mListViewModel = (ListView)rootview. findViewById(R.id.list_modeladd);
		// Looked up on this layout rather than rootview, which is the same view here.
		add_img = (ImageView) findViewById(R.id.add_img);
		mTxtinfoModel = (TextView)rootview.findViewById(R.id.txt_info_modeladd);
		// A Handler built with no arguments binds to the constructing thread's Looper, so runnable
		// and its UI and settings calls run on that thread.
		handler = new Handler();// 初始化handler
		mgr = new DBManager(context);// 初始化实体类
	}
	/**
	 * 查询数据库字段
	 */
	public void query() {
		// The new adapter starts with no row checked, so the checked row's timer stops.
		handler.removeCallbacks(runnable);
		// 查出所有的字段
		List<SetTime> times = mgr.query();
		// 初始化存放数据的list
		list = new ArrayList<Map<String, Object>>();
		// 给元素赋值
		for (SetTime setTime : times) {
			// Keys must match the names getView, runnable and the long-press listener read; "id"
			// is later cast to Integer.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", setTime._id);
			map.put("name", setTime.name);
			map.put("inittime", setTime.inittime);
			map.put("finishtime", setTime.finishtime);
			map.put("state", setTime.state);
			map.put("recoverstate", setTime.recoverstate);
			list.add(map);
		}
		// 判断list是否有值，如果没有，则提示
		if (list.size() == 0) {
			// The hint shows only when there are no rows.
			mTxtinfoModel.setVisibility(View.VISIBLE);
		} else {
			mTxtinfoModel.setVisibility(View.GONE);
		}

		// 获得适配器
		MyDataAdapter adapter = new MyDataAdapter(context);
		// 拿到适配器后通知刷新
		adapter.notifyDataSetChanged();
		// 给list绑定适配器
		mListViewModel.setAdapter(adapter);
	}

	/**
	 * 销毁广播接收器
	 */
	public void destoryReciver() {
		// Removing the callback first stops runnable from reposting itself after the layout is
		// gone.
		handler.removeCallbacks(runnable);// 停止定时检查
		context.unregisterReceiver(mBoreder);// 注销广播接收器
	}

	/**
	 * 
	 * @Description 广播接收器类
	 */
	private class Boreder extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 当接收到UI的广播，就刷新数据
			if (intent.getAction().equals("com.jalteno.change")) {
				query();
			}
		}
	}

	/*
	 * 判断状态的目的，完成决策
	 */
	private void statechange(String state) {
		// The stored state is compared with localized resource strings, so it must equal one of
		// these four texts in the current locale; any other value changes nothing.
		if (context.getResources().getString(R.string.initstate).equals(state)) {
			NetWorkControl.openorclosegprs(context, true);
			NetWorkControl.openorclosewifi(context, true);
			LightnessControl.SetLightness(context, 225);
		} else if (context.getResources().getString(R.string.capacityele)
				.equals(state)) {
			// Auto brightness is started only when it is off.
			if (LightnessControl.isAutoBrightness(context) == false) {
				LightnessControl.startAutoBrightness(context);
			}
			SoundControl.mute(context);
		} else if (context.getResources().getString(R.string.limitele)
				.equals(state)) {
			SoundControl.mute(context);
			NetWorkControl.openorclosegprs(context, false);
			NetWorkControl.openorclosewifi(context, false);
			LightnessControl.SetLightness(context, 25);
		} else if (context.getResources().getString(R.string.flymodel)
				.equals(state)) {
			NetWorkControl.openorclosegprs(context, false);
			NetWorkControl.openorclosewifi(context, false);
			BuletoolControl.openorclosebuletool(context, false);
			LightnessControl.SetLightness(context, 225);
		}
	}

	/*
	 * 时间处理,由用户设置的开始时间和结束时间去做相应的状态
	 */
	private void time(int inithour, int initminute, int finishhour,
			int finishminute) {
		// 获取当前时间,得到日历对象并赋值
		Calendar cal = Calendar.getInstance();
		// Both clock times are turned into minutes since midnight, giving a 0 to 1439 scale.
		int nowhour = cal.get(Calendar.HOUR_OF_DAY);
		int nowminute = cal.get(Calendar.MINUTE);
		// 当前时间总分钟
		int now = nowhour * 60 + nowminute;
		// 初时时间总分钟、结束时间总分钟
		int init = inithour * 60 + initminute;
		int finsh = finishhour * 60 + finishminute;
		// 判断逻辑; a range whose end is before its start runs over midnight
		if (init <= finsh ? now >= init && now <= finsh : now >= init || now <= finsh) {
			statechange(mStrState);
		} else {
			statechange(mStrRecoverstate);
		}
	}

	/*
	 * 定制适配器（1）继承；BaseAdapter（2）构造器，传递上下文参数（3）重写了4个方法
	 */
	private class MyDataAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		// 存放于当前id对应的radiobutton的值
		HashMap<String, Boolean> states = new HashMap<String, Boolean>();

		public MyDataAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the outer list live, so the count follows whatever query last stored.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			// 每次都重新实例化布局
			if (true) {

				// 实例化布局文件（初始化）
				convertView = inflater.inflate(R.layout.time_item, null);
				viewHolder = new ViewHolder();
				viewHolder.lv_name = (TextView) convertView
						.findViewById(R.id.txt_model_name);
				viewHolder.lv_state = (TextView) convertView
						.findViewById(R.id.txt_model_state);
				viewHolder.lv_inittime = (TextView) convertView
						.findViewById(R.id.txt_model_inittime);
				viewHolder.lv_finishtime = (TextView) convertView
						.findViewById(R.id.txt_model_finsihtime);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 给可复用对应的控件赋值
			viewHolder.lv_name.setText((CharSequence) list.get(position).get("name"));// 模式名称
			viewHolder.lv_inittime.setText((CharSequence) list.get(position).get(
					"inittime"));// 模式初始时间
			viewHolder.lv_finishtime.setText((CharSequence) list.get(position).get(
					"finishtime"));// 模式结束时间
			viewHolder.lv_state.setText((CharSequence) list.get(position).get("state"));

			// 点击按钮事件
			final RadioButton rButton = (RadioButton) convertView
					.findViewById(R.id.radio_btn);
			viewHolder.radioButton = rButton;
			// Clearing every entry before storing this position keeps at most one row true.
			// notifyDataSetChanged then redraws all rows so the other radio buttons uncheck.
			viewHolder.radioButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					for (String key : states.keySet()) {
						states.put(key, false);
					}
					states.put(String.valueOf(position), rButton.isChecked());
					notifyDataSetChanged();
				}
			});
			boolean res = false;

			// An unchecked row is recorded as false so the click loop above also resets it.
			if (states.get(String.valueOf(position)) == null
					|| states.get(String.valueOf(position)) == false) {
				res = false;
				states.put(String.valueOf(position), false);
			} else {
				res = true;
				// Only the checked row feeds the shared fields runnable reads.
				inittimes = (String) list.get(position).get("inittime");
				finishtiems = (String) list.get(position).get("finishtime");
				mStrState = (String) list.get(position).get("state");
				mStrRecoverstate = (String) list.get(position).get("recoverstate");
				// Each getView of a checked row restarts the one timer, and the runnable reposts
				// itself, so redraws do not stack timers.
				handler.removeCallbacks(runnable);
				// post runs runnable on the next loop pass, so the chosen state is applied at once
				// rather than a minute later.
				handler.post(runnable);
			}
			// 设置值
			viewHolder.radioButton.setChecked(res);
			// 获取当前id; index stays the long-pressed row's
			int id = (Integer) list.get(position).get("id");
			Log.i("TimeChangeLayout", "id\u03aa\ufffd\ufffd" + id);
			return convertView;
		}
	}
	static class ViewHolder {
		TextView lv_name;
		TextView lv_state;
		TextView lv_inittime;
		TextView lv_finishtime;
		RadioButton radioButton;
	}
	/**
	 * Expects inittime and finishtime as "hour:minute" text. For example, "7:05" splits into 7 and
	 * 5; text without a colon or with non-numeric parts makes the parse throw.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			// 分割初始时间字符串，以:分割
			String[] arrayinittime = inittimes.split(":");
			String[] arrayfinshtime = finishtiems.split(":");
			for (int i = 0; i < arrayinittime.length; i++) {
				Log.i("TimeChangeLayout",arrayinittime[i]);
			}
			for (int j = 0; j < arrayfinshtime.length; j++) {
				Log.i("TimeChangeLayout", arrayfinshtime[j]);
			}

			int inithour = Integer.parseInt(arrayinittime[0]);// 初始小时
			int initminute = Integer.parseInt(arrayinittime[1]);// 初始分钟
			int finishhour = Integer.parseInt(arrayfinshtime[0]);// 结束小时
			int finishminute = Integer.parseInt(arrayfinshtime[1]);// 结束分钟
			Log.i("TimeChangeLayout",inithour + "      " + initminute + "     "
					+ finishhour + "    " + finishminute);
			// Applies the state or recover state for the current minute each run.
			time(inithour, initminute, finishhour, finishminute);
			// Repeats every 60 000 ms, one minute, matching the minute resolution of time(), until
			// query or destoryReciver removes it.
			handler.postDelayed(runnable, 60000);
		}
	};

}
