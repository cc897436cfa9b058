/*
 * Base of the document node tree exchanged as JSON. Every node carries a type code, a bookmark id,
 * an optional component id with its result code, comment ids and child nodes. Subclasses fix type
 * in their constructors. userFlag lets conversion code attach the source object at runtime without
 * it being serialized.
 */
package kd.epm.far.business.fidm.word.dto;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 文档节点基类,type采用WordConstants.WordNodeType常量,JSON还原时按type重建子类
 */
public class WordNode implements Serializable {
	/**
	 * 节点类型,采用WordConstants.WordNodeType常量
	 */
	protected int type;

	/**
	 * 书签名称
	 */
	protected String id;

	/**
	 * 组件ID
	 */
	protected String dataModeuleId;

	/**
	 * 组件转换结果编码,"0000"为成功
	 */
	protected String dataModeuleResultCode;

	/**
	 * 批注ID列表
	 */
	protected List<String> commentIds = new ArrayList<>(1);

	/**
	 * 子节点
	 */
	protected List<WordNode> childs = new ArrayList<>(2);

	/**
	 * 运行时挂载的来源对象(单元格、HTML元素、组件信息),不参与JSON
	 */
	protected transient Object userFlag;

	/**
	 * Subclasses fix this value in their constructors. A value that does not match the subclass is
	 * not checked here.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDataModeuleId() {
		return dataModeuleId;
	}

	public void setDataModeuleId(String dataModeuleId) {
		this.dataModeuleId = dataModeuleId;
	}

	public String getDataModeuleResultCode() {
		return dataModeuleResultCode;
	}

	public void setDataModeuleResultCode(String dataModeuleResultCode) {
		this.dataModeuleResultCode = dataModeuleResultCode;
	}

	public List<String> getCommentIds() {
		return commentIds;
	}

	/**
	 * Setters store the given list as is and accept null, which replaces the pre-made empty list.
	 * Code that iterates commentIds or childs must then handle null.
	 */
	public void setCommentIds(List<String> commentIds) {
		this.commentIds = commentIds;
	}

	public List<WordNode> getChilds() {
		return childs;
	}

	public void setChilds(List<WordNode> childs) {
		this.childs = childs;
	}

	/**
	 * The annotations stop fastjson from reading or writing the runtime object through these
	 * accessors. transient on the field keeps it out of Java serialization as well.
	 */
	@JSONField(serialize = false, deserialize = false)
	public Object getUserFlag() {
		return userFlag;
	}

	@JSONField(serialize = false, deserialize = false)
	public void setUserFlag(Object userFlag) {
		this.userFlag = userFlag;
	}
}
