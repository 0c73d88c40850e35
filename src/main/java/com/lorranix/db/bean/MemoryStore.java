/*
 * Plain holder for one memory sealing request: id, time text, reason and status. applyTime has a
 * setter but no getter here, and nothing checks status against the listed codes.
 */
package com.lorranix.db.bean;

/**
 * 记忆封存申请：status 0未封存或审核中 1封存 2审核拒绝 3解封
 */
public class MemoryStore {
	private int applyId;
	private String applyTime;
	private String reason;
	private int status;

	public int getApplyId() {
		return applyId;
	}
	public void setApplyId(int applyId) {
		this.applyId = applyId;
	}
	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
