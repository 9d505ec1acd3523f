/*
 * Stand-in for JACOB + Microsoft Word COM automation (stubs/jacob), working on .docx files through
 * Apache POI. Word is not installed on these machines; this holds only what uWordUtil uses.
 *
 * ActiveXComponent: starts an automation server by its program id ("Word.Application") and reads
 * and writes its properties.
 */
package com.jacob.activeX;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

public class ActiveXComponent extends Dispatch {

	public ActiveXComponent(String progId) {
		super(progId);
	}

	public void setProperty(String name, Variant value) {
		Dispatch.put(this, name, value);
	}

	public Variant getProperty(String name) {
		return Dispatch.get(this, name);
	}
}
