/*
 * Holds one row of the "state" table (a name, start and end times, a state and a restore state);
 * only DBManager.query fills _id.
 */
package com.jalteno.bean;

public class SetTime {
	public int _id;
	// 应用程序的名称
	public String name;
	// 定时时间开始的位置
	public String inittime;
	// 定时时间结束的位置
	public String finishtime;
	// 开始定时的状态
	public String state;
	// 定时结束恢复的状态
	public String recoverstate;

	public SetTime() {

	}

	public SetTime(String name, String inittime, String finishtime, String state, String recoverstate) {
		this.name = name;
		this.inittime = inittime;
		this.finishtime = finishtime;
		this.state = state;
		this.recoverstate = recoverstate;
	}
}
