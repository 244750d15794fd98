package app.melraria;

import java.io.Serializable;

/**
 * Snapshot of the muscle view: selection, layers, zoom, position, angles and selectability.
 */
public class MuscleState implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Mesh id of the selected mesh, negative for none.
     */
    public int selectedMuscle;
    public int startLayerId;
    public int endLayerId;
    public float zoomFactor;
    public float positionX;
    public float positionY;
    public float positionZ;
    public float pitchAngle;
    public float yawAngle;
    public boolean selectable;
}
