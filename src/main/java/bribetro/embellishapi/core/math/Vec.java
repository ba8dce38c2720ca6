/*
 * Holds a position or motion as an immutable value; each operation that yields a vector builds a
 * new one or returns the shared ZERO, leaving its operands unchanged.
 */
package bribetro.embellishapi.core.math;

/** An immutable three-component vector, in blocks or blocks per tick. */
public record Vec(double x, double y, double z) {

    public static final Vec ZERO = new Vec(0.0, 0.0, 0.0);

    public Vec add(Vec other) {
        return new Vec(x + other.x, y + other.y, z + other.z);
    }

    public Vec add(double dx, double dy, double dz) {
        return new Vec(x + dx, y + dy, z + dz);
    }

    public Vec sub(Vec other) {
        return new Vec(x - other.x, y - other.y, z - other.z);
    }

    public Vec scale(double factor) {
        return new Vec(x * factor, y * factor, z * factor);
    }

    public Vec withY(double newY) {
        return new Vec(x, newY, z);
    }

    public double dot(Vec other) {
        return x * other.x + y * other.y + z * other.z;
    }

    public double lengthSquared() {
        // The dot product with itself: (3,0,4) gives 9 + 0 + 16 = 25.
        return dot(this);
    }

    public double length() {
        return Math.sqrt(lengthSquared());
    }

    /** The unit vector in this direction; a zero vector stays zero. */
    public Vec normalize() {
        double length = length();
        // The zero check avoids dividing by zero, which would give NaN components; (3,0,4) has
        // length 5 and becomes (0.6,0,0.8).
        return length == 0.0 ? ZERO : scale(1.0 / length);
    }
}
