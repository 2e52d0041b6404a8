// Stand-in for WorldEdit: finds the format of a schematic file (Sponge .schem only).
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.File;

public final class ClipboardFormats {
    private ClipboardFormats() {}

    public static ClipboardFormat findByFile(File file) {
        return file.getName().endsWith(".schem") ? new ClipboardFormat() : null;
    }
}
