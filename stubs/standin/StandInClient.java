// Stand-in for the Minecraft client and Fabric Loader, which cannot run here. It loads the mod
// from fabric.mod.json as Fabric does, keeps a simulated player and world set by scenario
// commands, calls the library's bridge where the game would, and prints what comes back. It
// computes nothing of the mod's: every figure it prints comes out of the mod and the library.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.RecordComponent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import net.fabricmc.api.ClientModInitializer;

import bribetro.embellishapi.EmbellishApi;
import bribetro.embellishapi.bridge.EmbellishClientDriver;
import bribetro.embellishapi.bridge.GameClient;
import bribetro.embellishapi.core.anim.HandTransform;
import bribetro.embellishapi.core.client.EntitySnapshot;
import bribetro.embellishapi.core.client.HandState;
import bribetro.embellishapi.core.client.HeldItems;
import bribetro.embellishapi.core.client.LookTarget;
import bribetro.embellishapi.core.client.NearbyEntities;
import bribetro.embellishapi.core.client.PlayerSnapshot;
import bribetro.embellishapi.core.client.WorldProbe;
import bribetro.embellishapi.core.effect.Decals;
import bribetro.embellishapi.core.effect.FloatingText;
import bribetro.embellishapi.core.effect.Particle;
import bribetro.embellishapi.core.effect.ParticleRef;
import bribetro.embellishapi.core.hud.HudCanvas;
import bribetro.embellishapi.core.math.Vec;

/** The stand-in game client: {@code StandInClient [scenario file | -]}, reading standard input without one. */
public final class StandInClient implements GameClient {

    /**
     * The HUD size is fixed here, whereas in Minecraft the scaled screen size follows the window
     * size and the GUI scale setting.
     */
    private static final int HUD_WIDTH = 480;
    private static final int HUD_HEIGHT = 270;
    private static final double BASE_FOV = 70.0;

    private final Path gameDirectory;

    private final Map<String, Object> player = new HashMap<>();
    private final Map<String, Object> held = new HashMap<>();
    private final Map<String, Object> look = new HashMap<>();
    private final Map<Integer, Map<String, Object>> entities = new TreeMap<>();
    private final Map<Boolean, Map<String, Object>> hands = new HashMap<>();
    private final Map<String, String> blocks = new HashMap<>();
    private String dimension = "minecraft:overworld";
    private int lookedAt = -1;
    private double pitch;
    private double fov = BASE_FOV;
    private int ticks;

    private final Map<String, Integer> spawned = new LinkedHashMap<>();
    private final Set<Object> shown = Collections.newSetFromMap(new IdentityHashMap<>());

    public StandInClient(Path gameDirectory) {
        this.gameDirectory = gameDirectory;
        defaults(PlayerSnapshot.class, player);
        player.put("position", new Vec(0.5, 64.0, 0.5));
        player.put("eyeHeight", 1.62);
        player.put("health", 20.0);
        player.put("onGround", true);
        player.put("standingOnBlockId", "minecraft:grass_block");
        player.remove("standingOnState");
        defaults(HeldItems.class, held);
        defaults(LookTarget.class, look);
        for (boolean main : new boolean[] {true, false}) {
            Map<String, Object> hand = new HashMap<>();
            defaults(HandState.class, hand);
            hand.put("mainHand", main);
            hands.put(main, hand);
        }
    }

    public static void main(String[] args) throws IOException {
        StandInClient client = new StandInClient(Path.of("run"));
        client.start();
        try (Reader in = args.length == 0 || args[0].equals("-")
                ? new InputStreamReader(System.in, StandardCharsets.UTF_8)
                : Files.newBufferedReader(Path.of(args[0]), StandardCharsets.UTF_8)) {
            BufferedReader lines = new BufferedReader(in);
            for (String line = lines.readLine(); line != null; line = lines.readLine()) {
                client.command(line);
            }
        }
    }

