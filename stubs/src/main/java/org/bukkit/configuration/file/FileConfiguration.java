// Stand-in for the Bukkit API, not the real one: only what BukkitEx calls (see README.md).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Values under dotted paths (bans.NAME.time) in nested maps; a path missing here is read from the
 * defaults.
 */
public class FileConfiguration {
	private final Map<String, Object> root = new LinkedHashMap<String, Object>();
	private final FileConfiguration defaults;

	public FileConfiguration(FileConfiguration defaults) {
		this.defaults = defaults;
	}

	public void load(InputStream in) throws IOException {
		try {
			Map<String, Object> values = new Yaml().load(in);
			if (values != null) {
				root.putAll(values);
			}
		} finally {
			in.close();
		}
	}

	public void save(File file) throws IOException {
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
			new Yaml(options).dump(root, out);
		}
	}

	private Object get(String path) {
		Object node = root;
		for (String key : path.split("\\.")) {
			node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
		}
		return node == null && defaults != null ? defaults.get(path) : node;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public long getLong(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).longValue() : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> section = root;
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(section.get(keys[i]) instanceof Map)) {
				section.put(keys[i], new LinkedHashMap<String, Object>());
			}
			section = (Map<String, Object>) section.get(keys[i]);
		}
		// A null value is stored and saved as a null entry, unlike Bukkit, where setting null
		// removes the entry.
		section.put(keys[keys.length - 1], value);
	}
}
