/*
 * Serializable pair of boolean flags, pay and open, both false until set.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

public class FieldPermission implements Serializable {

	private boolean pay;
	private boolean open;

	public boolean isPay() {
		return pay;
	}

	public void setPay(boolean pay) {
		this.pay = pay;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

}
