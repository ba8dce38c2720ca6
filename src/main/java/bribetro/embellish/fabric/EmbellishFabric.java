package bribetro.embellish.fabric;

import net.fabricmc.api.ClientModInitializer;

import bribetro.embellish.Embellish;
import bribetro.embellish.features.hud.DeathCoordinatesFeature;
import bribetro.embellishapi.bridge.EmbellishClientDriver;

/** Fabric client entrypoint. */
public final class EmbellishFabric implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // setMessenger is a static call, so it does not depend on which DeathCoordinatesFeature
        // instance the catalog creates.
        Embellish.install();
        // Hand the API's chat driver to the death-report feature.
        DeathCoordinatesFeature.setMessenger(EmbellishClientDriver::sendChat);
    }
}
