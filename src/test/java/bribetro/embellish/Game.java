package bribetro.embellish;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;

/**
 * Starts the stand-in game as the README's start command does, each time in a class loader of its
 * own so that the mod and the library start afresh, and plays scenario lines through it.
 */
final class Game {

    static final String[] HAND_FEATURES = {"hand_pose", "hand_sway", "body_motion", "item_switch_dip",
        "block_break_anticipation", "bow_secondary_motion", "shield_raise_easing", "sword_swing", "swim_stroke",
        "elytra_lean", "shield_block_radial"};

    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    private final Object client;
    private final Method command;
    /** What the start printed. */
    final String started;

    private Game(Path gameDir) throws Exception {
        URL[] classpath = {
            Game.class.getResource("/fabric.mod.json").toURI().resolve(".").toURL(),
            Gson.class.getProtectionDomain().getCodeSource().getLocation(),
        };
        ClassLoader loader = new URLClassLoader(classpath, ClassLoader.getPlatformClassLoader());
        Class<?> type = loader.loadClass("standin.StandInClient");
        client = type.getConstructor(Path.class).newInstance(gameDir);
        command = type.getMethod("command", String.class);
        Method start = type.getMethod("start");
        started = capture(() -> start.invoke(client));
    }

    /** Starts with the settings lines given, written as the settings file; none leaves it to the mod. */
    static Game start(Path gameDir, String... settings) throws Exception {
        if (settings.length > 0) {
            Files.createDirectories(gameDir.resolve("config"));
            Files.writeString(gameDir.resolve("config/embellish.properties"), String.join("\n", settings));
        }
        return new Game(gameDir);
    }

    /** Settings that leave every hand animation off but the ones named. */
    static String[] handsOnly(String... ids) {
        List<String> lines = new ArrayList<>();
        for (String id : HAND_FEATURES) {
            lines.add(id + ".enabled=" + List.of(ids).contains(id));
        }
        return lines.toArray(new String[0]);
    }

    /** Plays the lines and returns what the game printed. */
    String play(String... lines) throws Exception {
        return capture(() -> {
            for (String line : lines) {
                command.invoke(client, line);
            }
        });
    }

    /** How many particles of this id the output reports. */
    static int particles(String output, String id) {
        Matcher m = Pattern.compile("(\\d+) " + Pattern.quote(id) + "[,\\n(]").matcher(output);
        int total = 0;
        while (m.find()) {
            total += Integer.parseInt(m.group(1));
        }
        return total;
    }

    /** The numbers of the last line starting with {@code prefix}: for a hand, move, turn, item and scale. */
    static double[] numbers(String output, String prefix) {
        String line = output.lines().filter(l -> l.strip().startsWith(prefix)).reduce((a, b) -> b).orElseThrow();
        Matcher m = NUMBER.matcher(line.substring(line.indexOf(':') + 1));
        List<Double> values = new ArrayList<>();
        while (m.find()) {
            values.add(Double.parseDouble(m.group()));
        }
        return values.stream().mapToDouble(Double::doubleValue).toArray();
    }

    private interface Action {
        void run() throws Exception;
    }

    private static String capture(Action action) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream previous = System.out;
        System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        } finally {
            System.setOut(previous);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }
}
