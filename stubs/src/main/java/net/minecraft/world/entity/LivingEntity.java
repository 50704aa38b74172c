// Stand-in for Minecraft's living entity: health, hands, damage and knockback.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class LivingEntity extends Entity {
    private float health = 20F;
    private DamageSource lastDamageSource;
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;

    public LivingEntity(Level level) {
        super(level);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        // Health has no upper cap here, and zero discards the entity at once; Minecraft caps at
        // max health and removes the dead only after the death animation.
        this.health = Math.max(0F, health);
        if (this.health <= 0F) discard();
    }

    public DamageSource getLastDamageSource() {
        return lastDamageSource;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || !isAlive()) return false;
        lastDamageSource = source;
        setHealth(health - amount);
        return true;
    }

    /** Pushes the entity away from (x, z) by strength, as a hit does. */
    public void knockback(double strength, double x, double z) {
        if (strength <= 0) return;
        Vec3 away = new Vec3(x, 0, z).normalize().scale(strength);
        Vec3 v = getDeltaMovement();
        // Ignores knockback resistance and lifts even off the ground, where Minecraft keeps the
        // vertical speed.
        setDeltaMovement(v.x() / 2 - away.x(), Math.min(0.4, v.y() / 2 + strength), v.z() / 2 - away.z());
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHand : offHand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack; else offHand = stack;
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }
}
