/*
 * Document tree node for an embedded chart component, holding its name, size and module type. Its
 * constructor stamps the Module type code so the node can be told apart after a JSON round trip.
 */
package kd.epm.far.business.fidm.word.dto;

import java.io.Serializable;

import kd.epm.far.business.fidm.word.base.WordConstants;

/**
 * 组件(图表)节点
 */
public class WordModuleNode extends WordNode implements Serializable {
	protected String name;

	protected double width;

	protected double height;

	/**
	 * 组件类型,ModuleEnum的type
	 */
	protected String moduleType;

	/**
	 * The type set here replaces the inherited default 0. Only this stamp distinguishes a module
	 * node from a plain WordNode.
	 */
	public WordModuleNode() {
		this.type = WordConstants.WordNodeType.Module.getType();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public String getModuleType() {
		return moduleType;
	}

	public void setModuleType(String moduleType) {
		this.moduleType = moduleType;
	}
}
