/*
 * Power-saving settings screen inflated from fragment_elesave_set. It restores two on/off toggles,
 * a five-position saving-level seek bar and two mode labels from SharedPreferences, then keeps
 * them current from clicks, seek-bar drags and broadcasts. The constructor order matters: views
 * are found first, saved state is applied to them, the receiver for com.model.state and
 * com.model.recovestate is registered, and then click listeners are attached. Toggle flags live
 * both in fields and in the EleSetSaVE file, and the seek position lives in EleSetvalueSave. The
 * mode labels start from radiobtnState and recoveradiobtnState and then follow the statevalue and
 * recovestatevalue broadcast extras. The owner must call destoryReceiver to unregister.
 */
package com.jalteno.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvetec.doctor.saver.R;
import com.jalteno.activity.DialogActivity;
import com.jalteno.activity.DialogRecoverActivity;

/**
 * 省电设置界面包括改变生效的操作
 **/
public class EleSetLayout extends LinearLayout {
    //定义相应状态的数据
    private int state;
    /**
     * Mode codes from 1 to 4 for txt_init_state and txt_finish_state; stateChange and
     * recoveStateChange turn them into labels.
     */
    private int recovestate;
    //定义操作的三种状态
    private TextView txt_init_state;
    //定义完成状态的信息
    private TextView txt_finish_state;
    private TextView txt_ele_value;
    //共享文件
    private SharedPreferences setSharedPreferences;
    private SharedPreferences setValueSharedPreferences;
    private SharedPreferences recovesharedPreferences;
    private SharedPreferences.Editor editor;
    private SeekBar seek_change_value;
    private ImageView img_editmode1;
    private ImageView img_editmode2;
    /**
     * Last position reported by onProgressChanged; onStopTrackingTouch snaps it to one of five
     * positions.
     */
    private int progressValue;
    /**
     * percent and num are saved as a pair in EleSetvalueSave, e.g. "30%" with 50.
     */
    private String percent;
    private int num;

    private LayoutInflater inflater;
    private Context context;
    private View rootview;
    private RelativeLayout layout_change;
    private ImageView seek_change;
    //enable for 5 item工作
    private RelativeLayout root_exit;
    //安全退出
    private ImageView seek_exit;
    //enable for 5 item工作分情况
    private boolean stateflag = false;
    //安全退出分情况
    private boolean stateflagexit = false;

    /**
     * Section shown only while stateflag is true.
     */
    private LinearLayout layout_gone;

    public EleSetLayout(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
        //设置布局参数
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootview = inflater.inflate(R.layout.fragment_elesave_set, this, true);
        initView();
        // setStateSave writes into the views found by initView, so it has to follow it.
        setStateSave();
        registerBoradcastReceiver();// 注册广播
        setOnClick();
    }

    /**
     * 保存的信息
     */
    private void setStateSave() {
        //获取共享文件的对象
        setSharedPreferences = context.getSharedPreferences("EleSetSaVE", context.MODE_PRIVATE);
        // Both toggles default to false, so on first run layout_gone is hidden and both indicator
        // images show the forbid state.
        stateflag = setSharedPreferences.getBoolean("stateflag", false);
        stateflagexit = setSharedPreferences.getBoolean("stateflagexit", false);
        if (stateflag == true) {
            layout_gone.setVisibility(View.VISIBLE);
            seek_change.setImageResource(R.drawable.btn_allow_normal);
        } else {
            layout_gone.setVisibility(View.GONE);
            seek_change.setImageResource(R.drawable.btn_forbid_normal);
        }
        if (stateflagexit == true) {
            seek_exit.setImageResource(R.drawable.btn_allow_normal);
        } else {
            seek_exit.setImageResource(R.drawable.btn_forbid_normal);
        }
        //查询共享内存中 的 对象的 数值并改变
        setValueSharedPreferences = context.getSharedPreferences("EleSetvalueSave", context.MODE_PRIVATE);
        // The defaults "30%" and 50 are the pair the seek snapping gives for the middle position,
        // so a first launch looks like a saved middle choice.
        percent = setValueSharedPreferences.getString("percent", "30%");
        num = setValueSharedPreferences.getInt("num", 50);
        //改变seekbarTxt
        txt_ele_value.setText(percent);
        seek_change_value.setProgress(num);


        //获取共享对象
        SharedPreferences sharedPreferences = context.getSharedPreferences("radiobtnState", context.MODE_PRIVATE);
        recovesharedPreferences = context.getSharedPreferences("recoveradiobtnState", context.MODE_PRIVATE);
        //调取RadioBtn状态
        state = sharedPreferences.getInt("state", 1);
        recovestate = recovesharedPreferences.getInt("recovestate", 1);
        //显示当前状态
        stateChange(state);
        recoveStateChange(recovestate);
    }

