// Stand-in for NeoForge's net.neoforged.neoforge.common.ItemAbilities: the axe abilities (called members only).
package net.neoforged.neoforge.common;

import java.util.Set;

public final class ItemAbilities {
    private ItemAbilities() {
    }

    public static final ItemAbility AXE_DIG = ItemAbility.get("axe_dig");
    public static final ItemAbility AXE_STRIP = ItemAbility.get("axe_strip");
    public static final ItemAbility AXE_SCRAPE = ItemAbility.get("axe_scrape");
    public static final ItemAbility AXE_WAX_OFF = ItemAbility.get("axe_wax_off");
    public static final Set<ItemAbility> DEFAULT_AXE_ACTIONS = Set.of(AXE_DIG, AXE_STRIP, AXE_SCRAPE, AXE_WAX_OFF);
}
