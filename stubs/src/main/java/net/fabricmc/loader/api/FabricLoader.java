// Stand-in for Fabric Loader's FabricLoader: the config folder under the run's game folder.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The game folder is the system property host.gameDir, else "run". */
    public Path getConfigDir() {
        return Path.of(System.getProperty("host.gameDir", "run")).resolve("config");
    }
}
