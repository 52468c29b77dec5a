package com.calnonia.ismpbc.equity;

import java.io.Serializable;

/**
 * One way to earn rewards: what to do, how much it brings, and whether it is done today.
 */
public class RewardsModules implements Serializable {

    private static final long serialVersionUID = 0L;

    private int id;
    private String name;
    private int rewardsNum;
    private boolean finished;

    public RewardsModules(int id, String name, int rewardsNum, boolean finished) {
        this.id = id;
        this.name = name;
        this.rewardsNum = rewardsNum;
        this.finished = finished;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getRewardsNum() {
        return rewardsNum;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
