// Stand-in for the NeoForge dedicated server's start: boots the stand-in server with the mod loaded,
// ticks it at 20 ticks a second and runs each line of standard input as a console command.
package standin;

import com.belralor.coppergolett.CopperGolett;
import com.griefdefender.standin.StandInGriefDefender;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class Start {
    private static final String EOF = "\u0000eof";

    public final MinecraftServer server;
    public final Commands commands = new Commands();

    private Start(MinecraftServer server) {
        this.server = server;
    }

    /** Does the loader's and the server's part of a start in {@code dir}; config goes to dir/config. */
    public static Start boot(Path dir) {
        FMLPaths.loadAbsolutePaths(dir);
        Start start = new Start(new MinecraftServer(dir));
        IEventBus modBus = BusBuilder.builder().build();
        new CopperGolett(modBus, new ModContainer(CopperGolett.MOD_ID, modBus));
        PixelmonSpecies.init();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(start.commands.getDispatcher()));
        ServerLifecycleHooks.handleServerAboutToStart(start.server);
        StandInGriefDefender.start();
        ServerLifecycleHooks.handleServerStarted(start.server);
        return start;
    }

    public static void main(String[] args) throws InterruptedException {
        Start start = boot(Path.of("").toAbsolutePath());
        CommandSourceStack console = CommandSourceStack.console(start.server);
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line.trim());
                }
            } catch (Exception ignored) {
            }
            lines.add(EOF);
        }, "console");
        reader.setDaemon(true);
        reader.start();
        System.out.println("Server started; type commands, 'stop' to end.");
        long next = System.nanoTime();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                if (line.equals("stop") || line.equals(EOF)) {
                    ServerLifecycleHooks.handleServerStopped(start.server);
                    System.exit(0);
                }
                if (!line.isEmpty()) {
                    start.commands.performPrefixedCommand(console, line);
                }
            }
            start.server.tickServer(() -> true);
            next += 50_000_000L;
            Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000L));
        }
    }
}
