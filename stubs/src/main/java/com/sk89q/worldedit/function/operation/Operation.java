// Stand-in for WorldEdit: a piece of work on a world.
package com.sk89q.worldedit.function.operation;

public interface Operation {
    /**
     * WorldEdit's resume takes a RunContext and returns the next operation.
     */
    void resume();
}