    /**
     * 修改处理状态
     */
    private void stateChange(int state) {
        String statestring = null;
        // Codes 1 to 4 map to initstate, capacityele, limitele and flymodel. Any other code leaves
        // statestring null, and that null is what setText receives.
        switch (state) {
            case 1:
                statestring = context.getResources().getString(R.string.initstate);
                break;
            case 2:
                statestring = context.getResources().getString(R.string.capacityele);
                break;
            case 3:
                statestring = context.getResources().getString(R.string.limitele);
                break;
            case 4:
                statestring = context.getResources().getString(R.string.flymodel);
                break;
            default:
                break;
        }
        //进行状态输出
        txt_init_state.setText(statestring);
    }

    //完成状态设置值
    private void recoveStateChange(int recovestate) {
        String recovestatestring = null;
        // Same code-to-label mapping as stateChange, written to txt_finish_state instead.
        switch (recovestate) {
            case 1:
                recovestatestring = context.getResources().getString(R.string.initstate);
                break;
            case 2:
                recovestatestring = context.getResources().getString(R.string.capacityele);
                break;
            case 3:
                recovestatestring = context.getResources().getString(R.string.limitele);
                break;
            case 4:
                recovestatestring = context.getResources().getString(R.string.flymodel);
                break;
            default:
                break;
        }
        txt_finish_state.setText(recovestatestring);
    }

    /**
     * 提供destoryReceiver方法给Activity调用
     */
    public void destoryReceiver() {
        //取消注册广播
        context.unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * 注册广播
     */
    public void registerBoradcastReceiver() {
        // Both registerReceiver calls use the same filter object, and the second call comes after
        // com.model.recovestate is added.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.model.state");
        // 注册广播
        context.registerReceiver(mBroadcastReceiver, myIntentFilter);
        myIntentFilter.addAction("com.model.recovestate");
        context.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * 定义广播：作用用来接收改变我的状态信息
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each action carries its own extra, statevalue or recovestatevalue, defaulting to 1.
            // The value updates the field and its label, but this method does not save it.
            if (action.equals("com.model.state")) {
                state = intent.getExtras().getInt("statevalue", 1);
                stateChange(state);
            } else if (action.equals("com.model.recovestate")) {
                recovestate = intent.getExtras().getInt("recovestatevalue", 1);
                recoveStateChange(recovestate);
            }
        }
    };

    /**
     * 事件相应
     */
    private class MyOnCliker implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //设置工作，或者介绍工作信息方法区分:工作或者介绍工作信息
                case R.id.layout_change: {
                    //获得共享保存的文件
                    setSharedPreferences = context.getSharedPreferences("EleSetSaVE", context.MODE_PRIVATE);
                    // Each click flips stateflag, updates the section visibility and indicator
                    // image, and commits the new value synchronously, so setStateSave restores it
                    // the next time the layout is built.
                    editor = setSharedPreferences.edit();
                    if (stateflag == false) {
                        layout_gone.setVisibility(View.VISIBLE);
                        seek_change.setImageResource(R.drawable.btn_allow_normal);
                        editor.putBoolean("stateflag", true);
                        stateflag = true;
                    } else {
                        layout_gone.setVisibility(View.GONE);
                        seek_change.setImageResource(R.drawable.btn_forbid_normal);
                        editor.putBoolean("stateflag", false);
                        stateflag = false;
                    }
                    editor.commit();
                    break;
                }
                // The edit icons only open DialogActivity or DialogRecoverActivity with explicit
                // intents; this layout changes its labels only in setStateSave and
                // mBroadcastReceiver.
                case R.id.img_editmode1:
                    //处理intent跳转到dialog工作模式页面
                    Intent intent = new Intent();
                    intent.setClass(context, DialogActivity.class);
                    context.startActivity(intent);
                    break;
                case R.id.img_editmode2:
                    Intent intent2 = new Intent();
                    intent2.setClass(context, DialogRecoverActivity.class);
                    context.startActivity(intent2);
                    break;

