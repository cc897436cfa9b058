/*
 * Creates form controls for parameter panels: single-line text fields and single- or multi-select
 * base data F7s. It gives each a fixed layout: margins, a label width derived from the name
 * length, height, width, a 12px font, left alignment, a vertical or horizontal label and the
 * required flag. addBaseEditElement reads a dimension's name, number and member model from
 * allDimMap. It builds a single- or multi-select F7 labelled "name(shortNumber)", adds it to the
 * panel and records the dimension number in a serialized map kept in the page cache under
 * cacheKey. Repeated calls for the same number with that key therefore add no second control.
 */
package kd.epm.far.business.common.helper;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.IPageCache;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.epm.far.business.common.control.Area;
import kd.epm.far.business.common.control.BaseEditElement;
import kd.epm.far.business.common.control.Element;
import kd.epm.far.business.common.control.MultiBaseEditElement;
import kd.epm.far.business.common.control.TextEditElement;
import kd.epm.far.business.common.util.StringLengthUtil;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.common.common.util.ObjectSerialUtil;

/**
 * 类描述: 控件操作辅助工具类
 */
public class ElementHelper {

	/**
	 * 创建单行文本控件
	 *
	 * @param name 名称
	 * @param sign 标识
	 */
	public static TextEditElement createTextEditElement(String name, String sign) {
		// The name is cropped before addStyle derives the label width from its length.
		name = StringLengthUtil.cropNameString(name, 20);
		TextEditElement ele = new TextEditElement(name, sign, "");
		addStyle(ele);
		ele.setEditStyle(0);
		return ele;
	}


	/**
	 * 添加单行文本控件的外观样式
	 */
	public static void addStyle(TextEditElement ele) {
		// 布局
		Style sl = new Style();
		Margin mg = new Margin();
		mg.setTop("10px");
		mg.setBottom("30px");
		mg.setRight("0");
		mg.setLeft("20px");
		sl.setMargin(mg);

		//计算标签宽度
		String name = ele.getName();
		// The label width grows by 12px per character plus one, with no upper bound here: a
		// 5-character name gives (5+1)*12 = 72px.
		String LabelLength = ((name.length() + 1)*12) + "px";

		ele.setLabelWidth(new LocaleString(LabelLength));

		// 总高度
		ele.setHeight(new LocaleString("40px"));
		// 外边距
		ele.setStyle(sl);
		// 总长度
		ele.setWidth(new LocaleString("185px"));
		// 字体大小
		ele.setFontSize(12);
		// 对齐方式(左对齐)
		ele.setFieldTextAlign("left");
		// 标签方向
		ele.setLabelDirection("v");
		//是否必填,默认不必填
		ele.setMustInput(false);

	}


	/**
	 * Builds the same control as createTextEditElement but with the compact pivot style: no top or
	 * bottom margin, a 35px height and a horizontal label.
	 */
	public static TextEditElement createPivotTextEditElement(String name, String sign) {
		name = StringLengthUtil.cropNameString(name, 20);
		TextEditElement ele = new TextEditElement(name, sign, "");
		addPivotStyle(ele);
		ele.setEditStyle(0);
		return ele;
	}



	/**
	 * 添加透视单行文本控件的外观样式
	 */
	public static void addPivotStyle(TextEditElement ele) {
		// 布局
		Style sl = new Style();
		Margin mg = new Margin();
		mg.setRight("0");
		mg.setLeft("20px");
		sl.setMargin(mg);

		String name = ele.getName();
		String LabelLength = ((name.length() + 1)*12) + "px";

		ele.setLabelWidth(new LocaleString(LabelLength));

		// 总高度
		ele.setHeight(new LocaleString("35px"));
		// 外边距
		ele.setStyle(sl);
		// 总宽
		ele.setWidth(new LocaleString("185px"));
		// 字体大小
		ele.setFontSize(12);
		// 对齐方式
		ele.setFieldTextAlign("left");
		// 标签方向
		ele.setLabelDirection("h");
		//是否必填,默认不必填
		ele.setMustInput(false);

	}

