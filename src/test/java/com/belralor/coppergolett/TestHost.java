package com.belralor.coppergolett;

import com.belralor.coppergolett.config.GolemConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import standin.Start;

/**
 * One stand-in server per test JVM, booted by the start's own sequence in target/test-run. Log
 * lines are captured; each test works in its own area of the overworld so golems don't meet.
 */
public final class TestHost {
    public static final Path DIR = Path.of(System.getProperty("standin.runDir", "target/test-run")).toAbsolutePath();
    public static final Path CONFIG = DIR.resolve("config/coppergolett/golem.json");
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    private static Start start;
    private static int areas;

    private TestHost() { }

    public static synchronized Start start() {
        if (start == null) {
            try {
                Files.deleteIfExists(CONFIG);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            PrintStream err = System.err;
            System.setErr(new PrintStream(new OutputStream() {
                @Override public void write(int b) {
                    err.write(b);
                    synchronized (LOG) { LOG.write(b); }
                }
            }, true));
            start = Start.boot(DIR);
        }
        return start;
    }

    public static ServerLevel level() {
        return start().server.overworld();
    }

    /** Everything logged so far. */
    public static String log() {
        synchronized (LOG) { return LOG.toString(); }
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) start().server.tickServer(() -> true);
    }

    /** A fresh 32x32 stone floor at y 63 far from every other area; returns the block above its centre. */
    public static BlockPos area() {
        ServerLevel level = level();
        BlockPos centre = new BlockPos(1000 * ++areas, 64, 0);
        for (int dx = -16; dx < 16; dx++)
            for (int dz = -16; dz < 16; dz++)
                level.setBlock(centre.offset(dx, -1, dz), Blocks.STONE.defaultBlockState(), 3);
        return centre;
    }

    public static ServerPlayer player(String name, BlockPos at, int permission) {
        ServerPlayer p = new ServerPlayer(level(), name);
        p.setPermissionLevel(permission);
        p.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
        start().server.getPlayerList().placeNewPlayer(p);
        return p;
    }

    /** Runs a command line as this source; feedback lands in the source's lists. */
    public static void run(CommandSourceStack source, String line) {
        start().commands.performPrefixedCommand(source, line);
    }

    /** Rewrites golem.json from defaults with "a.b", value pairs set, and reloads it. */
    public static void config(Object... pathValues) {
        start();
        try {
            Files.deleteIfExists(CONFIG);
            GolemConfig.reload();
            JsonObject root = JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject();
            for (int i = 0; i < pathValues.length; i += 2) {
                String[] path = ((String) pathValues[i]).split("\\.");
                JsonObject o = root;
                for (int k = 0; k < path.length - 1; k++) o = o.getAsJsonObject(path[k]);
                JsonElement v = new com.google.gson.Gson().toJsonTree(pathValues[i + 1]);
                o.add(path[path.length - 1], v);
            }
            Files.writeString(CONFIG, root.toString());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        GolemConfig.reload();
    }
}
