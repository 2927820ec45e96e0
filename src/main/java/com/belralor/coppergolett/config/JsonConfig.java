/*
 * Reads and writes one JSON config file through a shared pretty-printing Gson, for subclasses that
 * supply a default value and its type. load first calls ensureDefaultFile, which writes defaults()
 * only when the file is absent, then parses the file. Any read or parse failure is logged and
 * yields null. write serialises into a sibling .tmp file and then moves it over the target,
 * atomically where the file system allows, so the target holds either the old or the new content.
 */
package com.belralor.coppergolett.config;

import com.belralor.coppergolett.CopperGolett;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Gson-backed config file, with atomic writes so a crash mid-save can't leave
 * a half-written file.
 */
public abstract class JsonConfig<T> {
	protected static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	private final Path path;

	protected JsonConfig(Path path) {
		this.path = path;
	}

	protected abstract T defaults();

	protected abstract Type defaultsType();

	/**
	 * Returns null for an empty file (Gson yields null), an unreadable file or malformed JSON, so
	 * callers must handle null. If the default file could not be written, the read throws
	 * IOException and null is returned.
	 */
	protected T load(Type type) {
		ensureDefaultFile();
		try (Reader reader = Files.newBufferedReader(this.path)) {
			T value = GSON.fromJson(reader, type);
			if (value == null) {
				CopperGolett.LOGGER.warn("[{}] {} parsed as null — check file contents.", CopperGolett.MOD_ID, this.path.getFileName());
			}
			return value;
		} catch (IOException e) {
			CopperGolett.LOGGER.error("[{}] Failed to read {}: {}", CopperGolett.MOD_ID, this.path.getFileName(), e.getMessage());
			return null;
		} catch (JsonSyntaxException e) {
			CopperGolett.LOGGER.error("[{}] Syntax error in {}: {}", CopperGolett.MOD_ID, this.path.getFileName(), e.getMessage());
			return null;
		} catch (RuntimeException e) {
			CopperGolett.LOGGER.error("[{}] Could not parse {} ({}): {}",
					CopperGolett.MOD_ID, this.path.getFileName(), e.getClass().getSimpleName(), e.getMessage());
			return null;
		}
	}

	protected void write(T value, Type type) {
		try {
			Files.createDirectories(this.path.getParent());
		} catch (IOException e) {
			CopperGolett.LOGGER.error("[{}] Could not create config directory for {}: {}", CopperGolett.MOD_ID, this.path.getFileName(), e.getMessage());
			return;
		}
		// For config.json the temp file is config.json.tmp in the same directory, which keeps it
		// on the same file system as the target.
		Path tmp = this.path.resolveSibling(this.path.getFileName() + ".tmp");
		try {
			try (Writer writer = Files.newBufferedWriter(tmp)) {
				GSON.toJson(value, type, writer);
			}
			try {
				Files.move(tmp, this.path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} catch (AtomicMoveNotSupportedException e) {
				Files.move(tmp, this.path, StandardCopyOption.REPLACE_EXISTING);
			}
			CopperGolett.LOGGER.info("[{}] Wrote default config: {}", CopperGolett.MOD_ID, this.path);
		} catch (IOException e) {
			CopperGolett.LOGGER.error("[{}] Failed to write {}: {}", CopperGolett.MOD_ID, this.path.getFileName(), e.getMessage());
			// Removes the partial temp file; a failure to delete it is ignored.
			try {
				Files.deleteIfExists(tmp);
			} catch (IOException ignored) {
			}
		}
	}

	// First-run default, written once if the file is missing.
	private void ensureDefaultFile() {
		// An existing file is never overwritten, even if it is broken, so user edits survive; if
		// defaults() returns null nothing is written.
		if (Files.exists(this.path)) {
			return;
		}
		T defaults = defaults();
		if (defaults != null) {
			write(defaults, defaultsType());
		}
	}
}
