/*
 * Four-mode selector: four RadioButtons inflated from fragment_elesave_model share one click
 * listener. The listener checks the clicked button, unchecks the other three, and applies that
 * mode through the NetWorkControl, LightnessControl, SoundControl and BuletoolControl helpers.
 * This class stores no selection, so radio_init is shown checked each time the layout is built,
 * whatever mode was applied before.
 */
package com.jalteno.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.calvetec.doctor.saver.R;
import com.jalteno.tools.BuletoolControl;
import com.jalteno.tools.LightnessControl;
import com.jalteno.tools.NetWorkControl;
import com.jalteno.tools.SoundControl;

/**
 * 模式部署
 */
public class ModelDeployLayout extends LinearLayout {
    //系统模式
    RadioButton radio_init;
    RadioButton radio_save_ele;
    RadioButton radio_limit;
    RadioButton radio_fly;
    LayoutInflater inflater;
    Context context;
    View rootview;

    public ModelDeployLayout(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootview = inflater.inflate(R.layout.fragment_elesave_model, this, true);
        // initView assigns the four button fields, so it must run before the listener is attached
        // to them below.
        initView();

        MyRadioButtonOnCliker myRadioButtonOnCliker = new MyRadioButtonOnCliker();
        radio_init.setOnClickListener(myRadioButtonOnCliker);
        radio_save_ele.setOnClickListener(myRadioButtonOnCliker);
        radio_limit.setOnClickListener(myRadioButtonOnCliker);
        radio_fly.setOnClickListener(myRadioButtonOnCliker);

    }

    private void initView() {
        radio_init = (RadioButton) rootview.findViewById(R.id.radio_init);
        radio_save_ele = (RadioButton) rootview.findViewById(R.id.radio_save_ele);
        radio_limit = (RadioButton) rootview.findViewById(R.id.radio_limit);
        radio_fly = (RadioButton) rootview.findViewById(R.id.radio_fly);
        //默认选中
        radio_init.setChecked(true);
    }

    private class MyRadioButtonOnCliker implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Exclusivity is kept by hand: every case sets all four checked states itself rather
            // than relying on a RadioGroup.
            switch (v.getId()) {
                case R.id.radio_init: {
                    radio_init.setChecked(true);
                    radio_save_ele.setChecked(false);
                    radio_limit.setChecked(false);
                    radio_fly.setChecked(false);

                    //恢复初始模式：屏幕亮度提高，打开网络，打开无线
                    NetWorkControl.openorclosegprs(context, true);
                    NetWorkControl.openorclosewifi(context, true);
                    LightnessControl.SetLightness(context, 225);//将系统屏幕亮度设置出来可以手动调整
                    LightnessControl.stopAutoBrightness(context);//先手动调整亮度先停止使用自动亮度调整，在设置自动调整从新改变调节亮度
                    break;
                }
                case R.id.radio_save_ele: {

                    radio_init.setChecked(false);
                    radio_save_ele.setChecked(true);
                    radio_limit.setChecked(false);
                    radio_fly.setChecked(false);
                    // Auto brightness is started only when it is not already on, and then the
                    // ringer is muted; network settings and the lightness value are left as they
                    // are.
                    if (!LightnessControl.isAutoBrightness(context)) {
                        //亮度改变为自动
                        LightnessControl.startAutoBrightness(context);
                    }
                    //关闭铃声
                    SoundControl.mute(context);
                    break;
                }
                case R.id.radio_limit: {

                    radio_init.setChecked(false);
                    radio_save_ele.setChecked(false);
                    radio_limit.setChecked(true);
                    radio_fly.setChecked(false);
                    //关掉铃声和网络和无线，亮度最低
                    SoundControl.mute(context);
                    NetWorkControl.openorclosegprs(context, false);
                    NetWorkControl.openorclosewifi(context, false);
                    // 255 / 10 is integer division, so the lightness passed is 25.
                    LightnessControl.SetLightness(context, 255 / 10);
                    break;
                }
                case R.id.radio_fly: {
                    radio_init.setChecked(false);
                    radio_save_ele.setChecked(false);
                    radio_limit.setChecked(false);
                    radio_fly.setChecked(true);
                    NetWorkControl.openorclosegprs(context, false);
                    NetWorkControl.openorclosewifi(context, false);
                    BuletoolControl.openorclosebuletool(context, false);
                    // 255 - 30 is 225, the same value the initial mode passes. This mode also
                    // passes false to both network helpers and openorclosebuletool, and it changes
                    // no sound or auto-brightness setting.
                    LightnessControl.SetLightness(context, 255 - 30);

                    break;
                }

            }

        }
    }
}
