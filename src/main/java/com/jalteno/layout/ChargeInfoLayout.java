/*
 * Shows a three-step charging progress panel inflated from charge_layout. changeState1,
 * changState2 and changState3 switch its labels and icons to the bule color, size 14 and the
 * process/finish strings. The views and resources are looked up once in the constructor, so the
 * step methods only restyle existing views. The steps are cumulative: each later step marks the
 * previous step's state text finish and starts the next one.
 */
package com.jalteno.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvetec.doctor.saver.R;

/**
 * 充电信息
 */
public class ChargeInfoLayout extends LinearLayout {
    //加载装载布局的对象
    private LayoutInflater inflater;
    //传递Activity的上下文对象
    private Context context;
    //对应布局文件的根节点的引用
    private View rootview;
    //普通充电图标
    private ImageView img_trickle_charge;
    //普通充电信息
    private TextView txt_trickle_charge;
    //普通充电状态
    private TextView txt_trickle_charge_state;
    //快速充电图标
    private ImageView img_ele_save;
    private TextView txt_ele_save_state;
    //连续省电集合
    private TextView txt_ele_fast_state;
    private TextView txt_ele_continuous_save;
    private ImageView ele_charge_n;
    private ImageView ele_charge_n1;
    //字体颜色
    private int bule;
    //文字大小
    private static final int SIZE = 14;
    /**
     * Status strings loaded once in initview; each step method shows process on the row it starts
     * and finish on the row it closes.
     */
    private String process;
    private String finish;

    public ChargeInfoLayout(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
        //设置布局参数
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Passing this with attachToRoot true adds the inflated tree to this layout and returns
        // this layout, so initview's findViewById calls search the inflated views.
        rootview = inflater.inflate(R.layout.charge_layout, this, true);
        initview();
    }

    /**
     * 初始化View
     */
    private void initview() {
        img_trickle_charge = (ImageView) rootview.findViewById(R.id.img_trickle_charge);
        txt_trickle_charge = (TextView) rootview.findViewById(R.id.txt_trickle_charge);
        txt_trickle_charge_state = (TextView) rootview.findViewById(R.id.txt_trickle_charge_state);
        img_ele_save = (ImageView) rootview.findViewById(R.id.img_ele_save);
        txt_ele_save_state = (TextView) rootview.findViewById(R.id.ele_save_txt_state);
        txt_ele_fast_state = (TextView) rootview.findViewById(R.id.ele_mgr_txt_state);
        txt_ele_continuous_save = (TextView) rootview.findViewById(R.id.txt_ele_continuous_save);
        ele_charge_n = (ImageView) rootview.findViewById(R.id.ele_charge_n);
        ele_charge_n1 = (ImageView) rootview.findViewById(R.id.ele_charge_n1);
        //初始化资源文件
        bule = context.getResources().getColor(R.color.bule);
        process = context.getResources().getString(R.string.process);
        finish = context.getResources().getString(R.string.finish);

    }

    /**
     * 充电步骤一
     */
    public void changeState1() {
        // Step one marks the continuous-saving row active in bule color. It sets that row's state
        // to process and the fast row's state to finish, and lights the first connector icon
        // ele_charge_n.
        img_ele_save.setImageResource(R.drawable.cotinue_y);
        txt_ele_save_state.setTextColor(bule);
        txt_ele_continuous_save.setTextColor(bule);
        txt_ele_save_state.setTextSize(SIZE);
        txt_ele_continuous_save.setTextSize(SIZE);
        txt_ele_save_state.setText(process);
        txt_ele_fast_state.setText(finish);
        ele_charge_n.setImageResource(R.drawable.charge_y);
    }

    /**
     * 充电步骤二
     */
    public void changState2() {
        // Step two marks the trickle row active in bule color. It closes the continuous-saving
        // state with finish, sets the trickle state to process and lights the second connector
        // ele_charge_n1.
        img_trickle_charge.setImageResource(R.drawable.jl_y);
        txt_trickle_charge.setTextColor(bule);
        txt_trickle_charge_state.setTextColor(bule);
        txt_ele_save_state.setTextSize(SIZE);
        txt_ele_continuous_save.setTextSize(SIZE);
        txt_ele_save_state.setText(finish);
        txt_trickle_charge_state.setText(process);
        ele_charge_n1.setImageResource(R.drawable.charge_y);

    }

    /**
     * 充电步骤三
     */
    public void changState3() {
        // Step three only changes the trickle state text to finish; icons and colors stay as step
        // two left them.
        txt_trickle_charge_state.setText(finish);
    }
}
