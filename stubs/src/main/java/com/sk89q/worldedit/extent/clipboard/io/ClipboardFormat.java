// Stand-in for WorldEdit: the Sponge schematic format.
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.InputStream;

public class ClipboardFormat {
    /**
     * Declares no IOException, unlike WorldEdit's getReader, which does.
     */
    public ClipboardReader getReader(InputStream in) {
        return new ClipboardReader(in);
    }
}
