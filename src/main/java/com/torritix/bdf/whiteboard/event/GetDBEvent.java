/*
 * Page event with code EVENT_GET_DB naming a target. A request from another user first runs
 * doAction on this side; sendEvent then runs for every request, but PageEvent only forwards it
 * when it belongs to the current user.
 */
package com.torritix.bdf.whiteboard.event;

/**
 * 获取DB事件
 *
 */
public class GetDBEvent extends PageEvent implements TargetEvent {
	private String target;

	public GetDBEvent() {
	}

	public GetDBEvent(String id, String target) {
		super(id);
		this.target = target;
	}

	@Override
	public String getTarget() {
		return this.target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	@Override
	public short getCode() {
		return EVENT_GET_DB;
	}

	@Override
	public void doEvent() {// 其他用户发起的获取请求需要先执行动作
		if (!getEventData().isCurrentUser()) {
			doAction();
		}
		sendEvent();
	}
}
