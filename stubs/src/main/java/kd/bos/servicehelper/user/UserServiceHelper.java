// Stand-in for the host platform: user lookups, read from the bos_user entity of the store.
package kd.bos.servicehelper.user;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class UserServiceHelper {
	private static final String FIELDS = "id,number,name,username,gender,phone,email,picturefield";

	public static List<Map<String, Object>> get(List<Long> userIds) {
		List<Map<String, Object>> users = new ArrayList<>();
		for (DynamicObject row : QueryServiceHelper.query("bos_user", FIELDS, new QFilter("id", "in", userIds).toArray())) {
			Map<String, Object> user = new LinkedHashMap<>();
			for (String field : FIELDS.split(",")) {
				user.put(field, row.get(field));
			}
			users.add(user);
		}
		return users;
	}
}
