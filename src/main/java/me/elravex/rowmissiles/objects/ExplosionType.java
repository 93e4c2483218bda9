/*
 * Lists the three explosion patterns Explosion.detonate switches on, each with a lowercase name.
 */
package me.elravex.rowmissiles.objects;

public enum ExplosionType {

    SINGLE("single"),
    CLUSTER("cluster"),
    CARPET("carpet");

    private final String name;

    ExplosionType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