	/**
	 * 多选F7
	 */
	public static MultiBaseEditElement createMultiBaseEditElement(String name, String sign, String entity) {

		// 多选F7
		MultiBaseEditElement baseEdit = new MultiBaseEditElement(name, sign, entity);
		baseEdit.setFuzzySearch(false);
		baseEdit.setBtnFontClass("kdfont kdfont-zidingyi");
		// The name is not cropped on this path, but buildF7StyleWithInput caps the label at 80px;
		// the 5% width set next overrides the 15% that method applies, so this call must come
		// first.
		buildF7StyleWithInput(baseEdit, false);
		baseEdit.setWidth(new LocaleString("5%"));
		return baseEdit;
	}

	/**
	 * 添加维度F7控件
	 *
	 * @param paramPanel 参数面板
	 * @param shortNumber 维度短编号
	 * @param isCur       true - 单选，false - 多选
     * @param pageCache     已经存在的维度
	 */
	public static Element addBaseEditElement(Area paramPanel, String shortNumber, boolean isCur, Map<String, Map<String, String>> allDimMap, IPageCache pageCache, String cacheKey) {
		// Delegates with an empty viewFrom, which makes a missing dimension throw instead of
		// returning null.
		return addBaseEditElement(paramPanel,shortNumber,isCur,allDimMap,pageCache,cacheKey,"");
	}

	/**
	 * 添加维度F7控件
	 *
	 * @param paramPanel 参数面板
	 * @param shortNumber 维度短编号
	 * @param isCur       true - 单选，false - 多选
	 * @param pageCache     已经存在的维度
	 */
	public static Element addBaseEditElement(Area paramPanel, String shortNumber, boolean isCur, Map<String, Map<String, String>> allDimMap, IPageCache pageCache, String cacheKey,String viewFrom) {

		Element baseEditElement;


		//添加问题数据集，而维度又指向数据集（肯定没有该数据集对象）
		Map<String, String> dimMap = allDimMap.get(shortNumber);
		// A missing dimension throws a localized error when viewFrom is empty and returns null for
		// "multidataset"; any other viewFrom also returns null through the check below.
		if (dimMap == null && "".equals(viewFrom)) {
			throw new KDBizException(String.format(ResManager.loadKDString("维度“%s”不存在。", "ElementHelper_0", "epm-far-business", new Object[0]), shortNumber));
		}else if ("multidataset".equals(viewFrom) && dimMap == null){
			return null;
		}

		if(Objects.isNull(dimMap)){
			return null;
		}

		//判断该维度是否已经存在
		String s = pageCache.get(cacheKey);
		// When no map is cached under this key yet, the control is created and a new map is cached
		// that holds only this dimension number, mapped to its short number.
		if(s == null) {
			if (isCur) {
				baseEditElement = createBaseEditElement(dimMap.get("name") + "(" + shortNumber + ")", dimMap.get("number"), dimMap.get("membermodel"));
			} else {
				baseEditElement = createMultiBaseEditElement(dimMap.get("name") + "(" + shortNumber + ")", dimMap.get("number"), dimMap.get("membermodel"));
			}

			paramPanel.addElement(baseEditElement);
			Map<String,String> dimensionNumberMap = new HashMap<>(16);
			dimensionNumberMap.put(dimMap.get("number"),shortNumber);
			// The map is stored as a serialized string, so it must be read back with
			// deSerializedBytes and put back after each change; editing the deserialized map alone
			// leaves the cache as it was.
			pageCache.put(cacheKey,toByteSerialized(dimensionNumberMap));

			return baseEditElement;
		}else{

			Map<String, String> dimensionNumberMap = deSerializedBytes(s);
			// If the cached map reads back as null or empty, no control is added and null is
			// returned; the cache is left unchanged, so later calls with this key also return
			// null.
			if(dimensionNumberMap == null || dimensionNumberMap.isEmpty()){
				return null;
			}

			// The dimension already has a control under this key, so no duplicate is added; the
			// caller gets null here, just as for a missing dimension.
			if(dimensionNumberMap.containsKey(dimMap.get("number"))){
				return null;
			}

			if (isCur) {
				baseEditElement = createBaseEditElement(dimMap.get("name") + "(" + shortNumber + ")", dimMap.get("number"), dimMap.get("membermodel"));
			} else {
				baseEditElement = createMultiBaseEditElement(dimMap.get("name") + "(" + shortNumber + ")", dimMap.get("number"), dimMap.get("membermodel"));
			}
			paramPanel.addElement(baseEditElement);
			dimensionNumberMap.put(dimMap.get("number"),shortNumber);
			pageCache.put(cacheKey,toByteSerialized(dimensionNumberMap));

			return baseEditElement;
		}
	}



