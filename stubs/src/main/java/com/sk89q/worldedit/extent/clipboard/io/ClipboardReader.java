// Stand-in for WorldEdit: reads a Sponge schematic (version 2 or 3, gzipped NBT) into a clipboard.
// Blocks lie at Offset + (x, y, z) from the origin in version 3; in version 2, Offset is the region's corner
// and the origin lies Metadata.WEOffsetX/Y/Z away from it (the corner itself when those are absent).
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.math.BlockVector3;

import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import org.bukkit.Material;

/**
 * Reads a gzipped Sponge schematic into a stub Clipboard that holds only block types. WorldEdit
 * keeps full block states, block entities, entities and biomes, but this stub drops each state's
 * bracketed properties and everything else. Version 1 files are rejected here, unlike WorldEdit.
 */
public class ClipboardReader {
    private final InputStream in;

    public ClipboardReader(InputStream in) {
        this.in = in;
    }

    public Clipboard read() throws IOException {
        CompoundBinaryTag root = BinaryTagIO.unlimitedReader().read(in, BinaryTagIO.Compression.GZIP);
        CompoundBinaryTag schematic = root.keySet().contains("Schematic") ? root.getCompound("Schematic") : root;
        int version = schematic.getInt("Version");
        if (version != 2 && version != 3) throw new IOException("Unsupported Sponge schematic version " + version);
        CompoundBinaryTag blocks = version == 3 ? schematic.getCompound("Blocks") : schematic;
        int width = schematic.getShort("Width");
        int height = schematic.getShort("Height");
        int length = schematic.getShort("Length");
        int[] offset = schematic.getIntArray("Offset");
        BlockVector3 min = offset.length == 3 ? new BlockVector3(offset[0], offset[1], offset[2]) : new BlockVector3(0, 0, 0);
        CompoundBinaryTag meta = schematic.getCompound("Metadata");
        Clipboard clipboard = new Clipboard(version == 3 ? new BlockVector3(0, 0, 0)
                : min.add(-meta.getInt("WEOffsetX"), -meta.getInt("WEOffsetY"), -meta.getInt("WEOffsetZ")));

        CompoundBinaryTag paletteTag = blocks.getCompound("Palette");
        Map<Integer, Material> palette = new HashMap<>();
        for (String state : paletteTag.keySet()) {
            String id = state.replaceAll("\\[.*", "").replaceFirst("^minecraft:", "");
            palette.put(paletteTag.getInt(state), Material.valueOf(id.toUpperCase(Locale.ROOT)));
        }

        byte[] data = blocks.getByteArray(version == 3 ? "Data" : "BlockData");
        int index = 0;
        for (int pos = 0; pos < data.length; index++) {
            int value = 0;
            int shift = 0;
            byte b;
            do {
                b = data[pos++];
                value |= (b & 0x7F) << shift;
                shift += 7;
            } while (b < 0);
            Material block = palette.get(value);
            if (block == null) throw new IOException("Block id " + value + " is not in the palette");
            clipboard.setBlock(min.add(index % width, index / (width * length), (index / width) % length), block);
        }
        if (index != width * height * length) throw new IOException("Block data does not fill the schematic");
        return clipboard;
    }
}
