package jobs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import host.HostRunner;

/** Runs a run file of src/test/resources/runs through the host runner, as the README's start command does. */
public final class Runs {

	private Runs() {
	}

	public static JSONObject run(String name) {
		try {
			String text = new String(Files.readAllBytes(Paths.get(Runs.class.getResource("/runs/" + name + ".json").toURI())),
					StandardCharsets.UTF_8);
			return HostRunner.run(JSON.parseObject(text, Feature.OrderedField));
		} catch (Exception e) {
			throw new IllegalStateException(name, e);
		}
	}
}
