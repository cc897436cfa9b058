// Stand-in for the host platform: a left join of two DataSets on one field each.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Every left row is kept; it is repeated for each matching right row, and gets nulls for the
// right fields when none matches. Null keys never match.
public class JoinDataSet {

	private final DataSet left;
	private final DataSet right;
	private String leftField;
	private String rightField;
	private String[] leftSelect;
	private String[] rightSelect;

	JoinDataSet(DataSet left, DataSet right) {
		this.left = left;
		this.right = right;
	}

	public JoinDataSet on(String leftField, String rightField) {
		this.leftField = leftField;
		this.rightField = rightField;
		return this;
	}

	public JoinDataSet select(String[] leftSelect, String[] rightSelect) {
		this.leftSelect = leftSelect;
		this.rightSelect = rightSelect;
		return this;
	}

	public DataSet finish() {
		int leftIndex = left.getRowMeta().indexOf(leftField, true);
		int rightIndex = right.getRowMeta().indexOf(rightField, true);
		Map<Object, List<Row>> rightRows = new HashMap<>();
		for (Row row : right.rows()) {
			Object key = row.values[rightIndex];
			if (key != null) {
				rightRows.computeIfAbsent(Expr.key(key), k -> new ArrayList<>()).add(row);
			}
		}
		List<Row[]> pairs = new ArrayList<>();
		for (Row row : left.rows()) {
			Object key = row.values[leftIndex];
			List<Row> matches = key == null ? null : rightRows.get(Expr.key(key));
			for (Row match : matches == null ? Collections.<Row>singletonList(null) : matches) {
				pairs.add(new Row[] {row, match});
			}
		}
		Expr.Select[][] items = {Expr.selects(leftSelect, left.getRowMeta()), Expr.selects(rightSelect, right.getRowMeta())};
		return DataSet.project(items, pairs);
	}
}
