// Stand-in for NeoForge 21.1's ModConfigSpec: sections, typed values with defaults and ranges, and the
// plain TOML file the loader writes with the defaults and reads back.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Reads the file's values into this spec, or writes the file with the defaults when it is missing. */
    public void load(Path file) throws IOException {
        if (!Files.exists(file)) {
            Files.createDirectories(file.getParent());
            Files.writeString(file, write());
            return;
        }
        // Only [section] headers and plain key = value lines are understood here, unlike NeoForge,
        // which reads the file with a full TOML parser.
        Map<String, String> read = new HashMap<>();
        String section = "";
        for (String line : Files.readAllLines(file)) {
            line = line.strip();
            if (line.startsWith("["))
                section = line.substring(1, line.length() - 1) + ".";
            else if (!line.isEmpty() && !line.startsWith("#") && line.contains("="))
                read.put(section + line.substring(0, line.indexOf('=')).strip(), line.substring(line.indexOf('=') + 1).strip());
        }
        // Missing, malformed or out-of-range entries fall back to the default in memory only, and
        // the file is left as it is, whereas NeoForge corrects such entries and saves the
        // corrected file.
        for (ConfigValue<?> value : values) {
            String text = read.get(String.join(".", value.path));
            value.reset();
            if (text != null)
                value.parse(text);
        }
    }

    private String write() {
        StringBuilder out = new StringBuilder();
        String section = null;
        for (ConfigValue<?> value : values) {
            String valueSection = String.join(".", value.path.subList(0, value.path.size() - 1));
            if (!valueSection.equals(section)) {
                section = valueSection;
                out.append("\n[").append(section).append("]\n");
            }
            for (String comment : value.comment)
                out.append("\t#").append(comment).append('\n');
            out.append('\t').append(value.path.getLast()).append(" = ").append(value.format()).append('\n');
        }
        return out.toString();
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String[] comment = new String[0];

        public Builder push(String section) {
            path.add(section);
            return this;
        }

        public Builder pop() {
            path.removeLast();
            return this;
        }

        public Builder comment(String... comment) {
            this.comment = comment;
            return this;
        }

        /**
         * The key is ignored in this stub, unlike NeoForge, which stores it as the value's
         * translation key for the configuration screen.
         */
        public Builder translation(String key) {
            return this;
        }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            value.path = new ArrayList<>(path);
            value.path.add(name);
            value.comment = comment;
            comment = new String[0];
            values.add(value);
            return value;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, new BooleanValue(defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(name, new IntValue(defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(name, new DoubleValue(defaultValue, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(name, new ConfigValue<List<? extends T>>(defaultValue) {
                @Override
                @SuppressWarnings("unchecked")
                void parse(String text) {
                    String inner = text.substring(1, text.length() - 1).strip();
                    List<Object> items = new ArrayList<>();
                    if (!inner.isEmpty())
                        Arrays.stream(inner.split(",")).map(s -> s.strip().replaceAll("^\"|\"$", "")).forEach(items::add);
                    if (items.stream().allMatch(elementValidator))
                        set((List<? extends T>) (List<?>) items);
                }

                @Override
                String format() {
                    return get().stream().map(s -> "\"" + s + "\"").toList().toString();
                }
            });
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    public static class ConfigValue<T> {
        private final T defaultValue;
        private T value;
        List<String> path;
        String[] comment;

        ConfigValue(T defaultValue) {
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        public T getDefault() {
            return defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        void reset() {
            value = defaultValue;
        }

        void parse(String text) {
        }

        String format() {
            return String.valueOf(value);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue);
        }

        @Override
        void parse(String text) {
            if (text.equals("true") || text.equals("false"))
                set(Boolean.parseBoolean(text));
        }
    }

    /** A value out of its range is read as the default, as the game corrects it. */
    public static class RangedValue<T extends Comparable<T>> extends ConfigValue<T> {
        private final T min;
        private final T max;
        private final Function<String, T> parser;

        RangedValue(T defaultValue, T min, T max, Function<String, T> parser) {
            super(defaultValue);
            this.min = min;
            this.max = max;
            this.parser = parser;
        }

        @Override
        void parse(String text) {
            try {
                T parsed = parser.apply(text);
                if (parsed.compareTo(min) >= 0 && parsed.compareTo(max) <= 0)
                    set(parsed);
            } catch (NumberFormatException ignored) {
            }
        }
    }

    public static class IntValue extends RangedValue<Integer> {
        IntValue(int defaultValue, int min, int max) {
            super(defaultValue, min, max, Integer::parseInt);
        }
    }

    public static class DoubleValue extends RangedValue<Double> {
        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue, min, max, Double::parseDouble);
        }
    }
}