	/** 反序列化  */
	@SuppressWarnings("unchecked")
	private static <T> T deSerializedBytes(String serial) {
		// Returns null for a null string; the cast is unchecked, so a wrong target type fails only
		// where the value is used.
		return serial == null ? null : (T) ObjectSerialUtil.deSerializedBytes(serial);
	}

	/**
	 * 创建表F7控件
	 *
	 * @param name 维度显示名称
	 * @param sign 维度字段标识
	 * @param entity 维度实体
	 */
	private static BaseEditElement createBaseEditElement(String name, String sign, String entity) {
		// The name is cropped before buildF7StyleWithInput measures it; the F7 is built as
		// optional, and the 5% width set next overrides the 15% that the style applies.
		name = StringLengthUtil.cropNameString(name, 20);
		BaseEditElement baseEdit = new BaseEditElement(name, sign, entity);
		buildF7StyleWithInput(baseEdit, false);
		baseEdit.setWidth(new LocaleString("5%"));
		return baseEdit;
	}




	/**
	 *  序列化
	 */
	private static String toByteSerialized(Object t) {
		return ObjectSerialUtil.toByteSerialized(t);
	}


    /**
     * Applies the same layout as buildF7StyleWithInput with the field marked required.
     */
    public static void buildF7Style(Element F7) {
        buildF7StyleWithInput(F7, true);
    }

    /**
     * 构建F7的样式
     */
    public static void buildF7StyleWithInput(Element F7, boolean mustInput) {
        // 布局
        Style sl = new Style();
        Margin mg = new Margin();
        mg.setTop("10px");
        mg.setBottom("30px");
        mg.setRight("0");
        mg.setLeft("20px");
        sl.setMargin(mg);
        String name = F7.getName();

        // The label width is (length+1)*12 px, capped at 80px: 5 characters give 72px, while 7
        // characters give 96px, which is cut to 80px.
        int labelLength = (name.length() + 1) * 12;
        if (labelLength > 80) {
            labelLength = 80;
        }
        F7.setLabelWidth(new LocaleString(labelLength + "px"));

        // 总高度
        F7.setHeight(new LocaleString("40px"));
        // 外边距
        F7.setStyle(sl);
        // 总宽
        F7.setWidth(new LocaleString("15%"));
        // 字体大小
        F7.setFontSize(12);
        // 对齐方式
        F7.setFieldTextAlign("left");
        // 标签方向
        F7.setLabelDirection("v");
        // 设置是否必录
        F7.setMustInput(mustInput);

    }

	/**
	 * 计算文本显示宽度：中文字符数 * 6.5 + 12
	 */
	public static int getTextLength(String text) {
		// For a count of 3: 3*6.5 = 19.5, truncated to 19 by the int cast, plus 12 gives 31.
		return (int) (TypeUtils.countChineseChars(text) * 6.5) + 12;
	}

    /**
     * 构建透视F7的样式
     */
    public static void buildPivotF7Style(Element F7) {
        // 布局
        Style sl = new Style();
        Margin mg = new Margin();
        // Pivot F7s use 5px vertical margins, a 30px height and a horizontal label, and they are
        // always required.
        mg.setTop("5px");
        mg.setBottom("5px");
        mg.setRight("0");
        mg.setLeft("20px");
        sl.setMargin(mg);
        String name = F7.getName();

        int labelLength = (name.length() + 1) * 12;
        if (labelLength > 80) {
            labelLength = 80;
        }
        F7.setLabelWidth(new LocaleString(labelLength + "px"));

        // 总高度
        F7.setHeight(new LocaleString("30px"));
        // 外边距
        F7.setStyle(sl);
        // 总宽
        F7.setWidth(new LocaleString("15%"));
        // 字体大小
        F7.setFontSize(12);
        // 对齐方式
        F7.setFieldTextAlign("left");
        // 标签方向
        F7.setLabelDirection("h");
        // 设置是否必录
        F7.setMustInput(true);

    }

