/*
 * Serializable holder for a table made of a list of header strings and a list of MarkdownRow rows;
 * both lists start out empty with the no-argument constructor.
 */
package kd.epm.far.business.fidm.module.calculate.ai.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MarkdownDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<String> heads = new ArrayList<>(1);

    private List<MarkdownRow> rows = new ArrayList<>(1);


    public MarkdownDto() {
    }

    /**
     * Both lists are stored as given, not copied, so later changes made by the caller show through
     * the getters.
     */
    public MarkdownDto(List<String> heads, List<MarkdownRow> rows) {
        this.heads = heads;
        this.rows = rows;
    }

    public List<String> getHeads() {
        return heads;
    }

    public void setHeads(List<String> heads) {
        this.heads = heads;
    }

    public List<MarkdownRow> getRows() {
        return rows;
    }

    public void setRows(List<MarkdownRow> rows) {
        this.rows = rows;
    }
}
