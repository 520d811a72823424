/*
 * Receives the entered Editable when text input is cancelled or submitted.
 */
package com.uy.bugwar2;

import android.text.Editable;

public interface IEditTextCallback {
	public void onCancel(Editable pEditable);
	public void onSubmit(Editable pEditable);
}
