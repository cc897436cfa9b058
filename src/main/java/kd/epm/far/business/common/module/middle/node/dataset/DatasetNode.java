/*
 * Plain data holder for one dataset definition: its id, number, name and type, and its data source
 * type. It also holds its variable and dimension parameters, filter items with a filter expression
 * string, a formula, and its columns. Text parameters are kept in two maps keyed by name, one
 * holding a single value per key and the other a list of values.
 */
package kd.epm.far.business.common.module.middle.node.dataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatasetNode {

	/**
	 * 数据集id
	 */
	public String id;
	
	/**
	 * 变量参数
	 */
	public List<DatasetVarParamNode> varParams = new ArrayList<>(100);
	
	/**
	 * 维度参数
	 */
	public List<DatasetDimParamNode> dimParams = new ArrayList<>(100);
	
	/**
	 * 文本当前参数
	 */
	public Map<String, String> textCurParams = new HashMap<>(100);
	
	/**
	 * 文本多时期参数
	 */
	public Map<String, List<String>> textCursParams = new HashMap<>(100);
		
	/**
	 * 过滤条件
	 */
	public List<DatasetFilterItemNode> datesetFilterItems = new ArrayList<>(100);

	/**
	 * 过滤条件表达式
	 */
	public String datesetFilterItemsStr;

	/**
	 * 公式 
	 */
	public DatasetFormulaNode formula;

	/**
	 * 数据集列
	 */
	public List<DatasetColumnNode> detail = new ArrayList<>(100);

	/**
	 * 数据集编码
	 */
	public String number;
	
	/**
	 * 数据集名称
	 */
	public String name;
	
	
	/**
	 * 数据集类型
	 */
	public String type;

	/**
	 * 数据来源类型
	 */
	public String dataSrcType;


}
