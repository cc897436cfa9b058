/*
 * Document tree node for an image: its name, base64 data, size in points and description. Its
 * constructor stamps the Image type code.
 */
package kd.epm.far.business.fidm.word.dto;

import java.io.Serializable;

import kd.epm.far.business.fidm.word.base.WordConstants;

/**
 * 图片,<img>节点;宽高为磅
 */
public class WordImageNode extends WordNode implements Serializable {
	protected String name;

	/**
	 * Image content carried as base64 text inside the node, so the node serialises to JSON without
	 * a separate file.
	 */
	protected String base64Data;

	protected double width;

	protected double height;

	protected String description;

	/**
	 * Setting type here is what marks a restored node as an image instead of the base default 0.
	 */
	public WordImageNode() {
		this.type = WordConstants.WordNodeType.Image.getType();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBase64Data() {
		return base64Data;
	}

	public void setBase64Data(String base64Data) {
		this.base64Data = base64Data;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 返回HTML对应的宽度(px)
	 */
	public double getHtmlWidth() {
		// The pixel value is derived on each call by multiplying the stored points by
		// WordConstants.ImageUnit. Changing that constant changes every HTML size without touching
		// stored data.
		return this.width * WordConstants.ImageUnit;
	}

	/**
	 * 返回HTML对应的高度(px)
	 */
	public double getHtmlHeight() {
		return this.height * WordConstants.ImageUnit;
	}
}
