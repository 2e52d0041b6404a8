// Stand-in for WorldEdit: a clipboard with its transform, pasted around its origin.
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.math.Vector3;
import com.sk89q.worldedit.math.transform.AffineTransform;

public class ClipboardHolder {
    private final Clipboard clipboard;
    private AffineTransform transform = new AffineTransform();

    public ClipboardHolder(Clipboard clipboard) {
        this.clipboard = clipboard;
    }

    public AffineTransform getTransform() {
        return transform;
    }

    public void setTransform(AffineTransform transform) {
        this.transform = transform;
    }

    public PasteBuilder createPaste(EditSession session) {
        return new PasteBuilder(session);
    }

    /** Sets each block of the clipboard at to + transform(position - origin). */
    public class PasteBuilder {
        private final EditSession session;
        private BlockVector3 to = new BlockVector3(0, 0, 0);
        private boolean ignoreAirBlocks;

        PasteBuilder(EditSession session) {
            this.session = session;
        }

        public PasteBuilder to(BlockVector3 to) {
            this.to = to;
            return this;
        }

        public PasteBuilder ignoreAirBlocks(boolean ignoreAirBlocks) {
            this.ignoreAirBlocks = ignoreAirBlocks;
            return this;
        }

        public Operation build() {
            return () -> {
                for (BlockVector3 position : clipboard.getRegion()) {
                    if (ignoreAirBlocks && clipboard.getBlock(position).isAir()) continue;
                    Vector3 rel = transform.apply(position.subtract(clipboard.getOrigin()).toVector3());
                    // Each block keeps its Material unchanged; WorldEdit's paste also turns
                    // directional block states with the transform, which Materials here cannot
                    // carry.
                    session.setBlock(to.add((int) Math.round(rel.x()), (int) Math.round(rel.y()), (int) Math.round(rel.z())),
                            clipboard.getBlock(position));
                }
            };
        }
    }
}
