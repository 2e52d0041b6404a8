// Stand-in for the Paper API: the type that inventory events name for who acted; Player is the only kind.
package org.bukkit.entity;

public class HumanEntity extends LivingEntity {}
