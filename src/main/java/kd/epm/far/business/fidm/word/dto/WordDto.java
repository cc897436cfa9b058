/*
 * Top of the serializable document model: it holds a list of WordRootNode roots, and each root is
 * tagged with a WordContentType code such as body, header or footer.
 */
package kd.epm.far.business.fidm.word.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 文档DTO对象
 */
public class WordDto implements Serializable {

	private List<WordRootNode> rootNodes = new ArrayList<>(3);

	public List<WordRootNode> getRootNodes() {
		return rootNodes;
	}

	public void setRootNodes(List<WordRootNode> rootNodes) {
		this.rootNodes = rootNodes;
	}
}
