/*
 * Declares options in one category of a ConfigSpec, writes a properties file by hand, then loads
 * it and reads back each option. The first test covers values out of range, past the int type's
 * reach, in the wrong format or unreadable. The second checks that loading an existing file leaves
 * it unchanged.
 */
package bribetro.embellishapi.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bribetro.embellishapi.core.config.ConfigSpec;
import bribetro.embellishapi.core.config.Option;

class ConfigSpecTest {

    @TempDir
    Path dir;

    @Test
    void valuesAreClampedAndGarbageKeepsTheDefault() throws Exception {
        ConfigSpec spec = new ConfigSpec("Test");
        ConfigSpec.Category c = spec.category("things");
        // The three integer options share default 5 and range 0 to 10, so only the file's values
        // set them apart.
        Option.IntOption high = c.integer("things.high", 5, 0, 10, "");
        Option.IntOption low = c.integer("things.low", 5, 0, 10, "");
        Option.IntOption fraction = c.integer("things.fraction", 5, 0, 10, "");
        Option.DoubleOption huge = c.decimal("things.huge", 1.0, 0.5, 2.0, "");
        Option.DoubleOption nan = c.decimal("things.nan", 1.0, 0.5, 2.0, "");
        Option.DoubleOption intensity = c.intensity("things.intensity", "");
        Option.BoolOption shouting = c.bool("things.shouting", false, "");
        Option.BoolOption maybe = c.bool("things.maybe", true, "");
        Path file = dir.resolve("config/test.properties");
        Files.createDirectories(file.getParent());
        // "99999999999" overflows an int yet clamps to 10; spaces around "=" are allowed and -3
        // clamps to 0; "2.5" is no integer, so 5 stays; 1e9 clamps to 2.0; NaN keeps 1.0.
        Files.writeString(file, "things.high=99999999999\nthings.low = -3\nthings.fraction=2.5\nthings.huge=1e9\n"
                + "things.nan=NaN\nthings.intensity=0\nthings.shouting=TRUE\nthings.maybe=maybe\n");

        spec.load(file, List.of());
        assertEquals(10, high.asInt(), "even past an int's reach");
        assertEquals(0, low.asInt());
        assertEquals(5, fraction.asInt());
        assertEquals(2.0, huge.asDouble());
        assertEquals(1.0, nan.asDouble());
        // 0 loads unchanged, so 0 is inside the intensity option's range.
        assertEquals(0.0, intensity.asDouble());
        assertTrue(shouting.isTrue());
        // "maybe" is not a boolean, so the default of true stays.
        assertTrue(maybe.isTrue());
    }

    @Test
    void anExistingFileIsReadAndLeftAsThePlayerWroteIt() throws Exception {
        ConfigSpec spec = new ConfigSpec("Test");
        Option.DoubleOption size = spec.category("things").decimal("things.size", 1.0, 0.3, 2.0, "Size multiplier.");
        Path file = dir.resolve("test.properties");
        Files.writeString(file, "things.size=1.5\n");
        spec.load(file, List.of());
        assertEquals(1.5, size.asDouble());
        // The file keeps exactly what was written; the option's comment line is not added to it.
        assertEquals("things.size=1.5\n", Files.readString(file));
    }
}
