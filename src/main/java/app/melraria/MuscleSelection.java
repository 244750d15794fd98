package app.melraria;

/**
 * A selected mesh, by its mesh id: the number of the native selection codes, the mesh_N_*
 * strings, the $$N links, the search items and the quiz answers.
 */
public final class MuscleSelection {

    /**
     * No mesh selected.
     */
    public static final MuscleSelection NONE = new MuscleSelection(-1);

    /**
     * The mesh id, negative for no selection.
     */
    public final int meshId;

    /**
     * Return the selection of the given mesh id, {@link #NONE} for a negative id.
     */
    public static MuscleSelection fromMeshId(int meshId) {
        return meshId < 0 ? NONE : new MuscleSelection(meshId);
    }

    private MuscleSelection(int meshId) {
        this.meshId = meshId;
    }
}
