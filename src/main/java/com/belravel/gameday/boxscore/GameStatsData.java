/*
 * Serializable base holding the game id that subclasses such as BoxScoreData pass to its
 * constructor.
 */
package com.belravel.gameday.boxscore;

import java.io.Serializable;

public abstract class GameStatsData implements Serializable 
{
    private static final long serialVersionUID = 3990562164253463801L;

    public String gameId;

    public GameStatsData (String gameId)
    {
        this.gameId = gameId;
    }
}
