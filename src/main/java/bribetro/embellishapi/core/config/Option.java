package bribetro.embellishapi.core.config;

import java.math.BigInteger;

/** One setting: a key in the settings file, its comment, its allowed values and its value. */
public abstract class Option {

    private final String key;
    private final String comment;

    protected Option(String key, String comment) {
        this.key = key;
        this.comment = comment;
    }

    public String key() {
        return key;
    }

    public String comment() {
        return comment;
    }

    /** The value as the settings file writes it. */
    public abstract String text();

    /** The allowed values and the default, for the settings file's comment. */
    public abstract String range();

    /**
     * Takes the value from the settings file: a number outside the range is clamped into it, and a
     * value that does not parse leaves the option as it is.
     */
    public abstract void read(String raw);

    public static final class BoolOption extends Option {
        private final boolean defaultValue;
        private boolean value;

        BoolOption(String key, boolean defaultValue, String comment) {
            super(key, comment);
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public boolean isTrue() {
            return value;
        }

        @Override
        public String text() {
            return Boolean.toString(value);
        }

        @Override
        public String range() {
            return "true or false; default " + defaultValue;
        }

        @Override
        public void read(String raw) {
            if (raw.equalsIgnoreCase("true") || raw.equalsIgnoreCase("false")) {
                value = Boolean.parseBoolean(raw);
            }
        }
    }

    /** A number held to a range; IntOption and DoubleOption differ only in how they read and write it. */
    abstract static class Ranged extends Option {
        private final double defaultValue;
        private final double min;
        private final double max;
        double value;

        Ranged(String key, double defaultValue, double min, double max, String comment) {
            super(key, comment);
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.value = defaultValue;
        }

        abstract String format(double number);

        abstract double parse(String raw);

        @Override
        public String text() {
            return format(value);
        }

        @Override
        public String range() {
            return format(min) + " to " + format(max) + "; default " + format(defaultValue);
        }

        @Override
        public void read(String raw) {
            try {
                double parsed = parse(raw);
                if (!Double.isNaN(parsed)) {
                    value = Math.max(min, Math.min(max, parsed));
                }
            } catch (NumberFormatException notANumber) {
                // Keep the value.
            }
        }
    }

    public static final class IntOption extends Ranged {
        IntOption(String key, int defaultValue, int min, int max, String comment) {
            super(key, defaultValue, min, max, comment);
        }

        public int asInt() {
            return (int) value;
        }

        @Override
        String format(double number) {
            return Integer.toString((int) number);
        }

        @Override
        double parse(String raw) {
            // Any whole number, however large, so that one past an int's reach is still clamped.
            return new BigInteger(raw).doubleValue();
        }
    }

    public static final class DoubleOption extends Ranged {
        DoubleOption(String key, double defaultValue, double min, double max, String comment) {
            super(key, defaultValue, min, max, comment);
        }

        public double asDouble() {
            return value;
        }

        @Override
        String format(double number) {
            return Double.toString(number);
        }

        @Override
        double parse(String raw) {
            return Double.parseDouble(raw);
        }
    }
}
