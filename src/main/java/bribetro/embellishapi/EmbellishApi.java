package bribetro.embellishapi;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import bribetro.embellishapi.bridge.EmbellishClientDriver;
import bribetro.embellishapi.core.anim.CameraShake;
import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.effect.Decals;
import bribetro.embellishapi.core.effect.FloatingText;
import bribetro.embellishapi.core.event.EventBus;
import bribetro.embellishapi.core.feature.Feature;
import bribetro.embellishapi.core.feature.Stability;

/** The library's entry point: module registration and the services features share. */
public final class EmbellishApi {

    private static final List<EmbellishModule> MODULES = new ArrayList<>();
    private static final EventBus BUS = new EventBus();
    private static final FloatingText FLOATING_TEXT = new FloatingText();
    private static final Decals DECALS = new Decals();
    private static final CameraShake CAMERA_SHAKE = new CameraShake();

    private EmbellishApi() {}

    /**
     * Runs a module: bootstraps its registry, defines the options of every feature that is not
     * planned and lets it subscribe to the bus, reads the settings file
     * {@code config/<modId>.properties} in the game directory, then calls {@code onReady}. From
     * then on the bridge hands the game's calls to its enabled features.
     */
    public static void registerModule(EmbellishModule module) {
        module.onBootstrap();
        List<Feature> planned = new ArrayList<>();
        for (Feature feature : module.features().all()) {
            if (feature.stability() == Stability.PLANNED) {
                planned.add(feature);
                continue;
            }
            feature.defineOptions(module.config().category(feature.id()));
            feature.onRegister(BUS);
        }
        Path settings = EmbellishClientDriver.gameDirectory().resolve("config").resolve(module.modId() + ".properties");
        module.config().load(settings, planned);
        MODULES.add(module);
        module.onReady();
    }

    public static List<EmbellishModule> modules() {
        return Collections.unmodifiableList(MODULES);
    }

    public static EventBus bus() {
        return BUS;
    }

    /** The game state of the current tick and frame. */
    public static EmbContext context() {
        return EmbellishClientDriver.context();
    }

    public static FloatingText floatingText() {
        return FLOATING_TEXT;
    }

    public static Decals decals() {
        return DECALS;
    }

    public static CameraShake cameraShake() {
        return CAMERA_SHAKE;
    }
}
