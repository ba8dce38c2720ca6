// Stand-in for Fabric Loader's client entrypoint interface, which no package registry serves.
// The stand-in game client (stubs/standin) calls it as Fabric Loader would.
package net.fabricmc.api;

/** A mod's client entrypoint, named under {@code entrypoints.client} in fabric.mod.json. */
public interface ClientModInitializer {

    void onInitializeClient();
}
