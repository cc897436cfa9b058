/*
 * Builds a new style object for the data dictionary selector on each call. getStyle compares an
 * int with the index of each F7StyleEnum constant and hands off to one protected factory. That
 * factory fills a margin object and a property object and attaches both to a new
 * ModelExtendF7Style. No state is shared between calls, so each call returns a separate instance
 * that the caller may change. ModelExtendF7ItemInput calls getStyle from its constructor to turn
 * an int style code into an object.
 */
package kd.epm.far.business.emr.f7;

import kd.epm.far.business.common.model.extend.base.F7StyleEnum;
import kd.epm.far.business.emr.f7.style.ModelExtendF7Margin;
import kd.epm.far.business.emr.f7.style.ModelExtendF7Property;
import kd.epm.far.business.emr.f7.style.ModelExtendF7Style;

/**
 * 模型的数据字典选择器 样式帮助类
 */
public class ModelExtendF7StyleHelper {
    /**
     * The checks run in order and the first matching index is used. An int that matches none of
     * the five indexes leaves the result null, so callers must handle a missing style. Example:
     * passing F7StyleEnum.ReportGeneral.getIndex() gives top and bottom margins of 30px, right
     * 20px, left 10px, and a selector 230px wide and 40px high.
     */
    public static ModelExtendF7Style getStyle(int f7StyleEnum){
        ModelExtendF7Style f7Style = null;
        if(f7StyleEnum == F7StyleEnum.DimDefaultValueEdit.getIndex()){
            f7Style = dimDefaultValueEdit();
        }else if(f7StyleEnum == F7StyleEnum.PreviewParam.getIndex()){
            f7Style = previewParam();
        }else if(f7StyleEnum == F7StyleEnum.ReportGeneral.getIndex()){
            f7Style = reportGeneral();
        }else if(f7StyleEnum == F7StyleEnum.ReportEdit.getIndex()){
            f7Style = reportEdit();
        }else if(f7StyleEnum == F7StyleEnum.ReportList.getIndex()){
            f7Style = reportList();
        }
        return f7Style;
    }


    /**
     * Sets 10px on all four sides and attaches an empty property object, so width, height and
     * label width keep whatever defaults ModelExtendF7Property has.
     */
    protected static ModelExtendF7Style reportList(){
        ModelExtendF7Style f7Style = new ModelExtendF7Style();

        ModelExtendF7Margin mg = new ModelExtendF7Margin();
        mg.setTop("10px");
        mg.setBottom("10px");
        mg.setRight("10px");
        mg.setLeft("10px");
        f7Style.setMargin(mg);

        ModelExtendF7Property f7 = new ModelExtendF7Property();
        f7Style.setF7Property(f7);
        return f7Style;
    }

    /**
     * Builds the same values as reportList, but as its own instance, so changing one factory does
     * not change the other.
     */
    protected static ModelExtendF7Style reportEdit(){
        ModelExtendF7Style f7Style = new ModelExtendF7Style();

        ModelExtendF7Margin mg = new ModelExtendF7Margin();
        mg.setTop("10px");
        mg.setBottom("10px");
        mg.setRight("10px");
        mg.setLeft("10px");
        f7Style.setMargin(mg);

        ModelExtendF7Property f7 = new ModelExtendF7Property();
        f7Style.setF7Property(f7);
        return f7Style;
    }

    /**
     * Gives more vertical space than the list and edit styles. It also fixes the selector at 230px
     * wide and 40px high, with the label width at 100%.
     */
    protected static ModelExtendF7Style reportGeneral(){
        ModelExtendF7Style f7Style = new ModelExtendF7Style();

        ModelExtendF7Margin mg = new ModelExtendF7Margin();
        mg.setTop("30px");
        mg.setBottom("30px");
        mg.setRight("20px");
        mg.setLeft("10px");
        f7Style.setMargin(mg);

        ModelExtendF7Property f7 = new ModelExtendF7Property();
        f7.setLabelWidth("100%");
        f7.setHeight("40px");
        f7.setWidth("230px");
        f7Style.setF7Property(f7);
        return f7Style;
    }


    /**
     * Puts no space above or to the left and spaces only the bottom and right by 20px. The
     * property object is left empty.
     */
    protected static ModelExtendF7Style previewParam(){
        ModelExtendF7Style f7Style = new ModelExtendF7Style();

        ModelExtendF7Margin mg = new ModelExtendF7Margin();
        mg.setTop("0px");
        mg.setBottom("20px");
        mg.setRight("20px");
        mg.setLeft("0px");
        f7Style.setMargin(mg);

        ModelExtendF7Property f7 = new ModelExtendF7Property();
        f7Style.setF7Property(f7);
        return f7Style;
    }

    /**
     * Stacks selectors with 5px above and below and no side margin. The width of 90% scales with
     * the container, unlike the fixed 230px used by reportGeneral.
     */
    protected static ModelExtendF7Style dimDefaultValueEdit(){
        ModelExtendF7Style f7Style = new ModelExtendF7Style();

        ModelExtendF7Margin mg = new ModelExtendF7Margin();
        mg.setTop("5px");
        mg.setBottom("5px");
        mg.setRight("0px");
        mg.setLeft("0px");
        f7Style.setMargin(mg);

        ModelExtendF7Property f7 = new ModelExtendF7Property();
        f7.setLabelWidth("100%");
        f7.setHeight("40px");
        f7.setWidth("90%");
        f7Style.setF7Property(f7);

        return f7Style;
    }
}
