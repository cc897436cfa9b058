/*
 * Serializable holder of report-generation form options in public fields: model, template,
 * permission class, report name, edit, merge and page-sign flags, module range, and unit and
 * decimal display settings, with unit defaulting to "0" and decimal to 2.
 */
package kd.epm.far.business.fidm.report.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GenerateFormDataDto implements Serializable {
    public Long dmModelId;
    public Long tempalteId;
    public Long permClassId;
    public String reportName;
    public boolean useNameRule =false;
    public boolean isEdit = true;
    public boolean isToReport = true;
    public boolean isMergeChapter = false;
    public boolean isAddChapterPageSign = false;
    public List<String> moduleRange = new ArrayList<>(100);
    public String unit ="0";
    public boolean decimalEnable = false;
    public int decimal = 2;
}
