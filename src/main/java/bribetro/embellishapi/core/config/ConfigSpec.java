/*
 * Holds a module's options, grouped in categories, and ties them to a settings file. Callers first
 * build categories and options through category(), then call load(), which writes a commented file
 * of defaults if none exists and reads it back into the options. Both rendering and reading walk
 * only the categories and options added so far, so any added after load() keep their defaults and
 * are absent from the file. An existing file is never rewritten, so an option added later is not
 * written into it and keeps its default until its key is added by hand.
 */
package bribetro.embellishapi.core.config;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import bribetro.embellishapi.core.feature.Feature;

/** A module's settings, in categories, and the settings file that the player edits. */
public final class ConfigSpec {

    private final String name;
    /**
     * Kept in creation order, which is also the order of sections in a new file.
     */
    private final List<Category> categories = new ArrayList<>();

    public ConfigSpec(String name) {
        this.name = name;
    }

    /** A new category of options, written together in the settings file. */
    public Category category(String categoryName) {
        Category category = new Category(categoryName);
        categories.add(category);
        return category;
    }

    /**
     * Writes the settings file with every option's default and comment when it does not exist,
     * then reads every option back from it. Planned features are listed in it as comments.
     */
    public void load(Path file, List<Feature> planned) {
        try {
            if (Files.notExists(file)) {
                // The parent folder may not exist on a first run, and writeString would fail
                // without it.
                Files.createDirectories(file.toAbsolutePath().getParent());
                Files.writeString(file, render(planned), StandardCharsets.UTF_8);
            }
            Properties values = new Properties();
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                values.load(reader);
            }
            for (Category category : categories) {
                for (Option option : category.options) {
                    // A missing key returns null and the option keeps its current value, its
                    // default on first load.
                    String raw = values.getProperty(option.key());
                    if (raw != null) {
                        // Properties drops leading spaces but keeps trailing ones, which would
                        // make a number or true/false fail to parse and be ignored.
                        option.read(raw.trim());
                    }
                }
            }
        } catch (IOException e) {
            // IO failures are rethrown unchecked, so load() declares no exception for callers to
            // handle.
            throw new UncheckedIOException("Cannot use the settings file " + file, e);
        }
    }

    private String render(List<Feature> planned) {
        StringBuilder out = new StringBuilder();
        out.append("# ").append(name).append(" settings.\n")
                .append("# Change a value and restart the game. A number outside its range is held to the range;\n")
                .append("# a value that does not parse keeps the default. Delete this file to get every default back.\n");
        for (Category category : categories) {
            out.append("\n# [").append(category.name).append("]\n");
            for (Option option : category.options) {
                // For an intensity option this writes a line like "# comment (0.0 to 3.0; default
                // 1.0)" followed by "key=1.0".
                out.append("# ").append(option.comment()).append(" (").append(option.range()).append(")\n")
                        .append(option.key()).append('=').append(option.text()).append('\n');
            }
        }
        out.append("\n# Planned, not available yet:\n");
        for (Feature feature : planned) {
            out.append("# ").append(feature.id()).append(": ").append(feature.description());
            // Without this check, an empty note would leave a trailing space on the line.
            if (!feature.roadmapNote().isEmpty()) {
                out.append(' ').append(feature.roadmapNote());
            }
            out.append('\n');
        }
        return out.toString();
    }

    /** A group of options, such as one feature's. */
    public static final class Category {
        private final String name;
        /**
         * Read directly by ConfigSpec for rendering and loading.
         */
        private final List<Option> options = new ArrayList<>();

        private Category(String name) {
            this.name = name;
        }

        public Option.BoolOption bool(String key, boolean defaultValue, String comment) {
            return add(new Option.BoolOption(key, defaultValue, comment));
        }

        public Option.IntOption integer(String key, int defaultValue, int min, int max, String comment) {
            return add(new Option.IntOption(key, defaultValue, min, max, comment));
        }

        public Option.DoubleOption decimal(String key, double defaultValue, double min, double max,
                                           String comment) {
            return add(new Option.DoubleOption(key, defaultValue, min, max, comment));
        }

        /** A multiplier from 0 (off) to 3, default 1. */
        public Option.DoubleOption intensity(String key, String comment) {
            return decimal(key, 1.0, 0.0, 3.0, comment);
        }

        /**
         * Returning the concrete option type lets callers keep a typed handle and read its value
         * after load().
         */
        private <T extends Option> T add(T option) {
            options.add(option);
            return option;
        }
    }
}
