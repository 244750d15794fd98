package app.ralrorix.selection;

import androidx.lifecycle.ViewModel;

/**
 * Selection shown by the metadata fragment; kept across configuration changes.
 */
public class SelectionViewModel extends ViewModel {

    /**
     * Mesh id of the shown mesh, negative for none.
     */
    public int selectedMeshId = -1;
}
