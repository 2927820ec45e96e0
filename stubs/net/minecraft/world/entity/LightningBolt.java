// Stand-in for Minecraft's net.minecraft.world.entity.LightningBolt: on its first tick strikes the entities around it (EntityStruckByLightningEvent), then goes away.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityStruckByLightningEvent;

public class LightningBolt extends Entity {
    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) return;
        // Unlike Minecraft's bolt, this one only posts the event, once, and sets no fire and deals
        // no damage.
        if (tickCount == 1) {
            AABB box = new AABB(getX() - 3.0D, getY() - 3.0D, getZ() - 3.0D, getX() + 3.0D, getY() + 9.0D, getZ() + 3.0D);
            for (Entity hit : level().getEntitiesOfClass(Entity.class, box, e -> e != this && e.isAlive())) {
                NeoForge.EVENT_BUS.post(new EntityStruckByLightningEvent(hit, this));
            }
        } else if (tickCount >= 3) {
            discard();
        }
    }
}
