/*
 * Serializable list of the cell texts for one Markdown table line, which AIMarkdownHelper writes
 * in list order.
 */
package kd.epm.far.business.fidm.module.calculate.ai.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of a Markdown table.
 */
public class MarkdownRow implements Serializable {

	/**
	 * Starts as an empty list rather than null, so a row made with the no-argument constructor can
	 * be filled through getCells().
	 */
	private List<String> cells = new ArrayList<>(10);

	public List<String> getCells() {
		return cells;
	}

	public void setCells(List<String> cells) {
		this.cells = cells;
	}

	public MarkdownRow() {
	}

	public MarkdownRow(List<String> cells) {
		this.cells = cells;
	}
}
