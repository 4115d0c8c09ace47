package com.jallevo.educatednumbers;

/**
 * A prize rank: the main and bonus matches a ticket needs to reach it.
 */
public class RankRule {
    public String name;
    public int mainMatches;
    public int bonusMatches;
}
