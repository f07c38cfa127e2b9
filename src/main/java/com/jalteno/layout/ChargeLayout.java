/*
 * Builds the charging screen: a battery percentage text, a wave view filled to the charge level, a
 * charge icon and a two-page ViewPager. Page 0 is ChargeInfoLayout's step panel and page 1 is
 * NoChargeInfoLayout's battery details. The constructor inflates fragment_charge, builds the pages
 * and adapter, and then registers BatteryReceiver for ACTION_BATTERY_CHANGED. Each battery
 * broadcast refreshes the text, wave and details, advances the charging steps, and selects a page
 * from the charging status. The owner must call destoryReciver to unregister the receiver.
 */
package com.jalteno.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvetec.doctor.saver.R;
import com.jalteno.adapter.MyAdapter;
import com.jalteno.view.WaveView;

import java.util.ArrayList;
import java.util.List;

/**
 * 充电界面
 * 需要提供电量百分比和充电动画
 */
public class ChargeLayout extends LinearLayout {
    //波浪
    private WaveView waveView;
    //文本
    TextView mbattery;
    ImageView mcharge;
    private LayoutInflater inflater;
    private ViewPager viewPager;
    private Context context;
    /**
     * Order matters: index 0 must be the charging steps page and index 1 the not-charging page,
     * matching the currentItem values the receiver selects.
     */
    private List<View> lists = new ArrayList<View>();
    private View rootview;
    private ChargeInfoLayout chargeInfoLayout;
    private NoChargeInfoLayout noChargeLayout;
    private MyAdapter myAdapter;
    //当前的page
    private int currentItem;
    BatteryReceiver batteryReceiver;
    //电池电量和最大电量，当前状态
    int level;
    int scale;
    private int status;

    private int voltage;
    private int temperature;
    private int health;
    private String technology;

    public ChargeLayout(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
        //设置布局参数
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootview = inflater.inflate(R.layout.fragment_charge, this, true);
        // initView has to run before the registration below. Registering for the sticky battery
        // broadcast can hand the current battery state to onReceive at once, and onReceive uses
        // the views and pages created here.
        initView();
        //page适配器
        viewPager.setAdapter(myAdapter);
        //注册广播接收者
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        context.registerReceiver(batteryReceiver, intentFilter);
    }

    /**
     * 初始化View
     */
    private void initView() {
        viewPager = (ViewPager) rootview.findViewById(R.id.vPager);
        //初始化布局文件
        noChargeLayout = new NoChargeInfoLayout(context);
        chargeInfoLayout = new ChargeInfoLayout(context);
        //将布局文件放入list集合并绑定到适配器上
        lists.add(chargeInfoLayout);
        lists.add(noChargeLayout);
        //View
        waveView = (WaveView) findViewById(R.id.wave_view);
        //文本
        mbattery = (TextView) findViewById(R.id.battery);
        //动画
        mcharge = (ImageView) findViewById(R.id.charge);
        //适配器
        myAdapter = new MyAdapter(lists);
    }

    //需要从外部调用处理
    public void destoryReciver() {
        // The receiver stays registered on the constructor's context until this is called, so the
        // owner has to call it when the layout is discarded.
        context.unregisterReceiver(batteryReceiver);
    }

    class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The percentage is level * 100 / scale in integer arithmetic, e.g. level 87 of scale
            // 100 gives 87; scale falls back to 100 when the extra is absent. The other extras are
            // forwarded to noChargeLayout on every broadcast, whatever the charging status.
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // 获取当前电量
                // 内部的Android广播变量进行判断
                level = intent.getIntExtra("level", 0);
                // 获得电量的总格数
                scale = intent.getIntExtra("scale", 100);
                // 状态
                status = intent.getIntExtra("status", 0);
                //电压
                voltage = intent.getIntExtra("voltage", 0);
                //温度
                temperature = intent.getIntExtra("temperature", 0);
                //健康值
                health = intent.getIntExtra("health", 0);
                //电池技术
                technology = intent.getStringExtra("technology");
                //更新
                noChargeLayout.setEleData(technology, voltage, health, temperature);
                //更新
                Log.i("ChargeLayout", level * 100 / scale + "\ufffd\ufffd\ufffd\ufffd");
                mbattery.setText(level * 100 / scale + "%");
                // The whole-number percent is divided by 100.0f, so 87 becomes a wave progress of
                // 0.87f; any fraction of a percent was already dropped by the integer division.
                waveView.setProgress(level * 100 / scale / 100.0f);
                switch (status) {
                    //表示充电中
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        currentItem = 0;
                        mcharge.setImageResource(R.drawable.charge_ing);
                        //电量超过80%和95%时依次切换充电步骤
                        if (100 >= level * 100 / scale && (level * 100 / scale) > 80) {
                            // The nested thresholds make the steps cumulative on every broadcast.
                            // At 82% only changeState1 runs, at 97% changeState1 then changState2
                            // run, and at 100% all three run. At 80% or below no step method is
                            // called, and the panel keeps what it showed.
                            Log.i("find", level * 100 / scale + "%");
                            chargeInfoLayout.changeState1();
                            if (100 >= level * 100 / scale && (level * 100 / scale) > 95) {
                                chargeInfoLayout.changState2();
                                if (100 == level * 100 / scale) {
                                    //进入动画末尾，最后一张图
                                    chargeInfoLayout.changState3();
                                }

                            }
                        }

                        break;
                    //表示未知
                    case BatteryManager.BATTERY_STATUS_UNKNOWN:
                        // An unknown status leaves currentItem and the charge icon unchanged, so
                        // the pager stays on its previous page.
                        break;
                    //表示放电中未充电
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        currentItem = 1;
                        mcharge.setImageResource(R.drawable.charge_ung);
                        break;
                    //表示充电未开启
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        // Not-charging selects the details page but keeps the previous charge
                        // icon.
                        currentItem = 1;
                        break;
                    //表示充电已经结束
                    case BatteryManager.BATTERY_STATUS_FULL:
                        // Full status changes the icon but not currentItem, so the page chosen by
                        // the last charging or discharging broadcast stays shown.
                        mcharge.setImageResource(R.drawable.charge_ung);
                        break;
                }
                // currentItem starts at 0, so until a discharging or not-charging status arrives,
                // the charging steps page is selected.
                viewPager.setCurrentItem(currentItem);
            }

        }

    }


}