                case R.id.root_exit: {
                    //进行安全退出,获得共享内存对象，进行设置
                    setSharedPreferences = context.getSharedPreferences("EleSetSaVE", context.MODE_PRIVATE);
                    // Same toggle-and-commit pattern as layout_change, applied to stateflagexit,
                    // with no section visibility change.
                    editor = setSharedPreferences.edit();
                    if (stateflagexit == false) {
                        seek_exit.setImageResource(R.drawable.btn_allow_normal);
                        stateflagexit = true;
                        editor.putBoolean("stateflagexit", true);
                    } else {
                        seek_exit.setImageResource(R.drawable.btn_forbid_normal);
                        stateflagexit = false;
                        editor.putBoolean("stateflagexit", false);
                    }
                    editor.commit();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * initView
     */
    private void initView() {
        layout_change = (RelativeLayout) rootview.findViewById(R.id.layout_change);
        layout_gone = (LinearLayout) rootview.findViewById(R.id.layout_gone);
        //省电
        seek_change_value = (SeekBar) rootview.findViewById(R.id.seek_change_ele__value);
        //工作方式
        img_editmode1 = (ImageView) rootview.findViewById(R.id.img_editmode1);
        //恢复方式
        img_editmode2 = (ImageView) rootview.findViewById(R.id.img_editmode2);
        txt_ele_value = (TextView) rootview.findViewById(R.id.txt_ele_value);
        //工作方式
        txt_init_state = (TextView) rootview.findViewById(R.id.txt_init_state);
        //恢复方式
        txt_finish_state = (TextView) rootview.findViewById(R.id.txt_finish_state);
        root_exit = (RelativeLayout) rootview.findViewById(R.id.root_exit);
        //安全退出工作
        seek_exit = (ImageView) rootview.findViewById(R.id.seek_exit);
        seek_change = (ImageView) rootview.findViewById(R.id.seek_change);
        //去除点击事件
        seek_change.setEnabled(false);
        seek_exit.setEnabled(false);
    }

    /**
     * setOnClick
     */
    private void setOnClick() {
        MyOnCliker myOnCliker = new MyOnCliker();
        layout_change.setOnClickListener(myOnCliker);
        img_editmode1.setOnClickListener(myOnCliker);
        img_editmode2.setOnClickListener(myOnCliker);
        root_exit.setOnClickListener(myOnCliker);

        //滚动条监视
        seek_change_value.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //请共享保存的 数值在当另拖动后就开始保存，如果下次系统接着运行也使用最新的数值
                setValueSharedPreferences = context.getSharedPreferences("EleSetvalueSave", context.MODE_PRIVATE);
                editor = setValueSharedPreferences.edit();
                //条(拖动)结束操作改变引动条值:根本progressValue值将其四舍五入
                if (progressValue >= 0 && progressValue <= 25) {
                    num = 0;
                    percent = "10%";
                } else if (25 < progressValue && progressValue <= 50) {
                    num = 25;
                    percent = "20%";
                } else if (50 < progressValue && progressValue <= 75) {
                    num = 50;
                    percent = "30%";
                } else if (75 < progressValue && progressValue < 100) {
                    num = 75;
                    percent = "40%";
                } else {
                    num = 100;
                    percent = "50%";
                }
                //存入共享
                editor.putString("percent", percent);
                editor.putInt("num", num);
                // The pair is committed before the views change. setProgress(num) then moves the
                // thumb to the snapped position, which also reports that position to
                // onProgressChanged.
                editor.commit();
                //改变数值
                txt_ele_value.setText(percent);
                seek_change_value.setProgress(num);
            }

            // Nothing is needed when dragging starts; all the work happens when it stops.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Records every reported change, whether from the user or from setProgress, so
            // progressValue holds the last reported position when tracking stops.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //记录当前进度
                progressValue = progress;
            }
        });


    }


}
