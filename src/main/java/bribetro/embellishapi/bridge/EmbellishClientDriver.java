package bribetro.embellishapi.bridge;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import bribetro.embellishapi.EmbellishApi;
import bribetro.embellishapi.EmbellishModule;
import bribetro.embellishapi.core.anim.HandTransform;
import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.client.HandState;
import bribetro.embellishapi.core.client.HeldItems;
import bribetro.embellishapi.core.client.LookTarget;
import bribetro.embellishapi.core.client.NearbyEntities;
import bribetro.embellishapi.core.client.PlayerSnapshot;
import bribetro.embellishapi.core.client.WorldProbe;
import bribetro.embellishapi.core.feature.CameraAnimation;
import bribetro.embellishapi.core.feature.Feature;
import bribetro.embellishapi.core.feature.FovAnimation;
import bribetro.embellishapi.core.feature.HandAnimation;
import bribetro.embellishapi.core.feature.HudElement;
import bribetro.embellishapi.core.hud.HudCanvas;

/**
 * What the game calls: every client tick, every frame, the HUD, each rendered hand, the camera and
 * the FOV. Each call goes to the enabled features of the registered modules, and what the features
 * ask of the game goes back through the connected {@link GameClient}.
 */
public final class EmbellishClientDriver {

    private static GameClient game;
    private static final EmbContext CONTEXT = new EmbContext(particle -> game.spawnParticle(particle));
    private static boolean inWorld;

    private EmbellishClientDriver() {}

    /** Connects the game; it must come before any module registers. */
    public static void connect(GameClient client) {
        game = client;
    }

    public static Path gameDirectory() {
        return game.gameDirectory();
    }

    public static EmbContext context() {
        return CONTEXT;
    }

    public static void sendChat(String message) {
        game.showChat(message);
    }

    /**
     * One client tick; {@code player} is null while no world is loaded. The first tick with a
     * player after none resets every feature, since the player has entered a world.
     */
    public static void clientTick(PlayerSnapshot player, HeldItems heldItems, NearbyEntities entities,
                                  LookTarget lookTarget, WorldProbe world) {
        CONTEXT.updateTick(player, heldItems, entities, lookTarget, world);
        if (player == null) {
            inWorld = false;
            return;
        }
        if (!inWorld) {
            inWorld = true;
            for (EmbellishModule module : EmbellishApi.modules()) {
                module.features().all().forEach(Feature::reset);
            }
        }
        for (Feature feature : enabled(Feature.class)) {
            feature.onClientTick(CONTEXT);
        }
    }

    /**
     * One rendered frame, {@code deltaTicks} long, with the camera's yaw and pitch. Floating text,
     * decals and camera shake age with it.
     */
    public static void frame(double partialTicks, double deltaTicks, double yaw, double pitch) {
        CONTEXT.updateFrame(deltaTicks, yaw, pitch);
        for (Feature feature : enabled(Feature.class)) {
            feature.onClientFrame(CONTEXT, partialTicks, deltaTicks);
        }
        EmbellishApi.floatingText().update(deltaTicks);
        EmbellishApi.decals().update(deltaTicks);
        EmbellishApi.cameraShake().update(deltaTicks);
    }

    public static void drawHud(HudCanvas canvas) {
        if (!CONTEXT.isReady()) {
            return;
        }
        for (HudElement element : enabled(HudElement.class)) {
            element.drawHud(canvas, CONTEXT);
        }
    }

    /** The transform the game applies to this hand in this frame. */
    public static HandTransform renderHand(HandState hand) {
        HandTransform transform = new HandTransform();
        if (CONTEXT.isReady()) {
            for (HandAnimation animation : enabled(HandAnimation.class)) {
                animation.applyHand(hand, transform, CONTEXT);
            }
        }
        return transform;
    }

    /** Degrees to add to the camera pitch, camera shake included. */
    public static double cameraPitch(double partialTick) {
        double pitch = EmbellishApi.cameraShake().pitch();
        for (CameraAnimation animation : enabled(CameraAnimation.class)) {
            pitch += animation.cameraPitch(CONTEXT, partialTick);
        }
        return pitch;
    }

    /** Degrees of camera roll, camera shake included. */
    public static double cameraRoll(double partialTick) {
        double roll = EmbellishApi.cameraShake().roll();
        for (CameraAnimation animation : enabled(CameraAnimation.class)) {
            roll += animation.cameraRoll(CONTEXT, partialTick);
        }
        return roll;
    }

    /** The FOV to render with, given the one the game would use. */
    public static double modifyFov(double fov, double partialTick) {
        double result = fov;
        for (FovAnimation animation : enabled(FovAnimation.class)) {
            result = animation.modifyFov(result, CONTEXT, partialTick);
        }
        return result;
    }

    private static <T> List<T> enabled(Class<T> type) {
        List<T> out = new ArrayList<>();
        for (EmbellishModule module : EmbellishApi.modules()) {
            for (Feature feature : module.features().all()) {
                if (feature.isEnabled() && type.isInstance(feature)) {
                    out.add(type.cast(feature));
                }
            }
        }
        return out;
    }
}