    /** As Fabric Loader does: every client entrypoint named in fabric.mod.json is created and called. */
    public void start() throws IOException {
        EmbellishClientDriver.connect(this);
        ClassLoader loader = StandInClient.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream("fabric.mod.json")) {
            if (in == null) {
                throw new IOException("fabric.mod.json is not on the classpath");
            }
            JsonElement mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            // Only the client list is read, and each entry must be a plain class name; Fabric
            // Loader also accepts an object entry that names a language adapter, and runs main
            // entrypoints before client ones.
            for (JsonElement entry : mod.getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                Object entrypoint = Class.forName(entry.getAsString(), true, loader).getDeclaredConstructor().newInstance();
                ((ClientModInitializer) entrypoint).onInitializeClient();
            }
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot create the client entrypoint", e);
        }
    }

    /** Runs one scenario line; a wrong command or key prints one line saying so. */
    public void command(String line) {
        String trimmed = line.strip();
        if (trimmed.isEmpty()) {
            return;
        }
        System.out.println("> " + trimmed);
        if (trimmed.startsWith("#")) {
            return;
        }
        String[] words = trimmed.split("\\s+");
        try {
            run(words);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            System.out.println("  ! " + e.getMessage());
        }
    }

    private void run(String[] w) {
        switch (w[0]) {
            case "player" -> set(PlayerSnapshot.class, player, w, 1);
            case "held" -> set(HeldItems.class, held, w, 1);
            case "entity" -> {
                int id = Integer.parseInt(w[1]);
                Map<String, Object> entity = entities.computeIfAbsent(id, k -> newEntity());
                set(EntitySnapshot.class, entity, w, 2);
            }
            case "remove" -> entities.remove(Integer.parseInt(w[1]));
            case "lookat" -> lookedAt = w[1].equals("none") ? -1 : Integer.parseInt(w[1]);
            case "look" -> {
                if (w.length > 1 && w[1].equals("none")) {
                    defaults(LookTarget.class, look);
                } else {
                    set(LookTarget.class, look, w, 1);
                }
            }
            case "block" -> blocks.put(blockKey(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])), w[4]);
            case "dimension" -> dimension = w[1];
            case "hand" -> hand(w);
            case "tick" -> {
                for (int i = 0, n = w.length > 1 ? Integer.parseInt(w[1]) : 1; i < n; i++) {
                    tick();
                }
            }
            case "frame" -> frames(w);
            case "hud" -> hud();
            case "camera" -> System.out.printf(Locale.ROOT, "  camera pitch %.3f roll %.3f shake %.3f fov %.2f%n",
                    EmbellishClientDriver.cameraPitch(1.0), EmbellishClientDriver.cameraRoll(1.0),
                    EmbellishApi.cameraShake().trauma(), fov);
            default -> throw new IllegalArgumentException("unknown command: " + w[0]);
        }
    }

    // region The game's side of a tick and a frame

    private void tick() {
        ticks++;
        PlayerSnapshot snapshot = playerSnapshot();
        List<EntitySnapshot> nearby = new ArrayList<>();
        for (Map.Entry<Integer, Map<String, Object>> entry : entities.entrySet()) {
            Map<String, Object> values = new HashMap<>(entry.getValue());
            values.put("id", entry.getKey());
            Vec offset = ((Vec) values.get("position")).sub(snapshot.position());
            values.put("distanceToPlayer", offset.length());
            nearby.add(build(EntitySnapshot.class, values));
        }
        Optional<EntitySnapshot> target = nearby.stream().filter(e -> e.id() == lookedAt).findFirst();
        WorldProbe world = new WorldProbe() {
            @Override
            public String blockIdAt(int x, int y, int z) {
                // Any block that no scenario command has set reads as air, so the world has no
                // terrain unless commands place it.
                return blocks.getOrDefault(blockKey(x, y, z), "minecraft:air");
            }

            @Override
            public String dimensionId() {
                return dimension;
            }
        };
        EmbellishClientDriver.clientTick(snapshot, build(HeldItems.class, held),
                new NearbyEntities(nearby, target), build(LookTarget.class, look), world);
        move(player);
        player.put("fallDistance", (boolean) player.get("onGround") ? 0.0
                : (double) player.get("fallDistance") + snapshot.fallSpeed());
        player.put("tickCount", snapshot.tickCount() + 1);
        entities.values().forEach(StandInClient::move);
        // One frame with a partial tick of 1.0 runs after each tick; Minecraft renders frames at
        // its own rate, each with a partial tick between 0 and 1.
        frame(1.0, (double) player.get("yaw"), pitch);
        report("tick " + ticks);
    }

    /** The game's own motion: position follows velocity, and hurtTime counts down. */
    private static void move(Map<String, Object> body) {
        // Position only adds velocity, without the gravity, drag or collision that Minecraft
        // applies, so a body keeps moving at the same velocity until a command changes it.
        body.put("position", ((Vec) body.get("position")).add((Vec) body.get("velocity")));
        body.put("hurtTime", Math.max(0, (int) body.get("hurtTime") - 1));
    }

    private void frames(String[] w) {
        int n = 1;
        double dt = 1.0;
        double yaw = (double) player.get("yaw");
        double toYaw = yaw;
        double fromPitch = pitch;
        double toPitch = pitch;
        for (int i = 1; i < w.length; i++) {
            String[] kv = w[i].split("=", 2);
            switch (kv.length == 1 ? "count" : kv[0]) {
                case "count" -> n = Integer.parseInt(kv[0]);
                case "dt" -> dt = Double.parseDouble(kv[1]);
                case "yaw" -> toYaw = Double.parseDouble(kv[1]);
                case "pitch" -> toPitch = Double.parseDouble(kv[1]);
                default -> throw new IllegalArgumentException("unknown key for frame: " + kv[0]);
            }
        }
        // The camera turns evenly from where it was to the angles given, over the frames.
        for (int i = 1; i <= n; i++) {
            double yawNow = yaw + (toYaw - yaw) * i / n;
            player.put("yaw", yawNow);
            pitch = fromPitch + (toPitch - fromPitch) * i / n;
            frame(dt, yawNow, pitch);
        }
        report("frame");
    }

    private void frame(double dt, double yaw, double framePitch) {
        EmbellishClientDriver.frame(1.0, dt, yaw, framePitch);
        // The game's FOV, raised while sprinting, before the mod eases it.
        double gameFov = (boolean) player.get("sprinting") ? BASE_FOV * 1.15 : BASE_FOV;
        fov = EmbellishClientDriver.modifyFov(gameFov, 1.0);
    }

    private PlayerSnapshot playerSnapshot() {
        Map<String, Object> values = new HashMap<>(player);
        // The stand-in's block state is the block's id.
        values.putIfAbsent("standingOnState", values.get("standingOnBlockId"));
        return build(PlayerSnapshot.class, values);
    }

    private void hand(String[] w) {
        boolean main = switch (w[1]) {
            case "main" -> true;
            case "off" -> false;
            default -> throw new IllegalArgumentException("hand is main or off, not " + w[1]);
        };
        Map<String, Object> hand = hands.get(main);
        set(HandState.class, hand, w, 2);
        hand.put("mainHand", main);
        HandState state = build(HandState.class, hand);
        HandTransform t = EmbellishClientDriver.renderHand(state);
        System.out.printf(Locale.ROOT, "  hand %s %s: move %s turn %s item %s scale %.3f%n", w[1],
                state.isEmpty() ? "(empty)" : state.itemId(), vec(t.translation(), "%.4f"),
                vec(t.rotation(), "%.2f"), vec(t.itemTranslation(), "%.4f"), t.scale());
    }

    private void hud() {
        int[] calls = {0};
        EmbellishClientDriver.drawHud(new HudCanvas() {
            @Override
            public int width() {
                return HUD_WIDTH;
            }

            @Override
            public int height() {
                return HUD_HEIGHT;
            }

            @Override
            public void fill(int x, int y, int w, int h, int argb) {
                calls[0]++;
                System.out.printf("  hud fill %d,%d %dx%d #%08X%n", x, y, w, h, argb);
            }

            @Override
            public void text(String text, int x, int y, int argb) {
                calls[0]++;
                System.out.printf("  hud text \"%s\" %d,%d #%08X%n", text, x, y, argb);
            }

            @Override
            public int textWidth(String text) {
                // Every character counts as 6 pixels wide; Minecraft's font measures each glyph's
                // own width, so real widths differ for text such as "i" or "W".
                return text.length() * 6;
            }

            @Override
            public int lineHeight() {
                return 9;
            }
        });
        if (calls[0] == 0) {
            System.out.println("  hud: nothing drawn");
        }
    }

    // endregion

    // region What the game shows

    @Override
    public Path gameDirectory() {
        return gameDirectory;
    }

    @Override
    public void spawnParticle(Particle particle) {
        ParticleRef type = particle.type();
        String name = type instanceof ParticleRef.BlockDust dust ? type.id() + "(" + dust.blockState() + ")" : type.id();
        spawned.merge(name, 1, Integer::sum);
    }

    @Override
    public void showChat(String message) {
        System.out.println("  chat: " + message);
    }

    /** Prints the particles spawned since the last report, and each new floating text and decal. */
    private void report(String when) {
        if (!spawned.isEmpty()) {
            List<String> parts = new ArrayList<>();
            spawned.forEach((name, count) -> parts.add(count + " " + name));
            System.out.println("  " + when + " particles: " + String.join(", ", parts));
            spawned.clear();
        }
        List<Object> live = new ArrayList<>();
        for (FloatingText.Label label : EmbellishApi.floatingText().live()) {
            live.add(label);
            if (shown.add(label)) {
                System.out.printf(Locale.ROOT, "  text \"%s\" at %s colour #%08X scale %.2f%n", label.text(),
                        vec(label.position(), "%.2f"), label.colour(), label.scale());
            }
        }
        for (Decals.Decal decal : EmbellishApi.decals().live()) {
            live.add(decal);
            if (shown.add(decal)) {
                System.out.printf(Locale.ROOT, "  decal at %s yaw %.0f size %.3f colour %.2f,%.2f,%.2f alpha %.2f%n",
                        vec(decal.position(), "%.2f"), decal.yawDegrees(), decal.size(), decal.red(),
                        decal.green(), decal.blue(), decal.alpha());
            }
        }
        shown.retainAll(live);
    }

    private static String vec(Vec v, String format) {
        return String.format(Locale.ROOT, format + "," + format + "," + format, v.x(), v.y(), v.z());
    }

    // endregion

    // region State kept by record component name

    private Map<String, Object> newEntity() {
        Map<String, Object> entity = new HashMap<>();
        defaults(EntitySnapshot.class, entity);
        entity.put("typeId", "minecraft:zombie");
        entity.put("living", true);
        entity.put("position", ((Vec) player.get("position")).add(2.0, 0.0, 0.0));
        entity.put("width", 0.6);
        entity.put("height", 1.95);
        entity.put("health", 20.0);
        entity.put("maxHealth", 20.0);
        return entity;
    }

    private static String blockKey(int x, int y, int z) {
        return x + " " + y + " " + z;
    }

    private static void defaults(Class<? extends Record> type, Map<String, Object> values) {
        for (RecordComponent c : type.getRecordComponents()) {
            Class<?> t = c.getType();
            values.put(c.getName(), t == double.class ? (Object) 0.0 : t == int.class ? (Object) 0
                    : t == boolean.class ? (Object) false : t == String.class ? "" : t == Vec.class ? Vec.ZERO : null);
        }
    }

    /** Sets {@code key=value} pairs from word {@code from} on, each key one of the record's components. */
    private static void set(Class<? extends Record> type, Map<String, Object> values, String[] words, int from) {
        for (int i = from; i < words.length; i++) {
            String[] kv = words[i].split("=", 2);
            RecordComponent component = null;
            for (RecordComponent c : type.getRecordComponents()) {
                if (c.getName().equals(kv[0])) {
                    component = c;
                }
            }
            if (component == null || kv.length < 2) {
                throw new IllegalArgumentException("unknown key for " + type.getSimpleName() + ": " + words[i]);
            }
            try {
                values.put(kv[0], parse(component.getType(), kv[1]));
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                throw new IllegalArgumentException("bad value for " + type.getSimpleName() + "." + words[i], e);
            }
        }
    }

    private static Object parse(Class<?> type, String text) {
        if (type == double.class) {
            return Double.parseDouble(text);
        }
        if (type == int.class) {
            return Integer.parseInt(text);
        }
        if (type == boolean.class) {
            if (!text.equals("true") && !text.equals("false")) {
                throw new IllegalArgumentException("not true or false: " + text);
            }
            return Boolean.parseBoolean(text);
        }
        if (type == Vec.class) {
            String[] xyz = text.split(",");
            return new Vec(Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2]));
        }
        if (type == String.class || type == Object.class) {
            return text;
        }
        throw new IllegalArgumentException("cannot set a " + type.getSimpleName());
    }

    private static <R extends Record> R build(Class<R> type, Map<String, Object> values) {
        RecordComponent[] components = type.getRecordComponents();
        Class<?>[] types = new Class<?>[components.length];
        Object[] args = new Object[components.length];
        for (int i = 0; i < components.length; i++) {
            types[i] = components[i].getType();
            args[i] = values.get(components[i].getName());
        }
        try {
            return type.getDeclaredConstructor(types).newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // endregion
}
