package com.belratix.app.model;

import com.belratix.creature.model.CreatureBoardManager;

/**
 * The board rules of this game: those of the creature games as they are, plus citizens that
 * follow their habitat when it is moved.
 */
public class BoardManager extends CreatureBoardManager
{
    private static BoardManager instance;

    /**
     * Created on the first call; later calls return the same object.
     */
    public static BoardManager instance()
    {
        if (instance == null) instance = new BoardManager();
        return instance;
    }

    /**
     * The citizens of a moved habitat walk their paths around its new place.
     */
    @Override
    public void cellMoved(Cell cell, int currentTime)
    {
        super.cellMoved(cell, currentTime);
        if (cell.citizens != null) {
            for (Integer citizenId : cell.citizens) {
                Citizen citizen = Board.currentBoard().citizens.get(String.valueOf(citizenId));
                if (citizen != null) {
                    CitizenManager.instance().initializeGraphicsPathsForCitizen(citizen, cell);
                }
            }
        }
    }
}
