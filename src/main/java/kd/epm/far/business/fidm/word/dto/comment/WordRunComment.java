/*
 * Holds a comment id together with the XWPFRun where the comment begins and the run where it ends;
 * all three start null and are filled only through setters.
 */
package kd.epm.far.business.fidm.word.dto.comment;

import java.io.Serializable;

import org.apache.poi.xwpf.usermodel.XWPFRun;

public class WordRunComment implements Serializable {
	protected String id;
	protected XWPFRun start;
	protected XWPFRun end;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public XWPFRun getStart() {
		return start;
	}

	public void setStart(XWPFRun start) {
		this.start = start;
	}

	public XWPFRun getEnd() {
		return end;
	}

	public void setEnd(XWPFRun end) {
		this.end = end;
	}

}
