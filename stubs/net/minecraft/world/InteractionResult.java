// Stand-in for Minecraft's net.minecraft.world.InteractionResult: the outcome of a use (1.21.1 values).
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, SUCCESS_NO_ITEM_USED, CONSUME, CONSUME_PARTIAL, PASS, FAIL
}
