// Stand-in for WorldEdit: runs operations to the end.
package com.sk89q.worldedit.function.operation;

public final class Operations {
    private Operations() {}

    public static void complete(Operation operation) {
        // Runs resume once; WorldEdit's complete repeats until no operation remains.
        operation.resume();
    }
}
