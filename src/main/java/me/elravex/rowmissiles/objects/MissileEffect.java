/*
 * Names the missile effects; Ballistic picks a trail color from these, NONE giving gray.
 */
package me.elravex.rowmissiles.objects;

public enum MissileEffect {

    NONE,
    LIGHTNING,
    INCENDIARY,
    MINING,
    TELEPORT,
    SHRAPNEL,
    FRAGMENTATION,
    CHEMICAL,
    DEBILITATION,
    ANVIL,
    ENDOTHERMIC,
    EXOTHERMIC,
    HOMING,
    NUCLEAR,
    ANTIMATTER,
}
