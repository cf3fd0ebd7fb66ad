// Stand-in for the printer maker's command emulator, which no registry serves and which would
// outgrow its caller: it reads its configuration and passes the commands through unchanged.
package com.starmicronics.commandemulator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class CommandEmulator {
    private final byte[] m_config;

    /** Fails when the configuration file cannot be read. */
    public CommandEmulator(String configFile) throws IOException {
        m_config = Files.readAllBytes(Paths.get(configFile));
    }

    public CommandEmulator(String name, byte[] config) {
        m_config = config;
    }

    /** Returns the first length bytes of data unchanged. */
    public byte[] emulate(byte[] data, int length) {
        return Arrays.copyOf(data, length);
    }
}
