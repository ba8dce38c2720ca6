/*
 * Connects the client driver to a stub game and registers a module of three probe features, one
 * for each stability. It then runs a fixed sequence of driver calls and compares each probe's call
 * log. The sequence covers ticks with and without a player, HUD draws and a hand render. The logs
 * show which features get ticks and draws, and that every feature, enabled or not, is reset before
 * play resumes after a tick without a player.
 */
package bribetro.embellishapi.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bribetro.embellishapi.EmbellishApi;
import bribetro.embellishapi.EmbellishModule;
import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.client.HandState;
import bribetro.embellishapi.core.client.HeldItems;
import bribetro.embellishapi.core.client.LookTarget;
import bribetro.embellishapi.core.client.NearbyEntities;
import bribetro.embellishapi.core.client.PlayerSnapshot;
import bribetro.embellishapi.core.config.ConfigSpec;
import bribetro.embellishapi.core.effect.Particle;
import bribetro.embellishapi.core.feature.Feature;
import bribetro.embellishapi.core.feature.FeatureCategory;
import bribetro.embellishapi.core.feature.FeatureRegistry;
import bribetro.embellishapi.core.feature.HudElement;
import bribetro.embellishapi.core.feature.Stability;
import bribetro.embellishapi.core.hud.HudCanvas;
import bribetro.embellishapi.core.math.Vec;

/** The only test that registers a module in this JVM: the others start the game in loaders of their own. */
class EmbellishClientDriverTest {

    /**
     * Logs each call it gets into calls, in order; being a HudElement lets it receive HUD draws as
     * well as ticks.
     */
    private static final class Probe extends Feature implements HudElement {
        final List<String> calls = new ArrayList<>();

        Probe(String id, Stability stability) {
            super(id, FeatureCategory.QOL, stability);
        }

        @Override
        public String description() {
            return "Records the calls it gets.";
        }

        @Override
        public void reset() {
            calls.add("reset");
        }

        @Override
        public void onClientTick(EmbContext ctx) {
            calls.add("tick");
        }

        @Override
        public void drawHud(HudCanvas canvas, EmbContext ctx) {
            calls.add("hud");
        }
    }

    @TempDir
    Path dir;

    @Test
    void enabledFeaturesGetTheGamesCallsAndEnteringAWorldResetsEveryFeature() {
        Probe stable = new Probe("stable", Stability.STABLE);
        Probe experimental = new Probe("experimental", Stability.EXPERIMENTAL);
        Probe planned = new Probe("planned", Stability.PLANNED);
        FeatureRegistry registry = new FeatureRegistry("Probes");
        ConfigSpec config = new ConfigSpec("Probes");
        // The stub game uses the test's directory and drops particles and chat messages.
        EmbellishClientDriver.connect(new GameClient() {
            @Override
            public Path gameDirectory() {
                return dir;
            }

            @Override
            public void spawnParticle(Particle particle) {}

            @Override
            public void showChat(String message) {}
        });
        EmbellishApi.registerModule(new EmbellishModule() {
            public String modId() { return "probes"; }
            public String displayName() { return "Probes"; }
            public FeatureRegistry features() { return registry; }
            public ConfigSpec config() { return config; }
            // The probes are registered during bootstrap, in this order.
            public void onBootstrap() { List.of(stable, experimental, planned).forEach(registry::register); }
            public void onReady() {}
        });

        // A player standing on stone, with mostly zero or false values; the tick only needs a
        // player that is not null.
        PlayerSnapshot player = new PlayerSnapshot(Vec.ZERO, Vec.ZERO, 0, 1.62, 20, true, false, false, false, 0,
                false, false, false, false, false, false, "minecraft:stone", null, 0, 0, Vec.ZERO, 0, 0);
        HudCanvas canvas = new HudCanvas() {
            public int width() { return 100; }
            public int height() { return 100; }
            public void fill(int x, int y, int w, int h, int argb) {}
            public void text(String text, int x, int y, int argb) {}
            public int textWidth(String text) { return 0; }
            public int lineHeight() { return 9; }
        };
        Runnable tick = () -> EmbellishClientDriver.clientTick(player, HeldItems.EMPTY, NearbyEntities.NONE,
                LookTarget.NONE, null);

        // A tick with no player; the drawHud that follows reaches no probe.
        EmbellishClientDriver.clientTick(null, HeldItems.EMPTY, NearbyEntities.NONE, LookTarget.NONE, null);
        EmbellishClientDriver.drawHud(canvas);
        tick.run();
        tick.run();
        EmbellishClientDriver.drawHud(canvas);
        // No probe records hand renders, so this call adds nothing to any log.
        EmbellishClientDriver.renderHand(new HandState(true, "", 0));
        EmbellishClientDriver.clientTick(null, HeldItems.EMPTY, NearbyEntities.NONE, LookTarget.NONE, null);
        tick.run();

        // The trace: a reset before the first real tick, two ticks, one draw, then a second reset
        // after the tick with no player, and a final tick.
        assertEquals(List.of("reset", "tick", "tick", "hud", "reset", "tick"), stable.calls);
        // Only the stable probe gets ticks and draws; the experimental and planned ones get just
        // the two resets.
        assertEquals(List.of("reset", "reset"), experimental.calls, "off by default: resets only");
        assertEquals(List.of("reset", "reset"), planned.calls);
    }
}
