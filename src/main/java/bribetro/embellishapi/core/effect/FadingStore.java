package bribetro.embellishapi.core.effect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** Entries that live for a set number of ticks and are dropped when it runs out. */
public abstract class FadingStore<T extends FadingStore.Entry> {

    /** One entry and its age, in ticks. */
    public abstract static class Entry {
        private final double lifetime;
        private double age;

        protected Entry(double lifetime) {
            this.lifetime = lifetime;
        }

        /** The share of its life left: 1 when new, 0 when it expires. */
        public double life() {
            return Math.max(0.0, 1.0 - age / lifetime);
        }

        protected void advance(double dt) {
            age += dt;
        }
    }

    private final List<T> entries = new ArrayList<>();

    protected void put(T entry) {
        entries.add(entry);
    }

    public void clear() {
        entries.clear();
    }

    /** The entries alive now, oldest first, for the game to draw. */
    public List<T> live() {
        return Collections.unmodifiableList(entries);
    }

    /** Ages every entry by {@code dt} ticks and drops those past their lifetime. */
    public void update(double dt) {
        Iterator<T> it = entries.iterator();
        while (it.hasNext()) {
            T entry = it.next();
            entry.advance(dt);
            if (entry.life() <= 0.0) {
                it.remove();
            }
        }
    }
}