    /**
	 * 构建多选F7的样式
	 */
	public static void buildF7StyleList(Element f7) {
		// 布局
		Style sl = new Style();
		// Only the margin, font, alignment and label direction are set; the label width, height,
		// width and required flag keep whatever the control already has.
		Margin mg = new Margin();
		mg.setTop("10px");
		mg.setBottom("10px");
		mg.setRight("10px");
		mg.setLeft("10px");
		sl.setMargin(mg);
		f7.setStyle(sl);
		// 字体大小
		f7.setFontSize(12);
		// 对齐方式
		f7.setFieldTextAlign("left");
		// 标签方向
		f7.setLabelDirection("v");

	}

	/**
	 * 构建多选F7的样式
	 */
	public static void buildF7StyleListForMutil(TextEditElement f7) {
		// 布局
		Style sl = new Style();
		// Applies the same settings as buildF7StyleList, typed for a text control.
		Margin mg = new Margin();
		mg.setTop("10px");
		mg.setBottom("10px");
		mg.setRight("10px");
		mg.setLeft("10px");
		sl.setMargin(mg);
		f7.setStyle(sl);
		// 字体大小
		f7.setFontSize(12);
		// 对齐方式
		f7.setFieldTextAlign("left");
		// 标签方向
		f7.setLabelDirection("v");

	}



	/**
	 * 构建文本控件的样式
	 */
	public static void buildF7StyleForGenrate(TextEditElement F7, int index) {
		// 布局
		Style sl = new Style();
		// No left or right margin is set here, unlike the BaseEditElement overload.
		Margin mg = new Margin();
		mg.setTop("20px");
		mg.setBottom("0px");
		sl.setMargin(mg);

		F7.setStyle(sl);
		// 总宽
		F7.setWidth(new LocaleString("230px"));
		// 字体大小
		F7.setFontSize(12);
		// 对齐方式
		F7.setFieldTextAlign("left");
		// 标签方向
		F7.setLabelDirection("v");
		// 设置是否必录
		F7.setMustInput(true);

	}

	/**
	 * 构建F7的样式，每行第三个之外的控件右侧留出间距
	 */
	public static void buildF7StyleForGenrate(BaseEditElement F7, int index) {
		// 布局
		Style sl = new Style();
		Margin mg = new Margin();
		mg.setTop("20px");
		mg.setBottom("0px");
		// Indices not divisible by 3 get a 30px right gap: 1 and 2 get it and 3 does not, so with
		// indices counted from 1 every third control ends its row flush; index 0 also gets no gap.
		if (index % 3 != 0) {
			mg.setRight("30px");
		} else {
			mg.setRight("0px");
		}
		mg.setLeft("0");

		sl.setMargin(mg);

		F7.setStyle(sl);
		F7.setStyle(sl);
		// 总宽
		F7.setWidth(new LocaleString("230px"));
		// 字体大小
		F7.setFontSize(12);
		// 对齐方式
		F7.setFieldTextAlign("left");
		// 标签方向
		F7.setLabelDirection("v");
		// 设置是否必录
		F7.setMustInput(true);

	}

	public static void buildF7StyleForPreview(BaseEditElement F7, int index) {
		// 布局
		Style sl = new Style();
		Margin mg = new Margin();
		mg.setTop("20px");
		mg.setBottom("20px");
		// Odd indices get a 60px right gap and even ones get none, e.g. index 1 has it and index 2
		// does not, which spaces the controls in pairs.
		if (index % 2 != 0) {
			mg.setRight("60px");
		} else {
			mg.setRight("0px");
		}
		mg.setLeft("0");

		sl.setMargin(mg);

		String name = F7.getName();
		// The label width here has no cap, unlike in buildF7StyleWithInput.
		String LabelLength = ((name.length() + 1)*12) + "px";
		F7.setLabelWidth(new LocaleString(LabelLength));
		// 总高度
		F7.setHeight(new LocaleString("40px"));
		F7.setStyle(sl);
		// 总宽
		F7.setWidth(new LocaleString("210px"));
		// 字体大小
		F7.setFontSize(12);
		// 对齐方式
		F7.setFieldTextAlign("left");
		// 标签方向
		F7.setLabelDirection("v");
		// 设置是否必录
		F7.setMustInput(true);

	}



}
