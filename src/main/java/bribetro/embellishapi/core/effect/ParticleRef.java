package bribetro.embellishapi.core.effect;

/** A particle type of the game's, named by its id. */
public sealed interface ParticleRef {

    ParticleRef CRIT = new Named("minecraft:crit");
    ParticleRef ENCHANTED_HIT = new Named("minecraft:enchanted_hit");
    ParticleRef SPLASH = new Named("minecraft:splash");
    ParticleRef BUBBLE = new Named("minecraft:bubble");
    ParticleRef BUBBLE_POP = new Named("minecraft:bubble_pop");
    ParticleRef POOF = new Named("minecraft:poof");
    ParticleRef CLOUD = new Named("minecraft:cloud");
    ParticleRef SMALL_GUST = new Named("minecraft:small_gust");
    ParticleRef SMOKE = new Named("minecraft:smoke");
    ParticleRef SNOWFLAKE = new Named("minecraft:snowflake");
    ParticleRef ELECTRIC_SPARK = new Named("minecraft:electric_spark");
    ParticleRef END_ROD = new Named("minecraft:end_rod");
    ParticleRef FIREWORK = new Named("minecraft:firework");

    /** The game's particle id. */
    String id();

    /** A particle that needs no parameters. */
    record Named(String id) implements ParticleRef {}

    /** Dust textured like a block, in the game's block state. */
    record BlockDust(Object blockState) implements ParticleRef {
        @Override
        public String id() {
            return "minecraft:block";
        }
    }
}
