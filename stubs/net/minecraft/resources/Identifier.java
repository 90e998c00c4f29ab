// Stand-in for Minecraft's Identifier: a namespace and a path, checked for the characters Minecraft allows.
package net.minecraft.resources;

public final class Identifier {
    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9/._-]+")) {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in identifier: " + namespace + ":" + path);
        }
        return new Identifier(namespace, path);
    }

    /** NAMESPACE:PATH, or PATH in the minecraft namespace. */
    public static Identifier parse(String text) {
        int colon = text.indexOf(':');
        // An empty namespace, as in :stone, throws here, while Minecraft's parse reads it as the
        // minecraft namespace.
        return colon < 0 ? fromNamespaceAndPath("minecraft", text)
                : fromNamespaceAndPath(text.substring(0, colon), text.substring(colon + 1));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
